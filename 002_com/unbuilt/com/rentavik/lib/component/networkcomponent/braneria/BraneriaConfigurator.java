/*
 * Checks and stores the Braneria server parameters: an app id and one of four ad size strings.
 * These are later read by BraneriaAdaptor. The client-targeting and configure hooks do nothing for
 * this network.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.Utils;

import java.util.Map;

class BraneriaConfigurator extends AbstractNetworkConfigurator<Object> {

    static final String AD_SIZE_300_250 = "300x250";
    static final String AD_SIZE_320_50 = "320x50";
    static final String AD_SIZE_728_90 = "728x90";
    static final String AD_SIZE_INTERSTITIAL = "interstitial";

    public static final String APP_ID = "appId";
    public static final String AD_SIZE = "adSize";

    private String mAppId;
    private String mAdSize;

    @Override
    public void readParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        applyClientTargetingIfAllowed(paramsFromServer);
        Object val = paramsFromServer.get(APP_ID);
        // A missing appId fails here. A value that is not a String fails on the cast below with
        // ClassCastException.
        Utils.checkNotNull(val, APP_ID + " can not be null");

        // Surrounding spaces are trimmed, so " abc " is stored as "abc".
        mAppId = ((String)val).trim();

        mAdSize = (String) paramsFromServer.get(AD_SIZE);
        // A missing adSize also throws, because null equals none of the constants. For example,
        // "320x50" passes and "320X50" is rejected.
        if (!AD_SIZE_300_250.equals(mAdSize) && !AD_SIZE_320_50.equals(mAdSize) && !AD_SIZE_728_90.equals(mAdSize) && !AD_SIZE_INTERSTITIAL.equals(mAdSize)) {
            throw new IllegalArgumentException("Unknown adSize value provided");
        }
    }

    @Override
    protected void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams) {
    }

    @Override
    public void configure(Object objConfigure) {
    }

    String getAppId() {
        return mAppId;
    }

    String getAdSize() {
        return mAdSize;
    }

    boolean isInterstitial() {
        return AD_SIZE_INTERSTITIAL.equals(mAdSize);
    }

}
