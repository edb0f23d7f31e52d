package com.rentavik.lib.component;

import com.rentavik.lib.util.LoggerExt;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of adaptors for each Rentavik view.
 *
 */
public final class AdaptorCache {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * keys are Rentavik view ids, values are corresponding caches.
     */
    private static final Map<String, AdaptorCache> GLOBAL_ADAPTOR_CACHE = new HashMap<String, AdaptorCache>();

    /**
     * Soft references let the GC reclaim adaptors under memory pressure; lookups must then treat a
     * cleared entry as a miss.
     */
    private final Map<String, SoftReference<IRentavikAdaptor>> mCache = new HashMap<String, SoftReference<IRentavikAdaptor>>();

    private final String mRentavikViewId;

    private final String mLogTag;

    private AdaptorCache(String bursltyViewId) {
        this.mRentavikViewId = bursltyViewId;
        this.mLogTag = "Adaptor cache " + mRentavikViewId;
    }

    /**
     * Return cache registered under specified view id. If cache isn't
     * registered it will be created and registered.
     *
     * @param rentavikViewId id of {@link RentavikView} which cache you need.
     *            Never null.
     *
     * @return cache, never null.
     *
     */
    public static AdaptorCache get(String rentavikViewId) {
        // Not synchronized; get-then-put assumes calls come from a single thread.
        AdaptorCache cache = GLOBAL_ADAPTOR_CACHE.get(rentavikViewId);
        if (cache == null) {
            cache = new AdaptorCache(rentavikViewId);
            GLOBAL_ADAPTOR_CACHE.put(rentavikViewId, cache);
        }
        return cache;
    }

    /**
     * Provides from cache {@link IRentavikAdaptor} for specified network or null
     * if current adaptor wasn't set or was cleared by GC.
     *
     * @param networkName name of network unique for particular view.
     *
     * @return adaptor or null, if there here is no adaptor in cache.
     */
    IRentavikAdaptor getAdaptor(final String networkName) {

        final SoftReference<IRentavikAdaptor> adaptor = mCache.get(networkName);

        return adaptor != null ? adaptor.get() : null;

    }

    /**
     * Stores adaptor in cache.
     *
     * @param networkName name of network unique for particular view.
     *
     * @param adaptor to be stored.
     */
    void putAdaptor(String networkName, IRentavikAdaptor adaptor) {

        mCache.put(networkName, new SoftReference<IRentavikAdaptor>(adaptor));
    }

    /**
     * After this call current cache will be empty and all it adaptors have been
     * destroyed by {@link IRentavikAdaptor#destroy()} method.
     */
    public void clearCache() {
        LOG.logDebug(mLogTag, "Clearing cache...");

        IRentavikAdaptor adaptor = null;

        for (final Map.Entry<String, SoftReference<IRentavikAdaptor>> adaptorContainer: mCache.entrySet()) {

            // Entries the GC already cleared yield null and are skipped without destroy().
            adaptor = adaptorContainer.getValue().get();

            if (adaptor != null) {
               LOG.logDebug(mLogTag, "Clearing cache for {0}", adaptor.toString());
               adaptor.destroy();
            }
        }

        mCache.clear();
        // Unregisters this cache so a later get() for the same view id builds a fresh one.
        GLOBAL_ADAPTOR_CACHE.remove(mRentavikViewId);
    }

}
