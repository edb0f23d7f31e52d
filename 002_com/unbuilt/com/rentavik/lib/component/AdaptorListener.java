/*
 * Receives callbacks from one network adaptor and forwards them to its AdaptorController, guarding
 * the load with a watchdog timeout. Construction posts a timeout on a Handler; the first accepted
 * didLoad or failedToLoad cancels it, and if it fires it stops the adaptor and reports a failure.
 * Flags for force stop, timeout, handled load and reported failure let the first outcome win:
 * later loads only send a show tracking request, and later failures are logged and dropped.
 * Expand, collapse, show, hide and fullscreen events pass straight to the controller's ad
 * listener.
 */
package com.rentavik.lib.component;

import android.os.Handler;

import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class AdaptorListener implements IRentavikAdaptorListener {

    /** Logger instance */
    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Timeout of advertisement uploading<br> Default value is 35 seconds
     */
    private static final int GLOBAL_TIMEOUT = Utils.getIntValue(Constants.GLOBAL_ADAPTOR_TIMEOUT, 35000);

    private final AdaptorController mController;
    private final Handler mHandler;
    /**
     * Set by forceStop; afterwards failures are ignored, and loads are blocked only if a load was
     * already handled.
     */
    private boolean mForceStop;
    private boolean mShowingFailed;
    /**
     * Set after the timeout runnable finishes; from then on every load and failure callback is
     * ignored.
     */
    private boolean mTimedOut;
    private boolean mHandledFullCycle;
    private final Runnable mTimeout;
    private String mClickRedirectUrl;

    AdaptorListener(final AdaptorController controller) {
        mController = controller;
        // Handler() binds to the calling thread's Looper, so the listener must be built on a
        // thread that has one, and the timeout runs there.
        mHandler = new Handler();
        final Reference<AdaptorController> aController = new WeakReference<AdaptorController>(controller);

        mTimeout = new Runnable() {

            @Override
            public void run() {
                // The controller is read through the weak reference; if it has been collected, the
                // adaptor is not stopped but the timeout flag is still set.
                final AdaptorController comp = aController.get();
                if (comp != null) {
                    LOG.logDebug(comp.mTag, "Adaptor request timed out!");
                    comp.getAdaptor().stop();
                    // Runs while mTimedOut is still false, so this failure passes the guard in
                    // failedToLoad; setting the flag afterwards blocks late adaptor callbacks.
                    failedToLoad(comp.getNetworkName(), controller.mIsInterstitial, "Request timed out!");
                }
                mTimedOut = true;
            }
        };

        LOG.logInfo(controller.mTag, "Starting global watchdog with {0} ms timeout...", GLOBAL_TIMEOUT);
        mHandler.postDelayed(mTimeout, GLOBAL_TIMEOUT);

    }

    @Override
    public void adWasClicked(String sdk, boolean isInterstitial) {
        final AdaptorController comp = mController;
        LOG.logDebug(comp.mTag, "Adaptor was clicked");
        comp.click();
    }

    @Override
    public void didLoad(final String sdk, final boolean isInterstitial) {
        final AdaptorController comp = mController;

        if (!preventDidLoad()) {
            // Only the first accepted load runs the full success path; a second didLoad, for
            // example from a refreshing network, only sends the show tracking request.
            if (!mHandledFullCycle) {
                // Cancel the watchdog first so it cannot report a failure for an ad that has
                // already loaded.
                stopWatching();

                comp.mIsInterstitial = isInterstitial;
                comp.handleSuccessToLoad();
                mHandledFullCycle = true;
            } else {
                comp.sendTrackShowRequest();
            }

        }
    }

    @Override
    public void failedToLoad(String sdk, boolean isInterstitial, String causeOfFailure) {
        final AdaptorController comp = mController;

        // Failures after a timeout or force stop are dropped, because the outcome has already been
        // decided elsewhere.
        if (!mTimedOut && !mForceStop) {
            if (!mShowingFailed) {
                stopWatching();

                if (causeOfFailure != null && !causeOfFailure.equals("")) {
                    LOG.logWarning(comp.mTag, causeOfFailure);
                }

                comp.mIsInterstitial = isInterstitial;
                // Records this network in the failed collector before notifying the controller of
                // the failure.
                comp.addComponentToFailedCollector();
                comp.notifyFailed(false);
                mShowingFailed = true;
            } else {
                LOG.logWarning(comp.mTag, "Double failed callback, skipped.");
            }
        }
    }

    /**
     * @return
     *      true if call should be prevented or false otherwise
     */
    private boolean preventDidLoad() {
        // Example: if forceStop runs before any load, mHandledFullCycle is false, so a later
        // didLoad still runs the full success path; after a handled load it is blocked.
        return mTimedOut || (mForceStop && mHandledFullCycle);
    }

    private void stopWatching() {
        mHandler.removeCallbacks(mTimeout);
        LOG.logDebug(mController.mTag, "Released global adaptor watchdog.");
    }

    @Override
    public void onExpand(String sdk, boolean isFullscreen) {
        final AdaptorController comp = mController;

        LOG.logDebug(comp.mTag, "Adaptor was expanded (isFullscreen {0})", isFullscreen);
        comp.getBursltlyAdListener().onExpand(isFullscreen);
    }

    @Override
    public void onCollapse(String sdk) {
        final AdaptorController comp = mController;

        LOG.logDebug(comp.mTag, "Adaptor was collapsed");
        comp.getBursltlyAdListener().onCollapse();
    }

    @Override
    public void onShow(String sdk) {
        final AdaptorController comp = mController;

        LOG.logDebug(comp.mTag, "Adaptor was shown");

        comp.getBursltlyAdListener().onShow();
    }

    @Override
    public void onHide(String sdk) {
        final AdaptorController comp = mController;

        LOG.logDebug(comp.mTag, "Adaptor was hidden");

        comp.getBursltlyAdListener().onHide();
    }

    void forceStop() {
        // Cancels the watchdog so a deliberate stop is never reported as a timeout failure.
        stopWatching();
        mForceStop = true;
    }

    public String getClickRedirectUrl() {
        return mClickRedirectUrl;
    }

    public void setClickRedirectUrl(final String clickRedirectUrl) {
        mClickRedirectUrl = clickRedirectUrl;
    }

    @Override
    public void dismissedFullscreen(final FullscreenInfo info) {
        final AdaptorController comp = mController;

        LOG.logDebug(comp.mTag, "dismissedFullscreen for {0}", info);
        comp.getBursltlyAdListener().onHideFullscreen(info);
    }

    @Override
    public void shownFullscreen(final FullscreenInfo info) {
        final AdaptorController comp = mController;

        LOG.logDebug(comp.mTag, "shownFullscreen for {0}", info);
        comp.getBursltlyAdListener().onShowFullscreen(info);
    }
}
