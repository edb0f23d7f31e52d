package com.rentavik.lib.component;

import android.util.Log;

import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.util.LoggerExt;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper cache class for {@link IAdaptorFactory} objects
 */
public final class AdaptorFactoryCache {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    /** Cached factories by factory class name */
    private static final Map<String, IAdaptorFactory> FACTORY_CACHE = new HashMap<String, IAdaptorFactory>();

    private static final String TAG = "AdaptorFactoryCache";

    private AdaptorFactoryCache() {}

    /**
     * @param factoryClassName
     * @param networkName
     * @param params
     * @return
     *      factory instance
     */
    public static synchronized IAdaptorFactory getFactory(final String factoryClassName, final String networkName,
            final Map<String, ?> params) {
        // The cache is keyed by factory class name, while the config lookup below uses the network
        // name, so the two lookups can disagree for the same element.
        IAdaptorFactory factory = FACTORY_CACHE.get(factoryClassName);

        // A factory found in config is returned without being cached, so later calls ask the
        // config again.
        if (factory == null) {
            // look in config
            factory = FeatureFactory.getAdaptorFactoryFeature(networkName);
        }

        // if factory class is still null
        // then try to create one by reflection
        if (factory == null) {
            LOG.logInfo(TAG, "No {0} factory in config.xml. Trying to load using classpath...", factoryClassName);
            // A failed reflective build yields null, and that null is cached below under the class
            // name.
            factory = createFactory(factoryClassName, params);
            // Once null is cached, the next call misses the cache again and retries config and
            // reflection, since a null value reads the same as an absent key.
            cacheFactory(factoryClassName, factory);
        }

        return factory;
    }

    /**
     * Tries to instantiate factory class by it's name using reflection
     *
     * @param factoryClassName
     * @return
     *      Instance of given class or null if building has failed
     */
    private static IAdaptorFactory createFactory(final String factoryClassName, final Map<String, ?> params) {
        // Stays null on every failure path, so callers only ever see a fully initialized factory
        // or null.
        IAdaptorFactory newInstance = null;
        try {
            LOG.logDebug("Creating factory for {0} ...", factoryClassName);
            // Load the given class by it's name
            Class<?> clz = Class.forName(factoryClassName);

            Constructor<?> constructor;

            // Retrieve no parameters constructor
            constructor = clz.getDeclaredConstructor();

            // break the encapsulation
            constructor.setAccessible(true);

            // get the new instance of given class
            newInstance = (IAdaptorFactory) constructor.newInstance();

            // Initialization runs before the instance is returned, so an exception here also
            // yields null rather than a half-built factory.
            newInstance.initialize(params);

            return newInstance;
        } catch (ClassNotFoundException nfe) {
            // gracefully swallow exception - class simply could not be found
            LOG.logWarning(TAG, "Unsupported network: {0}", factoryClassName);
        } catch (final Exception e) {
            // gracefully swallow exception - we have not found the factory
            LOG.logWarning(TAG, "Could not instantiate factory class {0} for ''{0}''", factoryClassName);
            LOG.logWarning(TAG, Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * Destroys all factories in this cache
     *
     * @see IAdaptorFactory#destroy()
     */
    public static synchronized void destroy() {
        // One factory throwing in destroy stops the loop, so the factories after it are not
        // destroyed, but the finally block still empties the cache.
        try {
            for (Map.Entry<String, IAdaptorFactory> entry : FACTORY_CACHE.entrySet()) {
                LOG.logInfo(TAG, "Destroying {0} factory", entry.getKey());
                entry.getValue().destroy();
            }
        } catch (Exception exception) {
            LOG.logThrowable(TAG, exception);
        } finally {
            // Clearing in finally means the next getFactory after destroy always rebuilds from
            // config or reflection.
            FACTORY_CACHE.clear();
        }
    }

    /**
     * Puts given 'factory' into cache
     *
     * @param factoryClassName
     * @param factory
     */
    public static synchronized void cacheFactory(final String factoryClassName, final IAdaptorFactory factory) {
        FACTORY_CACHE.put(factoryClassName, factory);
    }
}
