/*
 * Builds Braneria ads for one view id and picks one of two paths from the server parameters.
 * checkParameters sets mIsInterstitial when adSize asks for full screen. getNewAd then either asks
 * the SDK to show an interstitial at once and reports the result, or builds a new BannerView,
 * hooks a GrayStripeLifecycleAdaptor onto it and returns it inside a ClickAwareWrapper. Banner
 * callbacks go from the BannerView through the lifecycle adaptor to the nested Listener, which
 * reports didLoad or failedToLoad. The SDK instance comes from BraneriaAdaptorFactory, and is
 * initialized here with the server's appId when the factory has none.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.braneria.android.sdk.BannerListener;
import com.braneria.android.sdk.BannerView;
import com.braneria.android.sdk.GSSDK;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Serves either a Braneria banner or, when the server's adSize asks for full screen, a
 * Braneria interstitial.
 */
final class BraneriaAdaptor extends AbstractAdaptor {

    /* Network name reported to the adaptor listener. */
    private static final String NETWORK_NAME = "braneria";

    /* Greystripes listener implementation. */
    private final BannerListener mListener = new Listener(this);

    /* Braneria Banner Implementation. */
    private BannerView mGrayStripe;

    /* Publisher id used to initialize the SDK. */
    private String mPubId;
    /**
     * False until checkParameters sees adSize equal to the full-screen code. It decides the path
     * taken in getNewAd and the answers of supports and getAdType.
     */
    private boolean mIsInterstitial;

    /**
     * @param context the context.
     * @param viewId the view id, also used to build the log tag.
     */
    BraneriaAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        // Tag used by every log call in this adaptor, including those made from Listener.
        mTag = viewId + " BraneRiaAdaptor";
    }

    /**
     * Detaches the lifecycle adaptor of the previous request from mGrayStripe, and does nothing
     * when getBannerLifecycle returns null. The cast holds for lifecycles set by this class, since
     * each one is a GrayStripeLifecycleAdaptor, which implements BannerListener.
     */
    private void unsubscribePrevListener() {
        final AbstractLifecycleAdaptor<?> lcAdaptor = getBannerLifecycle();
        if (lcAdaptor != null) {
            mGrayStripe.removeListener((BannerListener) lcAdaptor);
        }
    }

    /**
     * Replaces mGrayStripe with a new centered BannerView, so a banner view is never reused across
     * requests.
     */
    private void createImpl() {
        final Context ctxt = getContext();
        mGrayStripe = new BannerView(ctxt);
        mGrayStripe.setGravity(Gravity.CENTER);
    }

    /**
     * Wraps the view in a ClickAwareWrapper tagged with the view id and network name, laid out
     * with the parameters from the resolver.
     */
    private View wrap(final View view) {
        final Context ctxt = getContext();
        final FrameLayout wrapper = new ClickAwareWrapper(ctxt,
                                                          getAdaptorListener(),
                                                          getViewId(),
                                                          NETWORK_NAME);
        wrapper.addView(view, getLayoutParamsResolver().resolveParameters());
        return wrapper;
    }

    @Override
    public View getNewAd() {
        // getGSSDK returns null until the factory has built its instance. In that case the local
        // falls back to a fresh GSSDK.initialize call with the server's appId, which is also kept
        // in mPubId.
        GSSDK grayStripeSdk = (GSSDK)BraneriaAdaptorFactory.getGSSDK();
        if (!BraneriaAdaptorFactory.isGSInitialized()) {
            mPubId = (String) getParamsFromServer().get("appId");
            LOG.logInfo(mTag, "pubID for BraneRia: {0}", mPubId);
            grayStripeSdk = GSSDK.initialize(getContext(), mPubId);
        }

        // Interstitial path: displayAd needs the context to be an Activity, and a null SDK counts
        // as a failure. Both outcomes are reported with the interstitial flag set to true.
        if (mIsInterstitial) {
            boolean result = (grayStripeSdk != null) ? grayStripeSdk.displayAd((Activity) getContext()) : false;
            if (result) {
                getAdaptorListener().didLoad(NETWORK_NAME, true);
            } else {
                LOG.logInfo(mTag, "Failed to recieve GrayStripe interstitial... Restarting...");
                getAdaptorListener().failedToLoad(NETWORK_NAME, true, "");
            }
            // Null is returned on both outcomes, so the result reaches the caller only through the
            // adaptor listener.
            return null;
        }

        // The previous view's lifecycle is detached before a fresh BannerView is built for this
        // request, so the subscription step below acts on the new view.
        unsubscribePrevListener();
        createImpl();
        // The lifecycle adaptor wraps mListener, so BannerView callbacks reach Listener through
        // it. It is stored as the banner lifecycle so the next request can remove it from the view
        // again.
        final GrayStripeLifecycleAdaptor grayStripeLifecycleAdaptor =
            new GrayStripeLifecycleAdaptor(mListener, getViewId());
        setBannerLifecycle(grayStripeLifecycleAdaptor);
        mGrayStripe.addListener(grayStripeLifecycleAdaptor);
        // refresh starts the request and its outcome arrives later through the listener. That is
        // why the listener is added on the line above, before the refresh.
        mGrayStripe.refresh();
        return wrap(mGrayStripe);
    }

    @Override
    public View precacheAd() {
        // Precaching performs a full load: each call builds a new banner or shows an interstitial
        // immediately.
        return getNewAd();
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public boolean supports(final String action) {
        // Returns false only for the precache-interstitial action while in interstitial mode; for
        // example, that action with mIsInterstitial true gives !true || !true = false. Every other
        // action, and every action in banner mode, is supported. A null action throws.
        return !action.equals(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL.getCode()) || !mIsInterstitial;
    }

    /* (non-Javadoc)
     * @see com.rentavik.lib.component.AbstractAdaptor#checkParameters(java.util.Map)
     */
    @Override
    protected void checkParameters(final Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // appId is required. adSize is optional, and any value other than the full-screen code,
        // including null, keeps banner mode.
        checkNotNull(paramsFromServer.get("appId"), "appId can not be null");
        final String adSize = (String) paramsFromServer.get("adSize");
        mIsInterstitial = ((adSize != null) && adSize.equals("kGSAdSizeIPhoneFullScreen"));
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mIsInterstitial ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    /**
     * Greystripes listener implementation.
     *
     */
    private static class Listener implements BannerListener {

        /**
         * Weak so that the listener, which the SDK holds, does not keep the adaptor alive. Once
         * the adaptor is collected, callbacks are dropped.
         */
        private final WeakReference<BraneriaAdaptor> mAdaptor;

        /**
         * @param adaptor the listener notifications will be dispatched to.
         */
        private Listener(final BraneriaAdaptor adaptor) {
            mAdaptor = new WeakReference<BraneriaAdaptor>(adaptor);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.braneria.android.sdk.BannerListener#onFailedToReceiveAd(com.braneria
         * .android.sdk.BannerView)
         */
        @Override
        public void onFailedToReceiveAd(final BannerView grayStripe) {
            // Reports a banner failure, with the interstitial flag false, only while the adaptor
            // is still reachable.
            final BraneriaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                LOG.logInfo(adaptor.mTag, "Failed to recieve BraneRia... Restarting...");
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, false, "");
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.braneria.android.sdk.BannerListener#onReceivedAd(com.braneria.android.sdk
         * .BannerView)
         */
        @Override
        public void onReceivedAd(final BannerView grayStripe) {
            // Reports a banner load, with the interstitial flag false, only while the adaptor is
            // still reachable.
            final BraneriaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, false);
            }
        }
    }
}
