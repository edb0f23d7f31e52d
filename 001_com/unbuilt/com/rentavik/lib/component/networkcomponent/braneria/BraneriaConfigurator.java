/*
 * Turns the server parameters for a Braneria placement into a trimmed app id and an ad size
 * limited to four accepted values. Both are read back through package-private getters once
 * initConfigurator has returned without throwing.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.Utils;

import java.util.Map;

class BraneriaConfigurator extends AbstractNetworkConfigurator<Object> 
{

    public static final String APP_ID = "appId";
    public static final String AD_SIZE = "adSize";
    
    static final String AD_SIZE_320_50 = "320x50";
    static final String AD_SIZE_300_250 = "300x250";
    static final String AD_SIZE_728_90 = "728x90";
    static final String AD_SIZE_INTERSTITIAL = "interstitial";

    private String mAppId;
    private String mAdSize;
    
    @Override
    public void initConfigurator(Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        //apply client targeting
        applyClientTargetingIfAllowed(paramsFromServer);
        
        //apppId
        final Object val = paramsFromServer.get(APP_ID);
        Utils.checkNotNull(val, "appId can not be null");
        // The cast throws ClassCastException if appId is not a String; trimming turns " abc " into
        // "abc".
        mAppId = ((String)val).trim();
        
        // adSize
        mAdSize = (String) paramsFromServer.get(AD_SIZE);
        
        // Each equals is called on a constant, so a missing adSize (null) fails every test and is
        // rejected like any unknown value. Matching is exact and case-sensitive, so "320X50"
        // throws.
        if (!(AD_SIZE_300_250.equals(mAdSize) ||
                AD_SIZE_320_50.equals(mAdSize) 
                || AD_SIZE_728_90.equals(mAdSize) 
                || AD_SIZE_INTERSTITIAL.equals(mAdSize))) {
            throw new IllegalArgumentException("Unknown adSize value provided");
        }
    }

    /**
     * Intentionally empty: no client targeting is forwarded to Braneria.
     */
    @Override
    protected void applyClientTargetingParamsToNetwork(
            Map<String, String> clientTargetingParams) {
    }

    /**
     * Does nothing; this configurator only holds the parsed values.
     */
    @Override
    public void configure(Object networkObject) {
    }

    String getAppId() {
        return mAppId;
    }
    
    String getAdSize() {
        return mAdSize;
    }
    
    /**
     * True only for "interstitial"; the banner sizes give false.
     */
    boolean isInterstitial() {
        return AD_SIZE_INTERSTITIAL.equals(mAdSize);
    }
}
