// Stand-in for the Millennial SDK's MMSDK (no registry serves it): SDK-wide switches; events are broadcast only once setBroadcastEvents(true).
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;
import android.view.View;

public final class MMSDK {
    static volatile boolean broadcastEvents;
    private static int defaultAdId;

    private MMSDK() {
    }

    /** Nothing to prepare: the stand-in keeps no per-application state. */
    public static void initialize(Context context) {
    }

    public static void setBroadcastEvents(boolean enabled) {
        broadcastEvents = enabled;
    }

    /** One view id, made once, for the views that use the default. */
    public static synchronized int getDefaultAdId() {
        if (defaultAdId == 0) {
            defaultAdId = View.generateViewId();
        }
        return defaultAdId;
    }

    /** The stand-in has no service to report to; it logs the conversion. */
    public static void trackConversion(Context context, String goalId, MMRequest request) {
        Log.i("MMSDK", "conversion for goal " + goalId + " (stand-in: not sent)");
    }
}
