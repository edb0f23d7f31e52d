/*
 * A FrameLayout that watches the touch events headed for its children and reports a click to the
 * adaptor listener on each press-down. After a report it stays silent for WAIT_BETWEEN_CLICKS ms,
 * and a background thread clears the block afterwards. It only observes touches and does not take
 * them from the wrapped view.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.util.LoggerExt;

public class ClickAwareWrapper extends FrameLayout{

    // time in ms between clicks
    static final int WAIT_BETWEEN_CLICKS = 2000;
    
    static final LoggerExt LOG = LoggerExt.getInstance();
    
    final String mViewId;
    
    /**
     * Volatile because the UI thread sets it in onInterceptTouchEvent and the timer thread started
     * by enableAfterDelay clears it.
     */
    volatile boolean mIsTouchDisabled = false;
    boolean mIsPressed;
    /**
     * Sent with every click report. It stays false until setInterstitial is called.
     */
    private boolean mIsInterstitial;
    
    private final IRentavikAdaptorListener mAdaptorListener;
    private final String mNetworkName;

    public ClickAwareWrapper(Context context,
            IRentavikAdaptorListener adaptorListener,
            String viewId, String networkName) {
        super(context);
        mAdaptorListener = adaptorListener;
        mViewId = viewId;
        mNetworkName = networkName;
    }

    /**
     * Logs the action's name. MOVE events and any action not listed produce no log line.
     */
    private static void logEvent(final MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                LOG.logDebug("EVENT TYPE", "CANCEL"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case MotionEvent.ACTION_DOWN:
                LOG.logDebug("EVENT TYPE", "DOWN"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                LOG.logDebug("EVENT TYPE", "OUTSIDE"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case MotionEvent.ACTION_UP:
                LOG.logDebug("EVENT TYPE", "UP"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
        }

    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        LOG.logDebug(mViewId, "onInterceptTouchEvent. Event: {0}", ev.toString()); //$NON-NLS-1$
        logEvent(ev);
        // Only ACTION_DOWN is counted. With the 2000 ms block, downs at 0 ms and 1500 ms give one
        // report, and a down at 2100 ms gives another. A null listener means nothing is reported
        // and nothing is blocked.
        if (!mIsTouchDisabled && ev.getAction() == MotionEvent.ACTION_DOWN && mAdaptorListener != null) {
            mAdaptorListener.adWasClicked(mNetworkName,mIsInterstitial);
            mIsTouchDisabled = true;
            enableAfterDelay();
        }
        // Returning false leaves every event to the children, so the wrapped view still handles
        // its own touches.
        return false;
    }

    /**
     * Re-enables click tracking after WAIT_BETWEEN_CLICKS ms in a background thread.
     */
    private void enableAfterDelay(){
        // Starts a new thread for each reported click. Only one runs at a time, because further
        // downs are ignored until the flag clears.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    LOG.logInfo(mViewId, "Banner is not clickable for {0}ms...", //$NON-NLS-1$
                            String.valueOf(WAIT_BETWEEN_CLICKS));
                    Thread.sleep(WAIT_BETWEEN_CLICKS);
                    LOG.logInfo(mViewId, "Banner is clickable again"); //$NON-NLS-1$
                } catch (InterruptedException e) {
                    LOG.logWarning("Click watch thread", e.getMessage());//$NON-NLS-1$ //$NON-NLS-2$
                }
                // Reached after the full sleep or after an interruption, so an interrupt
                // re-enables clicks early.
                mIsTouchDisabled = false;
            }
        }).start();
    }

    public void setInterstitial(boolean isInterstitial) {
        mIsInterstitial = isInterstitial;

    }

}
