// Stand-in for the Jumptap SDK's JtAdManager (no registry serves it): reports the SDK version, which is this stand-in's.
package com.jumptap.adtag.utils;

public final class JtAdManager {
    private JtAdManager() {
    }

    public static String getSDKVersion() {
        return "stand-in";
    }
}
