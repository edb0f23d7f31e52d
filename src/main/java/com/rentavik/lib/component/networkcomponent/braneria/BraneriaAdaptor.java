/*
 * Adapts the Braneria SDK to the Rentavik adaptor contract. doGetNewAd builds a banner, medium
 * rectangle or leaderboard view for the configured size and wraps it in a centered layout; for any
 * other size it starts a fullscreen fetch and returns null. One GSListener forwards loads,
 * failures, clicks, dismissals and expand/collapse events to the adaptor listener. For
 * interstitials, precacheInterstitialAd fetches into mPrecachedInterstitial and
 * showPrecachedInterstitialAd displays it later; whether that field is set decides if a fetched
 * fullscreen ad is displayed at once.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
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

/**
 * Adaptor class for Braneria implementation
 */
final class BraneriaAdaptor extends AbstractAdaptor {

	/**
	 * Holds the app id, ad size and interstitial flag parsed by checkParameters, which doGetNewAd
	 * and precacheInterstitialAd read.
	 */
	private final BraneriaConfigurator mConfigurator;
	
	static final String NETWORK_NAME = "braneria";
	
	private final GSAdListener mListener;
	/**
	 * The interstitial awaiting showPrecachedInterstitialAd; while it is non-null, onFetchedAd
	 * does not auto-display fullscreen ads, and mPrecachedFetched turns true once its own fetch
	 * callback arrives.
	 */
	private GSFullscreenAd mPrecachedInterstitial;
	private boolean mPrecachedFetched;
    
    /**
     * The same info object is passed for every fullscreen show and dismissal report.
     */
    static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO = 
        new IRentavikAdaptorListener.FullscreenInfo(NETWORK_NAME, true);
    
	BraneriaAdaptor(Context context, String viewId) {
		super(context, viewId);
		// One listener instance serves every ad this adaptor creates, so callbacks tell fullscreen
		// from banner ads by instanceof.
		mListener = new GSListener(this);
		mTag = viewId + " BraneriaAdaptor";
		mConfigurator = new BraneriaConfigurator();
	}

	protected View doGetNewAd() {
		View result = null;
		// Clearing any pending precache lets onFetchedAd auto-display a fullscreen ad fetched
		// below.
		mPrecachedInterstitial = null;
		String appId = mConfigurator.getAppId();
		LOG.logInfo(mTag, "appID for Braneria: {0}", appId);
		String adSize = mConfigurator.getAdSize();
        if (BraneriaConfigurator.AD_SIZE_320_50.equals(adSize)) {
			GSMobileBannerAdView ad = new GSMobileBannerAdView(getContext(), appId);
			ad.addListener(mListener);
			ad.refresh();
			result = ad;
		} else if (BraneriaConfigurator.AD_SIZE_300_250.equals(adSize)) {
			GSMediumRectangleAdView ad = new GSMediumRectangleAdView(getContext(), appId);
			ad.addListener(mListener);
			ad.refresh();
			result = ad;
		} else if (BraneriaConfigurator.AD_SIZE_728_90.equals(adSize)) {
			GSLeaderboardAdView ad = new GSLeaderboardAdView(getContext(), appId);
			ad.addListener(mListener);
			ad.refresh();
			result = ad;
		} else {
			// A size other than the three banner sizes fetches a fullscreen ad that onFetchedAd
			// displays when it arrives; no view is returned, so result stays null and nothing is
			// wrapped.
			GSFullscreenAd fullscreenAd = new GSFullscreenAd(getContext(), appId);
			fullscreenAd.addListener(mListener);
			fullscreenAd.fetch();
		}
		
		if (result != null) {
			result = wrap(result);
		}
		return result;
	}
	
	private View wrap(View ad) {
		// Sizes the ad from the layout resolver, then centers it in a new RelativeLayout that
		// becomes the returned view.
		ad.setLayoutParams(getLayoutParamsResolver().resolveParameters());
		RelativeLayout container = new RelativeLayout(getContext());
		container.setGravity(Gravity.CENTER);
		container.addView(ad);
		return container;
	}
	
	public View precacheAd() {
		return getNewAd();
	}
	
	public void precacheInterstitialAd() {
		String appId = mConfigurator.getAppId();
		LOG.logInfo(mTag, "pubID for Braneria: {0}", appId);
		// Reset before fetching, so an earlier success cannot let showPrecachedInterstitialAd
		// display this new ad before its own fetch completes.
		mPrecachedFetched = false;
		mPrecachedInterstitial = new GSFullscreenAd(getContext(), appId);
		mPrecachedInterstitial.addListener(mListener);
		mPrecachedInterstitial.fetch();	
	}
	
	/**
	 * Does nothing if no interstitial was precached, its fetch has not succeeded, or it was already
	 * shown. Clearing the field
	 * after display lets a later doGetNewAd fullscreen fetch auto-display again.
	 */
	public void showPrecachedInterstitialAd() {
		if (mPrecachedInterstitial != null && mPrecachedFetched) {
			IRentavikAdaptorListener listener = getAdaptorListener();
			listener.didLoad(NETWORK_NAME, true);
			listener.shownFullscreen(FULLSCREEN_INFO);
			mPrecachedInterstitial.display();
			mPrecachedInterstitial = null;
		}
	}
	
	public String getNetworkName() {
		return NETWORK_NAME;
	}
	
	/**
	 * Accepts every format string, null included.
	 */
	public boolean supports(String adFormat) {
		return true;
	}

	/**
	 * Parses the server parameters first, then pushes the last known location to the SDK; the
	 * order matters because updateLocation reads the parsed useGeoLocation value.
	 */
	protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		mConfigurator.initConfigurator(paramsFromServer);
		mConfigurator.updateLocation(getContext());
	}

	/**
	 * The flag is true for adSize interstitial or an isCodeValueInterstitial of true.
	 */
	public IRentavikAdaptor.RentavikAdType getAdType() {
		return mConfigurator.isInterstitial() ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
	}
	
	@Override
	public void destroy() {
		super.destroy();	
    	// With the pending interstitial dropped, a later showPrecachedInterstitialAd does nothing.
    	mPrecachedInterstitial = null;
	}

    private static class GSListener implements GSAdListener {
    	
		/**
		 * Weak so the listener, registered on every ad, does not keep the adaptor reachable; each
		 * callback does nothing once the adaptor is collected or stopped.
		 */
		private final Reference<BraneriaAdaptor> mAdaptor;
    	
    	GSListener(BraneriaAdaptor ada) {
    		mAdaptor = new WeakReference<BraneriaAdaptor>(ada);
    	}
    	
		public void onAdClickthrough(GSAd ad) {
			BraneriaAdaptor that = mAdaptor.get();
			if (that != null && !that.isStopped()) {
				boolean fullscreen = ad instanceof GSFullscreenAd;
				that.getAdaptorListener().adWasClicked(NETWORK_NAME, fullscreen);
			}
		}

		public void onAdDismissal(GSAd ad) {
			// Only fullscreen dismissals are reported; banner dismissals are ignored.
			if (ad instanceof GSFullscreenAd) {
				BraneriaAdaptor that = mAdaptor.get();
				if (that != null && !that.isStopped()) {
					that.getAdaptorListener().dismissedFullscreen(FULLSCREEN_INFO);
				}
			}
		}
    	
		public void onFailedToFetchAd(GSAd ad, GSAdErrorCode error) {
			BraneriaAdaptor that = mAdaptor.get();
			if (that != null && !that.isStopped()) {
				boolean fullscreen = ad instanceof GSFullscreenAd;
				// The error code's enum constant name becomes the failure reason string.
				String reason = error.name();
				LOG.logInfo(that.mTag, "Failed to receive Braneria ad...", new Object[0]);
				that.getAdaptorListener().failedToLoad(NETWORK_NAME, fullscreen, reason);
			}
		}

		public void onFetchedAd(GSAd ad) {
			BraneriaAdaptor that = mAdaptor.get();
			if (that != null && !that.isStopped()) {
				boolean fullscreen = ad instanceof GSFullscreenAd;
				that.getAdaptorListener().didLoad(NETWORK_NAME, fullscreen);
				// The identity check marks only the precached interstitial as ready, not a
				// fullscreen ad fetched by doGetNewAd.
				if (ad == that.mPrecachedInterstitial) {
					that.mPrecachedFetched = true;
				}
				// Example: after precacheInterstitialAd the field is non-null, so its fetch only
				// sets the flag and waits; after doGetNewAd cleared the field, a fetched
				// fullscreen ad is displayed here at once.
				if (that.mPrecachedInterstitial == null && fullscreen) {
					GSFullscreenAd fullscreenAd = (GSFullscreenAd) ad;
					fullscreenAd.display();
					that.getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
				}
			}
		}

		public void onAdExpansion(GSAd ad) {
			BraneriaAdaptor that = mAdaptor.get();
			if (that != null && !that.isStopped()) {
				// Expansion is reported with true whatever kind of ad expanded.
				that.getAdaptorListener().onExpand(NETWORK_NAME, true);
			}
		}

		public void onAdCollapse(GSAd ad) {
			BraneriaAdaptor that = mAdaptor.get();
			if (that != null && !that.isStopped()) {
				that.getAdaptorListener().onCollapse(NETWORK_NAME);
			}
		}
    }
}
