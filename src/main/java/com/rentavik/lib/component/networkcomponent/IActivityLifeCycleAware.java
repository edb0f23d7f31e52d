package com.rentavik.lib.component.networkcomponent;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Observer interface to handle calls from client application life-cycle.
 */
public interface IActivityLifeCycleAware {
    /**
     * Called when activity goes on pause.
     *
     * @param activity Paused Activity.
     */
    void onPause(Activity activity);

    /**
     * Called when activity is destroyed.
     *
     * @param activity Destroyed Activity.
     */
    void onDestroy(Activity activity);

    /**
     * Called when activity is resumed.
     *
     * @param activity Resumed Activity.
     */
    void onResume(Activity activity);

    /**
     * Called when activity receives a key event.
     *
     * @param activity Activity that received the key event.
     * @param keyCode  Code of the key.
     * @param event    Key event.
     * @return true if the event has been handled.
     */
    boolean onKey(Activity activity, int keyCode, KeyEvent event);
}
