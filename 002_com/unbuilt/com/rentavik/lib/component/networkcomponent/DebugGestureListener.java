package com.rentavik.lib.component.networkcomponent;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.rentavik.lib.util.LoggerExt;

/**
 * Debug gesture listener that processes ad data acquisition. To display recently
 * loaded ad data user should execute the following steps:
 * <ul> 
 * <li>Long press corresponding Rentavik view</li> 
 * <li>Fling over Rentavik view in any direction in {@link #GESTURE_INPUT_TIMEOUT}</li> 
 * <li>Debug info will be shown at the screen</li>
 * <li>Single tap on debug info to see its description in an alert dialog</li>
 * <li>Fling over Rentavik view again to return to visible ad</li>
 * </ul>
 */
class DebugGestureListener extends SimpleOnGestureListener implements Runnable {

    private static final LoggerExt        LOG                = LoggerExt.getInstance();

    private static final String           TAG                = DebugGestureListener.class.getSimpleName();

    /**
     * Mask of flag that is set after Rentavik view long press; it indicates that
     * we should wait for corresponding flag set
     */
    private static final int              LONG_PRESSED_MASK  = 1;

    /**
     * Mask of flag that is set after succeeded
     * {@link #run()} method execution. It indicates that we should
     * intercept TouchEvent until certain period of time is gone or user
     * performs fling over a view.
     */
    private static final int              INTERCEPT_INPUT_MASK = 2;

    /**
     * Mask of flag that is set when user successfully performs corresponding
     * sequence and debug info is shown. Fling event is then handled to
     * return to original content.
     */
    private static final int              SHOWING_DEBUG_INFO = 4;

    /**
     * Total time in milliseconds during which flag {@link #INTERCEPT_INPUT_MASK}
     * is set. See {@link #run()} for details.
     */
    private static final int              GESTURE_INPUT_TIMEOUT   = 2000;

    private GestureDetector               mGestureDetector;

    /**
     * Handler for debugger UI thread.
     */
    private final Handler                 mUiHandler         = new Handler();

    /**
     * ViewFlipper that wraps original content and debug info.
     */
    private final ViewFlipper             mDebuggableView;

    /**
     * Bit set of LONG_PRESSED_MASK (1), INTERCEPT_INPUT_MASK (2) and SHOWING_DEBUG_INFO (4); for
     * example 2 | 4 = 6 means both are set.
     */
    private volatile int                  mDebugState;

    DebugGestureListener(ViewFlipper debuggableView) {
        mDebuggableView = debuggableView;
    }

    /**
     * Shows debug info if debug mode is enabled; otherwise, if debug info is
     * shown, hides it and clears debug flags.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // INTERCEPT_INPUT_MASK is set only by run() after a long press, so a fling counts only
        // inside the GESTURE_INPUT_TIMEOUT window.
        if (isDebugModeEnabled()) {
            // The pending timeout runnable is removed first, otherwise it would fire later and
            // wipe the SHOWING_DEBUG_INFO state set below.
            mUiHandler.removeCallbacks(this);
            // Clearing the whole state before setting SHOWING_DEBUG_INFO leaves it as the only
            // flag, so the next fling takes the hide branch.
            clearDebugState();
            setFlag(SHOWING_DEBUG_INFO);
            mDebuggableView.showNext();
            mDebuggableView.getCurrentView().setVisibility(View.VISIBLE);
        } else if (checkFlag(SHOWING_DEBUG_INFO)) {
            mDebuggableView.getCurrentView().setVisibility(View.GONE);
            mDebuggableView.showPrevious();
            clearDebugState();
            // Long press was turned off when the session began; it is turned back on so a new
            // session can start.
            mGestureDetector.setIsLongpressEnabled(true);
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Posts runnable that marks debug attempt and starts wait operation,
     * sets corresponding flag.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        LOG.logDebug(TAG, "Long press captured");
        setFlag(LONG_PRESSED_MASK);
        // Long press stays disabled until the session ends, is interrupted or times out, so a held
        // finger cannot restart the sequence.
        mGestureDetector.setIsLongpressEnabled(false);
        // Posting defers run() until after the current event; if an onDown arrives first it clears
        // LONG_PRESSED_MASK and removes this post.
        mUiHandler.post(this);
    }

    /**
     * Shows AlertDialog with the description of the current view, if
     * SHOWING_DEBUG_INFO is set
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (checkFlag(SHOWING_DEBUG_INFO)) {
            AlertDialog.Builder diagBuilder = new AlertDialog.Builder(mDebuggableView.getContext());
            diagBuilder.setTitle("Info").setCancelable(true)
                       .setMessage(mDebuggableView.getCurrentView().toString()).create().show();
            return true;
        }
        return super.onSingleTapConfirmed(e);
    }

    void setGestureDetector(GestureDetector gestureDetector) {
        mGestureDetector = gestureDetector;
    }

    /**
     * Checks if down was the part of ongoing debug session, clears long press
     * flag and removes posted runnable. Returns true if debug info is shown or
     * input is being intercepted.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch after the long press but before run() executes cancels the session.
        if (checkFlag(LONG_PRESSED_MASK)) {
            clearFlag(LONG_PRESSED_MASK);
            mUiHandler.removeCallbacks(this);
            mGestureDetector.setIsLongpressEnabled(true);
            LOG.logDebug(TAG, "Debug session interrupted");
        }
        // Returning true claims the gesture so the detector keeps delivering the fling and tap
        // events that drive the debug view.
        return checkFlag(SHOWING_DEBUG_INFO) || checkFlag(INTERCEPT_INPUT_MASK);
    }

    /**
     * Starts debug session (sets {@link #INTERCEPT_INPUT_MASK} flag) or ends it
     * when the timeout has passed.
     */
    @Override
    public void run() {
        // First run after a long press opens the input window and reposts itself; the second run,
        // 2000 ms later, sees the flag cleared and ends the session.
        if (checkFlag(LONG_PRESSED_MASK)) {
            LOG.logDebug(TAG, "Debug mode enabled, waiting for gesture.");
            setFlag(INTERCEPT_INPUT_MASK);
            clearFlag(LONG_PRESSED_MASK);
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
        mDebugState = 0;
    }

    private void setFlag(int flagMask) {
        mDebugState |= flagMask;
    }
    
    private void clearFlag(int flagMask) {
        mDebugState &= ~flagMask;
    }

    private boolean checkFlag(int flagMask) {
        // Every bit of the mask must be set, which for the single-bit masks used here means that
        // one flag is on.
        return (mDebugState & flagMask) == flagMask;
    }

}
