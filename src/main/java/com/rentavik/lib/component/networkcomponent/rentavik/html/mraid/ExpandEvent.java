/*
 * Handles the MRAID expand call for a MraidView that is in DEFAULT or RESIZED state. Without a URL
 * it moves the original view into a full-screen MraidExpandedView overlay. With a URL it loads
 * that page in a separate ContentLoaderWebView and shows a second MraidView with a loading bar in
 * the overlay; onLoad then fills that view with the extracted html, or onFailedToLoad closes it.
 * Closing that overlay returns the original view to DEFAULT. setUpEvent supplies the view and URL
 * that the other methods read.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.util.LoggerExt;

class ExpandEvent extends AbstractParseParamsEvent<ExpandAndOrientationProperties> implements
        ContentLoaderWebView.IWebContentLoadedListener, OverlayContainer.IOverlayListener {

    static final LoggerExt LOG = LoggerExt.getInstance();
    static final String TAG = ExpandEvent.class.getSimpleName();
    /**
     * Name of STATE property in JSON param string
     */
    static final String STATE = "state";
    /**
     * Key under which MraidEventBus registers this event.
     */
    static final int EVENT_ID = 3;
    /**
     * If user wants to open some url in expanded mode we use this view
     */
    private ContentLoaderWebView mLoaderView;
    private MraidView mView;
    /**
     * View which shows the content loaded from the url in expanded mode
     */
    private MraidView mSecondPartView;
    private String mUrl;

    protected ExpandEvent() {
        super(ExpandAndOrientationProperties.class);
    }

    @Override
    public void onLoad(final String html) {
        // The html arrives already wrapped in html tags by ContentLoaderWebView and is shown with
        // no base URL, so relative links have no page to resolve against. Dropping mLoaderView
        // afterwards keeps onCloseOverlay and cleanUp from cancelling a loader that has finished.
        mSecondPartView.loadDataWithBaseURL(null, html, null, "utf8", null);
        mLoaderView = null;
    }

    @Override
    public void onFailedToLoad() {
        // Reports the failure to the original view's script under the "expand" action.
        mView.fireErrorEvent("expand", "can not open provided url as MRAID script. Collapsing.");
        // close secondary view
        mSecondPartView.close();
    }

    @Override
    public void onShowOverlay() {
    }

    @Override
    public void onCloseOverlay() {
        // This listener is registered only in the URL branch, so mSecondPartView is set when this
        // runs. Any exception is logged rather than thrown back into the overlay code.
        try {
            // Closing the expanded overlay returns the original view to DEFAULT and tells its
            // script and the listener.
            mView.mViewState.setState(MraidBridgeState.DEFAULT);
            mView.fireSimpleChangeEvent(STATE, MraidBridgeState.DEFAULT.name().toLowerCase());
            if (mView.mRichMediaListener != null) {
                mView.mRichMediaListener.onExpandClose();
            }
            mSecondPartView.destroy();
            mSecondPartView = null;
            if (mLoaderView != null) {
                // A loader still running when the overlay closes is cancelled, so its later alert
                // is ignored and never reaches onLoad on the destroyed second view.
                mLoaderView.cancelLoading();
                mLoaderView.destroy();
            }
            mLoaderView = null;
        } catch (Exception e) {
            LOG.logThrowable(TAG, e);
        }
    }

    @Override
    public void parsed(final ExpandAndOrientationProperties properties) {
        if (properties != null) {
            // Only DEFAULT and RESIZED can expand. LOADING, HIDDEN and EXPANDED are ignored, as is
            // a null properties object.
            switch (mView.mViewState.getState()) {
            case RESIZED:
            case DEFAULT:
                handleExpandResizeStates(properties, mView.getContext());
                break;
            default:
            }
        }
    }

    /**
     * Expands the view from default or resized state
     * @param properties
     * @param context
     */
    private void handleExpandResizeStates(final ExpandAndOrientationProperties properties,
            final Context context) {
        // Returns early if the view is already EXPANDED, so a repeated call cannot stack overlays.
        if (mView.mViewState.getState() == MraidBridgeState.EXPANDED) {
            return;
        }
        // Any overlay the view already shows is hidden and forgotten first, so only the expanded
        // one remains.
        final OverlayContainer<?> lastOverlay = mView.getOpenedOverlay();
        if (lastOverlay != null) {
            lastOverlay.hideOverlayed();
            mView.setOpenedOverlay(null);
        }

        if (mUrl == null) {
            final MraidExpandedView<?> expandedView = new MraidExpandedView<MraidView>(mView);
            expandedView.setExpandedProperties(properties);
            expandedView.showOverlayed();
            mView.setOpenedOverlay(expandedView);
        } else {
            // The loader fetches the URL while the second view shows a loading bar inside the
            // overlay. This event listens to both, so it can fill or close the second view and
            // tidy up when the overlay closes.
            mLoaderView = new ContentLoaderWebView(context);
            mLoaderView.setContentLoaderListener(this);
            mLoaderView.loadUrl(mUrl);

            mSecondPartView = new MraidView(context);
            mSecondPartView.showLoadingBar();
            mSecondPartView.mViewState.setAfterLoadingStateMask(4);
            final MraidExpandedView<?> expandedView = new MraidExpandedView<MraidView>(
                    mSecondPartView);
            expandedView.setOverlayListener(this);
            expandedView.setExpandedProperties(properties);
            expandedView.showOverlayed();
            mSecondPartView.setOpenedOverlay(expandedView);

        }

        // The script sees "expanded" and the listener is told before mViewState changes, so during
        // those calls the state still reads DEFAULT or RESIZED.
        mView.fireSimpleChangeEvent(STATE, MraidBridgeState.EXPANDED.name().toLowerCase());
        if (mView.mRichMediaListener != null) {
            mView.mRichMediaListener.onExpand();
        }
        mView.mViewState.setState(MraidBridgeState.EXPANDED);
    }

    @Override
    protected boolean setUpEvent(final MraidView mraidView, final Object[] args) {
        mView = mraidView;
        // args[1] carries the optional URL; null means expand the current content. Returns true
        // only when the view is not interstitial and not already EXPANDED.
        mUrl = (String) args[1];
        return !mraidView.isInterstitial()
                && mraidView.mViewState.getState() != MraidBridgeState.EXPANDED;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void cleanUp() {
        super.cleanUp();
        // On API 11 and above the second view is paused, not destroyed, before its reference is
        // dropped. The loader is cancelled so any pending alert is ignored, then destroyed.
        if (mSecondPartView != null) {
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                mSecondPartView.onPause();
            }
            mSecondPartView = null;
        }
        if (mLoaderView != null) {
            mLoaderView.cancelLoading();
            mLoaderView.destroy();
            mLoaderView = null;
        }
    }
}
