package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Special detector that is capable to detect and handle long-press gesture. Since we have to keep both event listeners
 * available (DebugGestureDetector and mView) in order not to break default onTouchEvents processing, this class checks
 * debug mode enabled flag before calling this functionallity.
 */
class DebugGestureDetector extends GestureDetector {

    private final DebugGestureListener mListener;

    DebugGestureDetector(final Context context, final DebugGestureListener listener) {
        super(context, listener);
        this.mListener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Fed every event, regardless of debug state.
        return super.onTouchEvent(ev);
    }

    /**
     * Proxy method to dipatch calls to {@link #onTouchEvent(android.view.MotionEvent)} appropriately.
     * @param ev Current touch event.
     * @return true if debug mode is enabled or the event was consumed by
     * {@link #onTouchEvent(android.view.MotionEvent)}, i.e. the event should be intercepted.
     */
    public boolean onInterceptTouch(final MotionEvent ev) {
        // While debug mode waits for its confirming swipe every event is intercepted; otherwise
        // only events the detector consumes.
        return mListener.isDebugModeEnabled() || super.onTouchEvent(ev);
    }
}
