// Stand-in for the Millennial SDK's MMRequest (no registry serves it): the meta values a load is asked with; carries the SDK's failure switch.
package com.millennialmedia.android;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

public class MMRequest {
    /** Set by a test: the next getAd()/fetch() fails (GET_AD_FAILURE / FETCH_FAILURE broadcast). */
    public static volatile boolean failNextLoad;

    private static volatile Location userLocation;
    private final Map<String, String> metaValues = new HashMap<>();

    public void setMetaValues(Map<String, String> values) {
        metaValues.clear();
        metaValues.putAll(values);
    }

    public static void setUserLocation(Location location) {
        userLocation = location;
    }

    /** Reads and clears the failure switch, so it applies to exactly one load. */
    static synchronized boolean takeFailure() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }
}
