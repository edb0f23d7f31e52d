/*
 * Builds an HTML end card from the response's script data and shows it in a fullscreen MRAID
 * overlay once the video ends. The constructor checks and wraps the markup, videoEnd builds the
 * overlay and registers this object as its listener, and the overlay then calls back onShowOverlay
 * and onCloseOverlay. While the card is shown, a screen receiver pauses and resumes the overlay,
 * and closing it unregisters that receiver and reports the dismissal to the adaptor listener.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rentavik.lib.component.ComponentState;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptInterstitialOverlay;
import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidFullscreenOverlay;
import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidView;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;

public class EndCardManager implements OverlayContainer.IOverlayListener, IEndCardListener {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = EndCardManager.class.getSimpleName();
    /**
     * The single "?" in this page is replaced by a bare fragment, so "<div>ad</div>" becomes the
     * centred body content on a transparent background.
     */
    private static final String HTML_WRAPPER =
              "<html><head><meta name='viewport' content='user-scalable=no initial-scale=1.0' /><title>Advertisement</title></head>"
                                            + "<body style=\"margin:0; padding:0; overflow:hidden; background-color:transparent;\">"
                                            + "<div align=\"center\">?</div></body></html>";

    private final Context mContext;
    private final ComponentState mCurrentState;
    private final ResponseBean.ResponseData mResponseData;
    private ScriptInterstitialOverlay<?> mFullscreenView;
    private BroadcastReceiver mBroadcastReceiver;
    protected String mScriptContent;
    protected final IRentavikAdaptorListener mAdaptorListener;

    /**
     * Throws IllegalArgumentException when the response data is null or empty, so a built instance
     * always holds non-empty markup in mScriptContent.
     */
    public EndCardManager(final Context context, final ComponentState state, final IRentavikAdaptorListener listener) {
        mContext = context;
        mCurrentState = state;
        mAdaptorListener = listener;
        mResponseData = mCurrentState.getResponseData();

        final String scriptData = mResponseData.getData();

        if (scriptData == null || scriptData.length() == 0) {
            LOG.logWarning(TAG, "Invalid script data: null");
            throw new IllegalArgumentException(
                    "Script data can not be null or empty");
        } else {
            mScriptContent = wrapHtmlIfNeed(scriptData);
        }
    }

    private static String wrapHtmlIfNeed(final String data) {
        // The check matches only "<html" or "<HTML", so a page that starts with "<Html" is wrapped
        // a second time.
        boolean hasHtmlTag = data.contains("<html") || data.contains("<HTML");

        if (!hasHtmlTag) {
            return HTML_WRAPPER.replace("?", data);
        }
        return data;
    }

    @Override
    public void onShowOverlay() {
        // The fullscreen activity held by sActiveActivity is finished if it is still alive, so the
        // end card takes its place.
        if (RentavikFullscreenActivity.sActiveActivity != null) {
            Activity currentFullscreen = RentavikFullscreenActivity.sActiveActivity.get();
            if (currentFullscreen != null) {
                currentFullscreen.finish();
            }
        }

        // Screen off pauses the overlay and unlocking resumes it, so the card does not keep
        // running while the device is locked.
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    if (mFullscreenView != null) {
                        mFullscreenView.onResume(null);
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (mFullscreenView != null) {
                        mFullscreenView.onPause(null);
                    }
                }
            }

        };
        // The receiver is registered on the application context, and onCloseOverlay must
        // unregister it on that same context.
        mContext.getApplicationContext().registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onCloseOverlay() {
        // The null check and the reset that follows make the unregister run only once per
        // registration, because Android throws when asked to unregister a receiver it does not
        // know.
        if (mBroadcastReceiver != null) {
            mContext.getApplicationContext().unregisterReceiver(
                    mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        mAdaptorListener.dismissedFullscreen(RentavikVideoAdaptor.FULLSCREEN_INFO);
    }

    @Override
    public void videoEnd() {
        showEndCard();
    }

    private void showEndCard() {
        MraidView view = new MraidView(mContext);
        // The markup is loaded with no base URL, so relative links in the script do not resolve
        // against any host.
        view.loadDataWithBaseURL(null, mScriptContent, null, "utf-8", null);
        mFullscreenView = new MraidFullscreenOverlay(view);

        // The activation time comes in seconds and is turned into milliseconds, so 5 becomes 5000.
        // When it is null, no timeout is set here.
        final Integer closeButtonActivationTime = mResponseData
                .getSkipButtonActivationTime();
        if (closeButtonActivationTime != null) {
            mFullscreenView.setCloseButtonActivationTimeout(closeButtonActivationTime * 1000);
        }
        // Registering this object is what brings the overlay's show and close events back to
        // onShowOverlay and onCloseOverlay.
        mFullscreenView.setOverlayListener(this);
        mFullscreenView.showOverlayed();
    }
}
