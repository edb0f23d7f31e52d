/*
 * Keeps one cache per view id in a static map, and each cache holds adaptors per network name
 * behind soft references that the garbage collector may clear. get creates a cache on first
 * request and returns that same one afterwards. clearCache destroys the adaptors still reachable,
 * empties the map and unregisters the cache, so the next get builds a new one.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.util.LoggerExt;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public final class AdaptorCache {
	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final Map<String, AdaptorCache> GLOBAL_ADAPTOR_CACHE = new HashMap<String, AdaptorCache>();
		
	private final Map<String, SoftReference<IRentavikAdaptor>> mCache = new HashMap<String, SoftReference<IRentavikAdaptor>>();
	private final String mRentavikViewId;
	private final String mLogTag;
	
	private AdaptorCache(String bursltyViewId) {
		mRentavikViewId = bursltyViewId;
		mLogTag = "Adaptor cache " + mRentavikViewId;
	}

	public static AdaptorCache get(String rentavikViewId) {
		AdaptorCache cache = GLOBAL_ADAPTOR_CACHE.get(rentavikViewId);
		if (cache == null) {
			cache = new AdaptorCache(rentavikViewId);
			GLOBAL_ADAPTOR_CACHE.put(rentavikViewId, cache);
		}
		return cache;
	}
	
	IRentavikAdaptor getAdaptor(String networkName) {
		SoftReference<IRentavikAdaptor> adaptor = mCache.get(networkName);
		// Returns null both when nothing was stored under the name and when the collector has
		// already cleared the referenced adaptor.
		return adaptor != null
				? adaptor.get()
				: null;
	}
	
	void putAdaptor(String networkName, IRentavikAdaptor adaptor) {
		// A second put for the same name replaces the earlier reference without destroying that
		// adaptor.
		mCache.put(networkName, new SoftReference<IRentavikAdaptor>(adaptor));
	}
	
	public void clearCache() {
        LOG.logDebug(mLogTag, "Clearing cache...");
        IRentavikAdaptor adaptor = null;
        for (Map.Entry<String, SoftReference<IRentavikAdaptor>> entry : mCache.entrySet()) {
            adaptor = entry.getValue().get();
            if (adaptor != null) {
                LOG.logDebug(mLogTag, "Clearing cache for {0}", adaptor);
                adaptor.destroy();
            }
        }
        mCache.clear();
		GLOBAL_ADAPTOR_CACHE.remove(mRentavikViewId);
	}
	
}
