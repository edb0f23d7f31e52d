/*
 * Event reporting one cache load: the ad network whose creative loaded, and the networks whose
 * creatives failed.
 */
package com.rentavik.lib.conveniencelayer.events;

import java.util.List;

public class AdCacheEvent extends AdEvent {

    private final List<String> mFailedCreativeNetworks;
    private final String mLoadedCreativeNetwork;

    public AdCacheEvent(final String loadedNetowrk, final List<String> failedCreativeNetworks) {
        mLoadedCreativeNetwork = loadedNetowrk;
        // The caller's list is kept and returned as is, so later changes to it show through the
        // getter.
        mFailedCreativeNetworks = failedCreativeNetworks;
    }

    public String getLoadedCreativeNetwork() {
        return mLoadedCreativeNetwork;
    }

    public List<String> getFailedCreativesNetworks() {
        return mFailedCreativeNetworks;
    }
}
