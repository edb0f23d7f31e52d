/*
 * Builds one Braneria ad per request and reports its outcome to the adaptor listener. getNewAd
 * picks a banner view class from the configured size string, starts its load and returns it inside
 * a ClickAwareWrapper; any other size fetches a fullscreen ad instead and returns no view. Every
 * SDK callback goes through a single weakly held Listener, wrapped in a fresh
 * BraneriaLifecycleAdaptor per request, which reports didLoad or failedToLoad. A precached
 * interstitial is stored in mPrecachedInterstitial, the listener marks it fetched through
 * mPrecachedFetched, and showPrecachedInterstitialAd displays it once.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.braneria.sdk.GSAd;
import com.braneria.sdk.GSAdErrorCode;
import com.braneria.sdk.GSAdListener;
import com.braneria.sdk.GSFullscreenAd;
import com.braneria.sdk.GSLeaderboardAdView;
import com.braneria.sdk.GSMediumRectangleAdView;
import com.braneria.sdk.GSMobileBannerAdView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Braneria Adaptor class
 * 
 */
final class BraneriaAdaptor extends AbstractAdaptor {

    /**
     * Passed to every didLoad and failedToLoad report and to the click wrapper, so all results
     * carry the same network name.
     */
    static final String NETWORK_NAME = "braneria";

    /**
     * Holds the adaptor only weakly so the ad views this listener is registered on do not keep a
     * destroyed adaptor alive; every callback is dropped once it has been collected.
     */
    private static class Listener implements GSAdListener {
        private final WeakReference<BraneriaAdaptor> mAdaptor;

        Listener(final BraneriaAdaptor adaptor) {
            mAdaptor = new WeakReference<BraneriaAdaptor>(adaptor);
        }

        @Override
        public void onAdClickthrough(GSAd view) {
            //not used
        }

        @Override
        public void onAdDismissal(GSAd view) {
            // not used
        }

        @Override
        public void onFailedToFetchAd(GSAd view, GSAdErrorCode error) {
            final BraneriaAdaptor adaptor = mAdaptor.get();
            // Once the adaptor has been collected, the failure is dropped without being reported.
            if (adaptor != null) {
                // Determine if interstitial
                final boolean isInterstitial = view instanceof GSFullscreenAd;
                LOG.logInfo(adaptor.mTag, "Failed to recieve BraneRia... Restarting...");
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, isInterstitial, error.name());
            }
        }

        @Override
        public void onFetchedAd(GSAd view) {
            final BraneriaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                final boolean isInterstitial = view instanceof GSFullscreenAd;
                
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, isInterstitial);
                // The check is by identity, so only the fullscreen ad created by the latest
                // precacheInterstitialAd call marks the cache as ready.
                if (view == adaptor.mPrecachedInterstitial) {
                    adaptor.mPrecachedFetched = true;
                }
                
                // Non-precached interstitials are shown as soon as they are fetched
                if ((adaptor.mPrecachedInterstitial == null) && isInterstitial) {
                    ((GSFullscreenAd) view).display();
                }
            }
        }
    }
    
    private final BraneriaConfigurator mConfigurator;

    /**
     * This one listener instance is shared by every lifecycle adaptor this class creates, for
     * banners and interstitials alike.
     */
    private final GSAdListener mListener = new Listener(this);

    /**
     * Set by precacheInterstitialAd and cleared by getNewAd, by showPrecachedInterstitialAd after
     * display and by destroy; while it is non-null, the listener does not auto-display fetched
     * fullscreen ads.
     */
    private GSFullscreenAd mPrecachedInterstitial;
    /**
     * Stays false until the listener sees the fetch of the current precached ad;
     * showPrecachedInterstitialAd requires it.
     */
    private boolean mPrecachedFetched;

    BraneriaAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        mTag = viewId + " BraneRiaAdaptor"; 
        mConfigurator = new BraneriaConfigurator();
    }

    private View wrap(View view) {
        final Context ctxt = getContext();
        final FrameLayout wrapper = new ClickAwareWrapper(ctxt, getAdaptorListener(), getViewId(), NETWORK_NAME);
        // The layout params come from the shared resolver rather than from the ad's own size.
        wrapper.addView(view, getLayoutParamsResolver().resolveParameters());
        return wrapper;
    }

    // PUBLIC METHODS

    @Override
    public View getNewAd() {
        // Cleared first so a fetch started here is never mistaken for a precached interstitial by
        // the listener.
        mPrecachedInterstitial = null;
        final String appId = mConfigurator.getAppId();
        LOG.logInfo(mTag, "appID for BraneRia: {0}", appId);
        String adSize = mConfigurator.getAdSize();
        View ad = null;
        BraneriaLifecycleAdaptor gsLifecycleAdaptor = new BraneriaLifecycleAdaptor(mListener, getViewId());

        // Matching uses case-sensitive equals, so a null size or any unlisted string falls through
        // to the fullscreen branch.
        if (BraneriaConfigurator.AD_SIZE_320_50.equals(adSize)) {
            GSMobileBannerAdView mobileAd = new GSMobileBannerAdView(getContext(), appId);
            mobileAd.addListener(gsLifecycleAdaptor);
            // Each banner view starts loading with refresh(), while the fullscreen ad below uses
            // fetch().
            mobileAd.refresh();
            ad = mobileAd;
        } else if (BraneriaConfigurator.AD_SIZE_300_250.equals(adSize)) {
            GSMediumRectangleAdView mediumAd = new GSMediumRectangleAdView(getContext(), appId);
            mediumAd.addListener(gsLifecycleAdaptor);
            mediumAd.refresh();
            ad = mediumAd;
        } else if (BraneriaConfigurator.AD_SIZE_728_90.equals(adSize)) {
            GSLeaderboardAdView lederboardAd = new GSLeaderboardAdView(getContext(), appId);
            lederboardAd.addListener(gsLifecycleAdaptor);
            lederboardAd.refresh();
            ad = lederboardAd;
        } else {
            GSFullscreenAd fullscreenAd = new GSFullscreenAd(getContext(), appId);
            fullscreenAd.addListener(gsLifecycleAdaptor);
            fullscreenAd.fetch();
            // Only the interstitial lifecycle is set in this branch; ad stays null, so the banner
            // lifecycle below is skipped.
            setInterstitialLifecycle(gsLifecycleAdaptor);
        }

        if (ad != null) {
            setBannerLifecycle(gsLifecycleAdaptor);
            return wrap(ad);
        }
        // Interstitials return no view; their result arrives through the listener and the
        // interstitial lifecycle.
        return null;
    }

    /**
     * Because getNewAd clears mPrecachedInterstitial, calling this also drops any pending
     * precached interstitial.
     */
    @Override
    public View precacheAd() {
        // Banners are precached by simply requesting a new one.
        return getNewAd();
    }

    @Override
    public void precacheInterstitialAd() {
        BraneriaLifecycleAdaptor gsLifecycleAdaptor = new BraneriaLifecycleAdaptor(mListener, getViewId()); 
        final String appId = mConfigurator.getAppId();
        LOG.logInfo(mTag, "pubID for BraneRia: {0}", appId);

        // Reset before the new fetch starts, so a flag left true by an earlier precached ad cannot
        // let this unfetched one be shown.
        mPrecachedFetched = false;
        mPrecachedInterstitial = new GSFullscreenAd(getContext(), appId);
        mPrecachedInterstitial.addListener(gsLifecycleAdaptor);
        mPrecachedInterstitial.fetch();
        setInterstitialLifecycle(gsLifecycleAdaptor);
    }

    @Override
    public void showPrecachedInterstitialAd() {
        final GSFullscreenAd precachedAd = mPrecachedInterstitial;
        // Does nothing when no ad was precached or its fetch has not completed yet.
        if (precachedAd != null && mPrecachedFetched) {
            // didLoad is reported again here because the fetch callback already fired earlier; the
            // field is cleared after display so the same ad is never shown twice.
            getAdaptorListener().didLoad(NETWORK_NAME, true);
            precachedAd.display();
            mPrecachedInterstitial = null;
        }
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public boolean supports(String action) {
        // Claims support for every action without inspecting it.
        return true;
    }

    @Override
    protected void checkParameters(
            Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        mConfigurator.initConfigurator(paramsFromServer);
        
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mConfigurator.isInterstitial() ? 
                IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }
    
    @Override
    public void destroy() {
        super.destroy();
        // Clearing the field means a later showPrecachedInterstitialAd call finds nothing to
        // display, even if mPrecachedFetched is still true.
        mPrecachedInterstitial = null;
    }   
}
