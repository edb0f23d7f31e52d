package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Wrap banner with 3-rd party SDK, intercept clicks and send events to rentavik SDK.
 */
public class ClickAwareWrapper extends FocusAwareLayout {

    // Time in milliseconds during which further clicks are ignored.
    static final int WAIT_BETWEEN_CLICKS = 2000;

    static final LoggerExt LOG = LoggerExt.getInstance();

    // updated from the click watch thread as well as the UI thread
    volatile boolean mIsTouchDisabled;

    final String mViewId;

    private final String mNetworkName;

    private final IRentavikAdaptorListener mAdaptorListener;

    private boolean mIsInterstitial;

    /**
     * @param context application context
     * @param adaptorListener listener that will be notified on click ad
     * @param viewId parent view id
     * @param networkName network name
     */
    public ClickAwareWrapper(final Context context,
                             final IRentavikAdaptorListener adaptorListener,
                             final String viewId,
                             final String networkName
    ) {
        super(context);
        mAdaptorListener = adaptorListener;
        mViewId = viewId;
        mNetworkName = networkName;
    }

    private static void logEvent(final MotionEvent event) {
        String typeLabel = "EVENT TYPE";

        switch (event.getAction()){
            case MotionEvent.ACTION_CANCEL:
                LOG.logDebug(typeLabel, "CANCEL");
                break;

            case MotionEvent.ACTION_OUTSIDE:
                LOG.logDebug(typeLabel, "OUTSIDE");
                break;

            case MotionEvent.ACTION_DOWN:
                LOG.logDebug(typeLabel, "DOWN");
                break;

            case MotionEvent.ACTION_UP:
                LOG.logDebug(typeLabel, "UP");
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        logEvent(ev);

        // Only ACTION_UP counts as a click, so a press and release is reported once.
        if (ev.getAction() == MotionEvent.ACTION_UP
                && !mIsTouchDisabled
                && mAdaptorListener != null) {
            mAdaptorListener.adWasClicked(mNetworkName, mIsInterstitial);
            mIsTouchDisabled = true;
            enableAfterDelay();
        }
        // Returning false never steals the touch; the wrapped ad still gets the whole gesture.
        return false;
    }

    private void enableAfterDelay(){
        // Each click starts a new thread that sleeps then re-enables touch; an interruption
        // re-enables early.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Utils.lowerCurrentThreadPriority();

                try {
                    LOG.logInfo(mViewId, "Banner is not clickable for {0}ms...", WAIT_BETWEEN_CLICKS);
                    Thread.sleep(WAIT_BETWEEN_CLICKS);
                    LOG.logInfo(mViewId, "Banner is clickable again");
                } catch(InterruptedException e) {
                    LOG.logWarning("Click watch thread", e.getMessage());
                }
                // Reset runs even after an interrupt so the banner never stays unclickable.
                mIsTouchDisabled = false;
            }
        });

        thread.start();
    }

    /**
     * Marks whether clicks on this wrapper are reported as interstitial clicks.
     *
     * @param isInterstitial true - if the wrapped ad is an interstitial
     */
    public void setInterstitial(boolean isInterstitial) {
        mIsInterstitial = isInterstitial;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // 1 is KeyEvent.ACTION_UP, so a DPAD center key reports once on release.
        if (1 == event.getAction()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER && !mIsTouchDisabled
                    && mAdaptorListener != null) {

                LOG.logDebug(mViewId, "onClick {0}.", mNetworkName);

                mAdaptorListener.adWasClicked(mNetworkName, mIsInterstitial);
                mIsTouchDisabled = true;
                enableAfterDelay();
            }
        }
        // always call super class
        return super.dispatchKeyEvent(event);
    }
}
