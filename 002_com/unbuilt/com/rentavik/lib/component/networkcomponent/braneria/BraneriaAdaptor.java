/*
 * Connects Braneria SDK ads to the library's adaptor interface. doGetNewAd reads the app id and ad
 * size from BraneriaConfigurator, whose values are set in checkParameters. It then builds a banner
 * view of the matching size, or starts fetching a fullscreen ad. SDK events pass through a
 * BraneriaLifecycleAdaptor to the inner Listener, which reports them to the adaptor listener.
 * mPrecachedInterstitial and mPrecachedFetched are shared between the precache calls and
 * Listener.onFetchedAd. They decide whether a fetched fullscreen ad is shown at once or held until
 * showPrecachedInterstitialAd.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;
import com.braneria.sdk.GSAd;
import com.braneria.sdk.GSAdErrorCode;
import com.braneria.sdk.GSAdListener;
import com.braneria.sdk.GSFullscreenAd;
import com.braneria.sdk.GSLeaderboardAdView;
import com.braneria.sdk.GSMediumRectangleAdView;
import com.braneria.sdk.GSMobileBannerAdView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;

final class BraneriaAdaptor extends AbstractAdaptor {

    static final String NETWORK_NAME = "braneria";
    static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO = new IRentavikAdaptorListener.FullscreenInfo(NETWORK_NAME);

    /**
     * Receives SDK events and turns them into adaptor-listener calls, using an instanceof
     * GSFullscreenAd check to tell interstitial events from banner events.
     */
    private static class Listener implements GSAdListener {

        private final Reference<BraneriaAdaptor> mAdaptor;

        Listener(BraneriaAdaptor adaptor) {
            // Held weakly so the SDK's listener chain does not keep the adaptor alive; once it is
            // collected, every callback here does nothing.
            mAdaptor = new WeakReference<BraneriaAdaptor>(adaptor);
        }

        @Override
        public void onAdClickthrough(GSAd view) {
            BraneriaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                boolean isInterstitial = view instanceof GSFullscreenAd;
                
                adaptor.getAdaptorListener().adWasClicked(NETWORK_NAME, isInterstitial);
            }
        }

        @Override
        public void onAdDismissal(GSAd view) {
            // Only fullscreen dismissals are reported; dismissing a banner produces no call.
            if (view instanceof GSFullscreenAd) {
                BraneriaAdaptor adaptor = mAdaptor.get();
                if (adaptor != null) {
                    adaptor.getAdaptorListener().dismissedFullscreen(FULLSCREEN_INFO);
                }
            }
        }

        @Override
        public void onFailedToFetchAd(GSAd view, GSAdErrorCode error) {
            BraneriaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                boolean isInterstitial = view instanceof GSFullscreenAd;
                
                LOG.logInfo(adaptor.mTag, "Failed to recieve BraneRia... Restarting...");
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, isInterstitial, error.name());
            }
        }

        @Override
        public void onFetchedAd(GSAd view) {
            BraneriaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                boolean isInterstitial = view instanceof GSFullscreenAd;
                
                adaptor.getAdaptorListener().didLoad("braneria", isInterstitial);
                // Marks the precached ad as ready, which is the condition
                // showPrecachedInterstitialAd waits for.
                if (view == adaptor.mPrecachedInterstitial) {
                    adaptor.mPrecachedFetched = true;
                }
                
                // A null precached field means the interstitial came from doGetNewAd, so it is
                // displayed as soon as it arrives; a precached interstitial waits for
                // showPrecachedInterstitialAd instead.
                if (adaptor.mPrecachedInterstitial == null) {
                    if (isInterstitial) {
                        ((GSFullscreenAd) view).display();
                        
                        adaptor.getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
                    }
                }
            }
        }

        @Override
        public void onAdExpansion(GSAd view) {
            BraneriaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                // Always passes true, whatever the kind of ad that expanded.
                adaptor.getAdaptorListener().onExpand(NETWORK_NAME, true);
            }
        }

        @Override
        public void onAdCollapse(GSAd view) {
            BraneriaAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().onCollapse(NETWORK_NAME);
            }
        }
        
    }

    private final GSAdListener mListener = new Listener(this);

    private final BraneriaConfigurator mConfigurator;
    private GSFullscreenAd mPrecachedInterstitial;
    private boolean mPrecachedFetched;

    /**
     * Used only to report shownFullscreen some time after a precached interstitial is displayed.
     */
    private DelayedCallbackExecutor mExecutor = new DelayedCallbackExecutor(1000);

    BraneriaAdaptor(Context context, String viewId) {
        super(context, viewId);
        mTag = viewId + " BraneriaAdaptor";
        mConfigurator = new BraneriaConfigurator();
    }

    /**
     * Applies the resolved layout parameters to the ad view and centres it inside a new
     * RelativeLayout, which is what callers receive.
     */
    private View wrap(View view) {
        view.setLayoutParams(getLayoutParamsResolver().resolveParameters());
        RelativeLayout wrapper = new RelativeLayout(getContext());
        wrapper.setGravity(Gravity.CENTER);
        wrapper.addView(view);
        return wrapper;
    }

    @Override
    protected View doGetNewAd() {
        // Cleared so a fullscreen ad fetched below is auto-displayed by onFetchedAd rather than
        // waiting as a precached one.
        mPrecachedInterstitial = null;
        String appId = mConfigurator.getAppId();

        LOG.logInfo(mTag, "appID for BraneRia: {0}", appId);
        String adSize = mConfigurator.getAdSize();
        BraneriaLifecycleAdaptor gsLifecycleAdaptor = new BraneriaLifecycleAdaptor(
                mListener, getViewId());
        GSAd ad = null;

        // The final else covers "interstitial", because the configurator rejects every size other
        // than the four constants.
        if (BraneriaConfigurator.AD_SIZE_320_50.equals(adSize)) {
            GSMobileBannerAdView mobileAd = new GSMobileBannerAdView(getContext(), appId);
            mobileAd.addListener(gsLifecycleAdaptor);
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
            // The fullscreen path leaves ad null, so the method returns null and no view; the ad
            // is displayed later from onFetchedAd.
            setInterstitialLifecycle(gsLifecycleAdaptor);
        }
        
        if (ad != null) {
            setBannerLifecycle(gsLifecycleAdaptor);
            // The three banner classes are cast to View here, so they must be Android views for
            // wrap to work.
            return wrap((View)ad);
        } 
        return null;
    }

    @Override
    public View precacheAd() {
        return getNewAd();
    }

    @Override
    public void precacheInterstitialAd() {
    	BraneriaLifecycleAdaptor gsLifecycleAdaptor = new BraneriaLifecycleAdaptor(
                mListener, getViewId());
        String appId = mConfigurator.getAppId();
        LOG.logInfo(mTag, "pubID for BraneRia: {0}", appId);
        // Reset before the new fetch so a true left over from an earlier precache cannot let an
        // unfetched ad be shown.
        mPrecachedFetched = false;
        mPrecachedInterstitial = new GSFullscreenAd(getContext(), appId);
        mPrecachedInterstitial.addListener(gsLifecycleAdaptor);
        mPrecachedInterstitial.fetch();
        setInterstitialLifecycle(gsLifecycleAdaptor);
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // Does nothing until onFetchedAd has seen this exact ad; a call that comes too early is
        // not remembered.
        if (mPrecachedInterstitial != null && mPrecachedFetched) {
            final IRentavikAdaptorListener adaptorListener = getAdaptorListener();
            adaptorListener.didLoad("braneria", true);
            mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					adaptorListener.shownFullscreen(FULLSCREEN_INFO);
				}
			});
            mPrecachedInterstitial.display();
            // Cleared after display so a second call shows nothing, and so later fetches from
            // doGetNewAd are auto-displayed again.
            mPrecachedInterstitial = null;
        }
    }

    public String getNetworkName() {
        return "braneria";
    }

    public boolean supports(String action) {
        return true;
    }

    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        mConfigurator.initConfigurator(paramsFromServer);
    }

    /**
     * The ad type follows the configured size: "interstitial" gives INTERSTITIAL_AD_TYPE, and any
     * banner size gives BANNER_AD_TYPE.
     */
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mConfigurator.isInterstitial()? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public void destroy() {
        super.destroy();
        mPrecachedInterstitial = null;
    }

}
