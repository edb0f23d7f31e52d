/*
 * Locks or releases an activity's screen orientation and can later restore the orientation the
 * activity requested when the manager was built. The activity is held weakly, so each public
 * method does nothing once it is gone. Portrait and landscape pick sensor variants on API 9 and
 * up; any other value, such as NONE, pins the current orientation unless changes are allowed.
 */
package com.rentavik.lib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class ScreenOrientationManager {
    public static final String LANDSCAPE = "landscape";
    public static final String PORTRAIT = "portrait";
    public static final String NONE = "none";

    private final int mDefaultOrientation;
    private final Reference<Activity> mActivityRef;

    public ScreenOrientationManager(Activity targetActivity) {
        mActivityRef = new WeakReference<Activity>(targetActivity);
        // Read once at construction, so build the manager before changing orientation or
        // restoreDefaultOrientation will reapply the changed value.
        mDefaultOrientation = targetActivity.getRequestedOrientation();
    }

    public void setOrientation(String desiredOrientation, boolean allowOrientationChange) {
        Activity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }

        if (PORTRAIT.equals(desiredOrientation)) {
            changeToPortrait(activity);
        } else if (LANDSCAPE.equals(desiredOrientation)) {
            changeToLandscape(activity);
        } else if (!allowOrientationChange) {
            // With changes disallowed, landscape stays landscape, while portrait or an undefined
            // orientation falls through to portrait.
            int currentOrientation = activity.getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                changeToLandscape(activity);
            } else {
                changeToPortrait(activity);
            }
        }

        // This runs after the branches above, so setOrientation("portrait", true) locks portrait
        // and then immediately frees rotation again.
        if (allowOrientationChange) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void setOrientation(boolean allowOrientationChange) {
        setOrientation(NONE, allowOrientationChange);
    }

    private static void changeToLandscape(Activity activity) {
        if (isApiHigher9()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private static void changeToPortrait(Activity activity) {
        if (isApiHigher9()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * GINGERBREAD is API 9, the level that added the sensor-based portrait and landscape
     * constants.
     */
    private static boolean isApiHigher9() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public void restoreDefaultOrientation() {
        Activity activity = mActivityRef.get();
        if (activity == null) {
            return;
        }
        activity.setRequestedOrientation(mDefaultOrientation);
    }
}
