package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

/**
 * This class allows to delay execution of some command on UI thread. Before execution of command we have to initialize
 * instance, than pass our command to execute, that will be executed later. A pending command can be removed with
 * {@link #clear()} call.
 */
public final class DelayedCallbackExecutor {

    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread calls execute.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final long mDelay;

    private Runnable mCallback;

    /**
     * @param delay - delay in milliseconds
     */
    public DelayedCallbackExecutor(final long delay) {
        mDelay = delay;
    }

    /**
     * Execute command on UI thread with defined delay.
     *
     * @param runnable - runnable that will be executed
     */
    public void execute(final Runnable runnable) {
        if (runnable != null) {
            // Only the latest runnable is remembered; earlier ones stay queued and clear() cannot
            // remove them.
            mCallback = runnable;

            // A null runnable is ignored and leaves any earlier callback in place.
            mHandler.postDelayed(mCallback, mDelay);
        }
    }

    /**
     * Clear execution queue.
     */
    public void clear() {
        // Removing a null callback when nothing was executed is allowed by Handler and does
        // nothing.
        mHandler.removeCallbacks(mCallback);
    }
}
