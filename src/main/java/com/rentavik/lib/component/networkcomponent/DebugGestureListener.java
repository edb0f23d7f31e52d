package com.rentavik.lib.component.networkcomponent;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.rentavik.lib.util.LoggerExt;

/**
 * Listener that handles gesture-related events. To enter debug mode you have to perform long-press gesture
 * on the view and then - confirm entering this mode by swiping. If no input from user was received for
 * {@code GESTURE_INPUT_TIMEOUT} milliseconds, debug mode is disabled. When user activates debug mode,
 * {@link com.rentavik.lib.component.networkcomponent.HierarchyAwareLayout} is notified.
 */
class DebugGestureListener extends GestureDetector.SimpleOnGestureListener implements Runnable {

    /**
     * State moves LONG_PRESSED, then INTERCEPT_INPUT once run() fires, then SHOWING_DEBUG_INFO
     * after a fling; a timeout or interrupted press resets it.
     */
    private final static LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Timeout for user to respond to a question "Do you want to enable debug mode".
     */
    private final static int GESTURE_INPUT_TIMEOUT = 2000;

    /**
     * Long-press event captured by listener but not yet confirmed.
     */
    private static final int LONG_PRESSED_MASK = 0x01;

    /**
     * Debug mode enabled - waiting for a special touch event to enable.
     */
    private static final int INTERCEPT_INPUT_MASK = 0x02;

    /**
     * Displaying debug view.
     */
    private static final int SHOWING_DEBUG_INFO = 0x04;

    private final static String TAG = DebugGestureListener.class.getSimpleName();

    private final Handler mUiHandler = new Handler();

    /**
     * Volatile, but the read-modify-write in setFlag and clearFlag is not atomic.
     */
    private volatile int mDebugState;

    private GestureDetector mGestureDetector;

    private final HierarchyAwareLayout mDebuggableView;

    DebugGestureListener(final HierarchyAwareLayout debuggableView) {
        this.mDebuggableView = debuggableView;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // A fling within the timeout confirms debug mode and cancels the pending timeout.
        if (isDebugModeEnabled()) {
            mUiHandler.removeCallbacks(this);
            clearDebugState();
            setFlag(SHOWING_DEBUG_INFO);
            mDebuggableView.showDebugView();
        } else if (checkFlag(SHOWING_DEBUG_INFO)) {
            mDebuggableView.showAdView();
            clearDebugState();
            mGestureDetector.setIsLongpressEnabled(true);
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        LOG.logDebug(TAG, "Long press captured");
        setFlag(LONG_PRESSED_MASK);
        // Long press is disabled so a held finger cannot restart the sequence until the state
        // resets.
        mGestureDetector.setIsLongpressEnabled(false);

        // Posted rather than run inline so a following down event can cancel it before it arms
        // interception.
        mUiHandler.post(this);
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        if (checkFlag(SHOWING_DEBUG_INFO)) {
            new AlertDialog.Builder(mDebuggableView.getContext())
                    .setTitle("Info")
                    .setCancelable(true)
                    .setMessage(mDebuggableView.toString())
                    .create()
                    .show();
            return true;
        }
        return super.onSingleTapConfirmed(e);
    }

    /**
     * Used to override the state of gesture detector.
     * It's needed to prevent long-press gesture from working in certain cases.
     *
     * @param gestureDetector Active gesture detector for current View.
     */
    void setGestureDetector(final GestureDetector gestureDetector) {
        this.mGestureDetector = gestureDetector;
    }

    /**
     * Interrupts a pending debug session if a new touch starts after a long press.
     *
     * @param e Current {@see MotionEvent}
     * @return true if down event has been handled by current listener.
     */
    @Override
    public boolean onDown(final MotionEvent e) {
        // A new touch before run() executes cancels the pending debug session.
        if (checkFlag(LONG_PRESSED_MASK)) {
            clearFlag(LONG_PRESSED_MASK);
            mUiHandler.removeCallbacks(this);
            mGestureDetector.setIsLongpressEnabled(true);
            LOG.logDebug(TAG, "Debug session interrupted");
        }

        // Returning true while debug info or interception is active makes the detector keep the
        // gesture.
        return checkFlag(SHOWING_DEBUG_INFO) || checkFlag(INTERCEPT_INPUT_MASK);
    }

    /**
     * Modifies current state of gesture detector. Can be either in ignore-mode, debug-mode
     * or normal mode.
     */
    @Override
    public void run() {
        // First run arms interception and reposts itself; the second run is the timeout that
        // clears everything.
        if (checkFlag(LONG_PRESSED_MASK)) {
            LOG.logDebug(TAG, "Debug mode enabled, waiting for gesture.");
            setFlag(INTERCEPT_INPUT_MASK);
            clearFlag(LONG_PRESSED_MASK);
            // rearm timer
            mUiHandler.postDelayed(this, GESTURE_INPUT_TIMEOUT);
        } else {
            LOG.logDebug(TAG, "Debug mode disabled. Time is up.");
            clearDebugState();
            mGestureDetector.setIsLongpressEnabled(true);
        }
    }

    boolean isDebugModeEnabled() {
        return checkFlag(INTERCEPT_INPUT_MASK);
    }

    private void clearDebugState() {
        mDebugState = 0x00;
    }

    private void setFlag(final int flag) {
        mDebugState |= flag;
    }

    private void clearFlag(final int flag) {
        mDebugState &= ~flag;
    }

    private boolean checkFlag(final int flag) {
        // Requires every bit of the given flag to be set.
        return (mDebugState & flag) == flag;
    }
}
