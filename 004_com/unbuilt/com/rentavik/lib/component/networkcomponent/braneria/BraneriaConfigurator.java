/*
 * Parses Braneria server parameters once in initConfigurator, keeping the app id, an interstitial
 * flag and an orientation code, then applies that code to a GSSDK instance in configure.
 * initConfigurator must run first, because configure and the getters only read fields it fills.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.Utils;
import com.braneria.android.sdk.GSSDK;

import java.util.Map;

/**
 * Reads the server parameters for Braneria and applies orientation to the SDK.
 */
class BraneriaConfigurator extends AbstractNetworkConfigurator<GSSDK> {

    private static final String FULL_SCREEN = "kGSAdSizeIPhoneFullScreen";
    private static final String ORIENTATION_PORTRAIT = "portrait";
    private static final String ORIENTATION_LANDSCAPE = "landscape";

    /* available parameters */
    public static final String APP_ID = "appId";
    public static final String AD_SIZE = "adSize";
    public static final String ORIENTATION = "orientation";

    /* parse and save for future use for this networkComponent */
    private boolean mIsInterstitial;
    private String mAppId;
    /**
     * 0 means no usable orientation was given, 1 portrait, 2 landscape.
     */
    private int mOrientation;

    @Override
    public void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        Object val;
        /* check for non nullable parameters */
        val = paramsFromServer.get(APP_ID);
        Utils.checkNotNull(val, "appId can not be null");
        mAppId = (String) val;

        // A non-String value here or for orientation throws ClassCastException.
        String adSize = (String) paramsFromServer.get(AD_SIZE);
        val = paramsFromServer.get(ORIENTATION);
        mOrientation = getOrientationValue((String) val);

        // A null or any other size leaves the flag false; only the full-screen value, in any
        // letter case, sets it.
        mIsInterstitial = adSize != null && adSize.equalsIgnoreCase(FULL_SCREEN);
    }

    @Override
    public void configure(GSSDK objConfigure) {
        // configure orientation
        if (mOrientation != 0) {
            objConfigure.setOrientation(mOrientation);
        }
    }

    /**
     * "Landscape" gives 2; null or an unknown word such as "square" gives 0.
     */
    private int getOrientationValue(String value) {
        if (value == null) {
            return 0;
        } else if (value.equalsIgnoreCase(ORIENTATION_PORTRAIT)) {
            return 1;
        } else if (value.equalsIgnoreCase(ORIENTATION_LANDSCAPE)) {
            return 2;
        }
        return 0;
    }

    boolean isInterstitial() {
        return mIsInterstitial;
    }

    String getAppId() {
        return mAppId;
    }

    int getOrientation() {
        return mOrientation;
    }
}
