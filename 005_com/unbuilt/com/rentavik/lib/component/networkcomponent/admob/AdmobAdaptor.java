/*
 * Adapts AdMob banner and interstitial ads to the AbstractAdaptor contract. A banner is built as
 * an AdView, wrapped in a ClickAwareWrapper and returned at once while it loads. An interstitial
 * returns no view, and its load result decides whether it is shown now or held for a later
 * showPrecachedInterstitialAd call. The prefetch flag in mConfigurator carries that choice from
 * the request to the callback. Callbacks compare the reporting ad with mInterstitialAd to tell
 * interstitial results from banner results. checkParameters must fill the configurator before any
 * request, since ad size, publisher id and the interstitial flag all come from it.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

final class AdmobAdaptor extends AbstractAdaptor implements AdListener {
	private static final String NETWORK_NAME = "admob";
	private final AdmobConfigurator mConfigurator;
	/**
	 * Banner view from the latest banner request, kept so destroy can stop and free it.
	 */
	private AdView mAdView;
	/**
	 * Interstitial now loading. It is cleared after each load result, and the callbacks compare
	 * the reporting ad against it by identity.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Loaded interstitial held back by a prefetch until showPrecachedInterstitialAd is called.
	 */
	private InterstitialAd mCachedInterstitialAd;

	AdmobAdaptor(Context context, String viewId) {
		super(context, viewId);
		mTag = viewId + " AdMobAdaptor";
		mConfigurator = new AdmobConfigurator();
	}	
	@Override
	public void precacheInterstitialAd() {
		// Set before loading so that handleInterstitialSuccess stores the loaded ad instead of
		// showing it.
		mConfigurator.setPrefetchInterstitial(true);
		handleInterstitial();
	}
	
	@Override
	public View getNewAd() {
		// A direct request shows its interstitial on arrival, so any earlier prefetch setting is
		// cleared here.
		mConfigurator.setPrefetchInterstitial(false);
		if (!mConfigurator.isInterstitial())
			return executeRequest();
		else {
			handleInterstitial();
			// Interstitials have no inline view; the outcome comes back through the load callbacks
			// instead.
			return null;
		}
	}
	
	@Override
	public View precacheAd() {
		return executeRequest();
	}
	
	private View executeRequest() {
		// Each call replaces mAdView with a fresh view, and the earlier one is not kept.
		mAdView = createImpl();
		LOG.logInfo(mTag, "pubID for admob: {0}", mConfigurator.getAdPubId());
		final AdMobLifecycleAdaptor bannerLifecycle = new AdMobLifecycleAdaptor(this, getViewId());
		setBannerLifecycle(bannerLifecycle);
		mAdView.setAdListener(bannerLifecycle);
		final AdRequest adRequest = new AdRequest();
		configureAdRequest(adRequest);
		mAdView.loadAd(adRequest);
		return wrapView(mAdView);
	}
	
	private void configureAdRequest(AdRequest adRequest) {
		mConfigurator.configure(adRequest);
	}
	
	private AdView createImpl() {
		// getContext() must be an Activity here, or the cast throws ClassCastException.
		final AdView adView = new AdView((Activity) getContext(), mConfigurator.getAdSize(),
					mConfigurator.getAdPubId());
		adView.setGravity(Gravity.CENTER);
		adView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
		return adView;
	}
	
	/**
	 * Reaches into the AdMob view via reflection to stop its server-driven auto refresh.
	 */
	private static void stopAutoRefresh(Object adV) {
		// Any exception from the lookup or the call is only logged, so refresh stays under server
		// control.
		try {
			final Field stopField = adV.getClass().getDeclaredField("a");
			stopField.setAccessible(true);
			final Method stopMethod = stopField.getType().getDeclaredMethod("a");
			stopMethod.invoke(stopField.get(adV));
		} catch (Exception e) {
			LOG.logWarning("AdmobAdaptor", "Could not disable autorefresh." +
					" Autorefresh will be controlled from Admob server.");
		}
	}
	
	private FrameLayout wrapView(AdView adView) {
		final FrameLayout fl = new ClickAwareWrapper(getContext(), getAdaptorListener(), 
									getViewId(), "admob");
		final FrameLayout.LayoutParams fparams = 
					new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
											LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		fl.addView(adView, fparams);
		return fl;
	}
	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}
	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer)
			throws IllegalArgumentException {
		mConfigurator.initConfigurator(paramsFromServer);
	}	
	@Override
	public boolean supports(String adType) {
		// Any ad type string is accepted.
		return true;
	}
	@Override
	public IRentavikAdaptor.RentavikAdType getAdType() {
		return mConfigurator.isInterstitial()? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE
				: IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
	}
	
	private void handleInterstitial() {	
		mInterstitialAd = new InterstitialAd((Activity) getContext(), mConfigurator.getAdPubId());
		final AdMobLifecycleAdaptor interstitialLifecycle = new AdMobLifecycleAdaptor(this, getViewId());
		setInterstitialLifecycle(interstitialLifecycle);
		mInterstitialAd.setAdListener(interstitialLifecycle);
		final AdRequest adRequest = new AdRequest();
		configureAdRequest(adRequest);
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void showPrecachedInterstitialAd() {
		// Does nothing unless a prefetch has completed. The cached ad is cleared after showing, so
		// each prefetched ad is shown once.
		if (mCachedInterstitialAd != null)
		{
			mCachedInterstitialAd.show();
			mCachedInterstitialAd.stopLoading();
			getAdaptorListener().didLoad(NETWORK_NAME, true);
			mCachedInterstitialAd = null;
		}
	}
	
	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorcode) {
		LOG.logInfo(mTag, "Failed to recieve AdMob... Restarting...");
		if (mConfigurator.isSuppressAdmobAutorefresh())
			stopAutoRefresh(ad);
		// A banner's AdView never equals mInterstitialAd, so banner failures are reported with
		// false.
		final boolean isInterstitial = ad == mInterstitialAd;
		getAdaptorListener().failedToLoad(NETWORK_NAME, isInterstitial,
					errorcode != null? errorcode.toString() : "Loading timeout.");
		// The interstitial is released after any result; the banner view stays, so destroy
		// still reaches it.
		mInterstitialAd = null;
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		LOG.logInfo(mTag, "AdMob ad recieved...");
		// handleInterstitialSuccess reads mInterstitialAd, so it must run before the reference is
		// cleared below.
		final boolean interstitialLoaded = ad == mInterstitialAd;
		if (interstitialLoaded)
			handleInterstitialSuccess();
		if (mConfigurator.isSuppressAdmobAutorefresh())
			stopAutoRefresh(ad);
		getAdaptorListener().didLoad(NETWORK_NAME, interstitialLoaded);
		mInterstitialAd = null;
	}
	
	private void handleInterstitialSuccess() {
		// After getNewAd the flag is false, so the ad is shown now. After precacheInterstitialAd
		// it is true, so the ad is parked in mCachedInterstitialAd.
		if (!mConfigurator.isPrefetchInterstitial())
		{
			mInterstitialAd.show();
			mInterstitialAd.stopLoading();
		}
		else
			mCachedInterstitialAd = mInterstitialAd;
	}
	
	@Override
	public void destroy() {
		// Parent cleanup runs first. Then the interstitial is stopped, the banner is stopped and
		// destroyed, and both references are dropped.
		super.destroy();
		if (mInterstitialAd != null) {
			mInterstitialAd.stopLoading();
			mInterstitialAd = null;
		}
		
		if (mAdView != null) {
			mAdView.stopLoading();
			mAdView.destroy();
			mAdView = null;
		}
	}
}
