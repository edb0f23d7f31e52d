// Stand-in for the AdMob SDK's internal loader (no registry serves it): runs load results on the main looper; a() stops pending ones.
package com.google.ads;

import android.os.Handler;
import android.os.Looper;

/** Held by each ad in a field named "a"; AdmobAdaptor calls its method a() by reflection to stop refreshing. */
public final class AdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());

    void post(Runnable result) {
        handler.post(result);
    }

    /** Drops every load result not yet delivered. */
    public void a() {
        handler.removeCallbacksAndMessages(null);
    }
}
