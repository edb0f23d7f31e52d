package com.braneria.android.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Entry point for obtaining the shared SdkImpl instance.
 * 
 * Call GSSDK.initialize() to initialize the shared instance, then
 * GSSDK.getSharedInstance() to obtain it.
 */
public abstract class GSSDK {

    public static final int GS_ACTIVITY_RESULT = 412;
    
    /**
     * Initializes the shared instance.
     */
    public static GSSDK initialize(Context context, String appId) {
        // Returns the instance built by SdkImpl; BridgeLib checks getSharedInstance for null
        // before using it.
        return SdkImpl.initializeInstance(context, appId);
    }

    /**
     * Returns the shared instance.
     */
    public static GSSDK getSharedInstance() {
        return SdkImpl.getInstance();
    }
    
    
    public abstract boolean isAdReady();
    public abstract boolean displayAd(Activity activity);
    
    public abstract void setOrientation(int orientation);
    
    
}
