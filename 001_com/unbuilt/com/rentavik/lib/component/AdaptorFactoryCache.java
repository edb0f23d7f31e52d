package com.rentavik.lib.component;

import android.util.Log;

import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.util.LoggerExt;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches instances of IAdaptorFactory implementations. Factories are
 * distributed to components to facilitate their creation that were not
 * originally intended for 3rd party use (ex. Nexage)
 */
public final class AdaptorFactoryCache {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    /** List of cached adapters per their unique class. */
    private static final Map<String, IAdaptorFactory> FACTORY_CACHE;

    private static final String TAG = AdaptorFactoryCache.class.getSimpleName();

    static {
        // Plain HashMap; the synchronized static methods guard it, except cacheFactory, which does
        // not lock on its own.
        FACTORY_CACHE = new HashMap<String, IAdaptorFactory>();
    }

    private AdaptorFactoryCache() {
        // no instances
    }

    /**
     * returns an instance of the factory based on its name of the class who
     * wants it
     * 
     * @param factoryClassName
     *            is the fully-qualified class name
     * @return
     */
    public synchronized static IAdaptorFactory getFactory(final String factoryClassName, final String networkName, final Map<String, ?> parameters) {
        // Same as the four-argument form with createIfNotExist set to true, so a classpath load is
        // attempted on a miss.
        return getFactory(factoryClassName, networkName, parameters, true);
    }

    /**
     * 
     * returns an instance of the factory based on its name of the class who
     * wants it. Depending on caller request will return null if factory not
     * found or not
     * 
     * @param factoryClassName
     *            is the fully-qualified
     * @param createIfNotExist
     *            set to refuse the creation if the factory does not exist.
     * @return null if factory does not exist, otherwise the factory
     */
    public synchronized static IAdaptorFactory getFactory(final String factoryClassName, final String networkName,
            final Map<String, ?> parameters, final boolean createIfNotExist) {
        // Keyed by class name, so a cached factory is returned even if a different networkName is
        // passed.
        IAdaptorFactory factory = FACTORY_CACHE.get(factoryClassName);
        if (null == factory) {
            // A factory from the feature config takes precedence over loading the class by name.
            factory = FeatureFactory.getAdaptorFactoryFeature(networkName);
            if (factory == null && createIfNotExist) {
                LOG.logInfo(TAG, "No {0} factory in config.xml. Trying to load using classpath...", factoryClassName);
                factory = createFactory(factoryClassName, parameters);
            }
            if (factory != null) {
                // Only the wrapper is cached and returned, never the raw factory.
                factory = new AdaptorFactoryWrapper(factory);
                cacheFactory(factoryClassName, factory);
            }
        }
        return factory;
    }

    /**
     *This method find adaptor factory class by name and creates it 
     * @param factoryClassName is the name of factory class
     * @param parameters 
     * @return newly created adaptor factory or null is was not found
     */
    private static IAdaptorFactory createFactory(String factoryClassName, Map<String, ?> parameters) {
        try {
            LOG.logDebug("Creating factory for {0} ...", factoryClassName);
            // A missing class is logged as an unsupported network and yields null rather than an
            // exception.
            Class<?> clz = Class.forName(factoryClassName);

            Constructor<?> constructor;
            // Requires a no-argument constructor; parameters are not passed to the factory.
            constructor = clz.getDeclaredConstructor();

            // Lets factories with non-public constructors still be instantiated.
            constructor.setAccessible(true);
            IAdaptorFactory newInstance = (IAdaptorFactory) constructor.newInstance();
            return newInstance;
        } catch (ClassNotFoundException nfe) {
            LOG.logWarning(TAG, "Unsupported network: {0}", factoryClassName);
        } catch (Exception e) {
            LOG.logWarning(TAG, "Could not instantiate factory class {0} for ''{0}''", factoryClassName);
            LOG.logWarning(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Destroys all the factories cached, usually when application does not need
     * any additional banners getting requested. The internal storage is
     * cleared.
     */
    public synchronized static void destroy() {
        try {
            // The first factory whose destroy throws ends the loop, so later factories are not
            // destroyed, but the finally block still empties the cache.
            for (Map.Entry<String, IAdaptorFactory> facEntry : FACTORY_CACHE.entrySet()) {
                LOG.logInfo(TAG, "Destroying {0} factory", facEntry.getKey());
                facEntry.getValue().destroy();
            }
        } catch (Exception e) {
            LOG.logThrowable(TAG, e);
        } finally {
            FACTORY_CACHE.clear();
        }
    }

    /**
     * caches the instance of the factory someone gave us.
     * 
     * @param factoryClassName
     *            the unique class name.
     * @param factory
     *            the factory instance to cache.
     */
    public static void cacheFactory(final String factoryClassName, final IAdaptorFactory factory) {
        // Replaces any factory already stored under the same name.
        FACTORY_CACHE.put(factoryClassName, factory);
    }

}
