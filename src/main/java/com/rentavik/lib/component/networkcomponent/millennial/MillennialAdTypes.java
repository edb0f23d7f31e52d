/*
 * Maps Millennial's numeric ad-type codes from "1" to "5" to the names the SDK uses, with top
 * banner as the fallback.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

 enum MillennialAdTypes {
    MMBannerAdTop("1", "MMBannerAdTop"), MMBannerAdBottom("2", "MMBannerAdBottom"), MMBannerAdRectangle("3",
            "MMBannerAdRectangle"), MMFullScreenAdLaunch("4", "MMFullScreenAdLaunch"), MMFullScreenAdTransition("5",
            "MMFullScreenAdTransition");

    private final String mValue;
    private final String mMMAdCode;

    MillennialAdTypes(String value, String mmAdCode) {
        mValue = value;
        mMMAdCode = mmAdCode;
    }

    String getValue() {
        return mValue;
    }

    String getMMAdCode() {
        return mMMAdCode;
    }

    /**
     * Compares against the numeric value, not the name: "4" gives MMFullScreenAdLaunch, while null
     * or "9" gives MMBannerAdTop.
     */
    static MillennialAdTypes getAdType(String adCode) {
        MillennialAdTypes adType = MMBannerAdTop; // Default value.
        if (adCode != null) {
            for (MillennialAdTypes mat : values()) {
                if (mat.getValue().equalsIgnoreCase(adCode)) {
                    adType = mat;
                    break;
                }
            }
        }
        return adType;
    }
}
