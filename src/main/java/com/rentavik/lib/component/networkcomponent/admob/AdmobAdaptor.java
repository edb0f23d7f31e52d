/*
 * Loads AdMob banners and interstitials for one view id and reports their outcome to the adaptor
 * listener. Server parameters go through checkParameters into an AdmobConfigurator, whose
 * interstitial flag decides whether doGetNewAd builds and returns a wrapped banner view or starts
 * an interstitial load and returns null. Each load registers an AdmobListener that holds the
 * adaptor weakly and ignores callbacks once the adaptor is gone or stopped. The listener tells
 * banner and interstitial results apart by comparing the callback's ad with the pending
 * interstitial field. Interstitials are either shown as soon as they load or, after
 * precacheInterstitialAd, kept until showPrecachedInterstitialAd is called.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Adapts the AdMob SDK to the Rentavik adaptor contract, serving either a banner view or an
 * interstitial depending on server configuration.
 */
final class AdmobAdaptor extends AbstractAdaptor {
	private static final String TAG = AdmobAdaptor.class.getSimpleName();

	static final String NETWORK_NAME = "admob";
	/**
	 * One shared instance, built with the network name, is passed to every shown-fullscreen and
	 * dismissed-fullscreen callback.
	 */
	static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO = new IRentavikAdaptorListener.FullscreenInfo(NETWORK_NAME, true);

	/**
	 * Holds the most recent banner view; each executeRequest replaces it, and stop and destroy act
	 * on whichever view it holds at that time.
	 */
	private RentavikAdViewWrapper mAdView;
	/**
	 * Holds the interstitial whose load is pending. Callbacks compare their ad against it by
	 * identity, and it is set to null after each callback that passes the stopped check.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Holds an interstitial that finished loading while prefetching was on; it waits here until
	 * showPrecachedInterstitialAd shows it once.
	 */
	private InterstitialAd mCachedInterstitialAd;
	private final AdmobConfigurator mConfigurator;

	/**
	 * Receives SDK callbacks for both banners and interstitials. The adaptor is held through a
	 * weak reference, so the listener kept by the SDK does not keep the adaptor reachable; every
	 * handler that acts first checks that the adaptor still exists and is not stopped.
	 */
	private static class AdmobListener implements AdListener {
		private final Reference<AdmobAdaptor> mAdaptor;

		AdmobListener(AdmobAdaptor adaptor) {
			mAdaptor = new WeakReference<AdmobAdaptor>(adaptor);
		}

		@Override
		public void onDismissScreen(Ad ad) {
			AdmobAdaptor adaptor;
			if ((adaptor = mAdaptor.get()) != null && !adaptor.isStopped()) {
				adaptor.getAdaptorListener().dismissedFullscreen(FULLSCREEN_INFO);
				// Clearing the interstitial request after a callback means a later callback cannot
				// be mistaken for this interstitial; the banner view stays for stop and destroy.
				adaptor.mInterstitialAd = null;
			}
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			AdmobAdaptor adaptor;
			if ((adaptor = mAdaptor.get()) != null && !adaptor.isStopped()) {
				LOG.logInfo(adaptor.mTag, "Failed to recieve AdMob ad...");
				if (adaptor.mConfigurator.isSuppressAdmobAutorefresh()) {
					stopAutoRefresh(ad);
				}

				// The null check keeps a null ad from matching when no interstitial is pending. A
				// null error is reported with the fixed text "Loading timeout.".
				boolean isInterstitial = (ad != null && ad == adaptor.mInterstitialAd);
				adaptor.getAdaptorListener().failedToLoad(
						NETWORK_NAME, isInterstitial, error != null ? error.toString() : "Loading timeout.");
				adaptor.mInterstitialAd = null;
			}
		}

		@Override
		public void onLeaveApplication(Ad ad) {
		}

		@Override
		public void onPresentScreen(Ad ad) {
			AdmobAdaptor adaptor;
			if ((adaptor = mAdaptor.get()) != null && !adaptor.isStopped()) {
				adaptor.getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
			}
		}

		@Override
		public void onReceiveAd(Ad ad) {
			AdmobAdaptor adaptor;
			if ((adaptor = mAdaptor.get()) != null && !adaptor.isStopped()) {
				LOG.logInfo(adaptor.mTag, "AdMob ad recieved...");

				// Identity comparison against the pending interstitial decides which kind of load
				// is reported; once that field is cleared below, any further callback is treated
				// as a banner.
				boolean isInterstitialAd = (ad == adaptor.mInterstitialAd);
				adaptor.getAdaptorListener().didLoad(NETWORK_NAME, isInterstitialAd);
				// handleInterstitialSuccess reads mInterstitialAd, so it has to run before that
				// field is cleared below.
				if (isInterstitialAd) {
					adaptor.handleInterstitialSuccess();
				}

				if (adaptor.mConfigurator.isSuppressAdmobAutorefresh()) {
					stopAutoRefresh(ad);
				}
				adaptor.mInterstitialAd = null;
			}
		}
	}

	/**
	 * AdView subclass whose input handlers catch any exception thrown by the SDK view, log its
	 * stack trace and return true. The event then counts as handled instead of the exception
	 * leaving the dispatch.
	 */
	private static class RentavikAdViewWrapper extends AdView {
		private static final String TAG = RentavikAdViewWrapper.class.getSimpleName();

		public RentavikAdViewWrapper(Activity activity, AdSize adSize, String adUnitId) {
			super(activity, adSize, adUnitId);
		}

		@Override
		public boolean onTrackballEvent(MotionEvent event) {
			try {
				return super.onTrackballEvent(event);
			} catch (Exception e) {
				LOG.logWarning(TAG, Log.getStackTraceString(e));
				return true;
			}
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				LOG.logWarning(TAG, Log.getStackTraceString(e));
				return true;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			try {
				return super.onTouchEvent(event);
			} catch (Exception e) {
				LOG.logWarning(TAG, Log.getStackTraceString(e));
				return true;
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			try {
				return super.onKeyDown(keyCode, event);
			} catch (Exception e) {
				LOG.logWarning(TAG, Log.getStackTraceString(e));
				return true;
			}
		}

		@Override
		public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
			try {
				return super.onKeyMultiple(keyCode, repeatCount, event);
			} catch (Exception e) {
				LOG.logWarning(TAG, Log.getStackTraceString(e));
				return true;
			}
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			try {
				return super.onKeyPreIme(keyCode, event);
			} catch (Exception e) {
				LOG.logWarning(TAG, Log.getStackTraceString(e));
				return true;
			}
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			try {
				return super.onKeyUp(keyCode, event);
			} catch (Exception e) {
				LOG.logWarning(TAG, Log.getStackTraceString(e));
				return true;
			}
		}

		@Override
		public boolean onKeyShortcut(int keyCode, KeyEvent event) {
			try {
				return super.onKeyShortcut(keyCode, event);
			} catch (Exception e) {
				LOG.logWarning(TAG, Log.getStackTraceString(e));
				return true;
			}
		}
	}

	/**
	 * mTag puts the view id before the class name; a view id of "top" gives "top AdmobAdaptor", so
	 * log lines from several adaptors can be told apart.
	 */
	AdmobAdaptor(Context context, String viewId) {
		super(context, viewId);
		mTag = viewId + " " + TAG;
		mConfigurator = new AdmobConfigurator();
	}

	/**
	 * Prefetch is turned on before the load, so handleInterstitialSuccess keeps the loaded
	 * interstitial in mCachedInterstitialAd instead of showing it.
	 */
	public void precacheInterstitialAd() {
		mConfigurator.setPrefetchInterstitial(true);
		handleInterstitial();
	}

	@Override
	protected View doGetNewAd() {
		// Prefetch is turned off first, so an interstitial started here is shown as soon as it
		// loads. The banner path returns the wrapped view to embed; the interstitial path returns
		// null because there is no view to place.
		mConfigurator.setPrefetchInterstitial(false);
		if (!mConfigurator.isInterstitial()) {
			return executeRequest();
		} else {
			handleInterstitial();
			return null;
		}
	}

	@Override
	public View precacheAd() {
		// Takes the banner path whatever the interstitial flag says.
		return executeRequest();
	}

	private View executeRequest() {
		mAdView = createImpl();
		LOG.logInfo(mTag, "pubID for admob: {0}", mConfigurator.getAdPubId());
		// The listener is set before loadAd, so callbacks from this load reach it; the request
		// carries whatever targeting the configurator holds at this moment.
		mAdView.setAdListener(new AdmobListener(this));
		AdRequest adRequest = new AdRequest();
		configureAdRequest(adRequest);
		mAdView.loadAd(adRequest);

		return wrapView(mAdView);
	}

	private void configureAdRequest(AdRequest adRequest) {
		mConfigurator.configure(adRequest);
	}

	private RentavikAdViewWrapper createImpl() {
		// getContext() must be an Activity, because the cast throws ClassCastException otherwise.
		// The size and ad unit id come from the parameters read last.
		RentavikAdViewWrapper adImpl = new RentavikAdViewWrapper((Activity) getContext(), mConfigurator.getAdSize(), mConfigurator.getAdPubId());
		adImpl.setGravity(Gravity.CENTER);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adImpl.setLayoutParams(lp);
		return adImpl;
	}

	/**
	 * Calls the AdMob SDK's internal refresh stopper through reflection; the SDK exposes no public API for it.
	 */
	private static void stopAutoRefresh(Object ad) {
		// Any exception is caught and only logged, including a missing field or method, a null ad
		// or an ad of another class, so the calling callback carries on.
		try {
			Field refreshField = ad.getClass().getDeclaredField("a");
			refreshField.setAccessible(true);
			Method stopMethod = refreshField.getType().getDeclaredMethod("a");
			stopMethod.invoke(refreshField.get(ad));
		} catch (Exception e) {
			LOG.logWarning(TAG, "Could not disable autorefresh. Autorefresh will be controlled from Admob server.");
		}
	}

	private FrameLayout wrapView(AdView adImpl) {
		// The banner is centred inside a ClickAwareWrapper built with the adaptor listener, view
		// id and network name; the wrapper is what callers embed.
		FrameLayout fl = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		fl.addView(adImpl, lp);
		return fl;
	}

	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}

	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		// All server parameters are handed to the configurator, whose state later shapes every
		// request and the reported ad type.
		mConfigurator.initConfigurator(paramsFromServer);
	}

	@Override
	public boolean supports(String action) {
		// Reports support for any action string.
		return true;
	}

	@Override
	public IRentavikAdaptor.RentavikAdType getAdType() {
		// Reads the configurator's interstitial flag, so the answer reflects the parameters read
		// last.
		return mConfigurator.isInterstitial() ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
	}

	private void handleInterstitial() {
		// Replaces any pending interstitial with a new one that has its own listener; only this
		// newest one counts as the pending interstitial in callbacks.
		mInterstitialAd = new InterstitialAd((Activity) getContext(), mConfigurator.getAdPubId());
		mInterstitialAd.setAdListener(new AdmobListener(this));
		AdRequest adRequest = new AdRequest();
		configureAdRequest(adRequest);
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void showPrecachedInterstitialAd() {
		// Does nothing when no interstitial is cached. At show time didLoad is reported again with
		// the interstitial flag set, and the cache is cleared so a second call shows nothing.
		if(mCachedInterstitialAd != null) {
			mCachedInterstitialAd.show();
			IRentavikAdaptorListener adaptorListener = getAdaptorListener();
			adaptorListener.didLoad(NETWORK_NAME, true);
			mCachedInterstitialAd = null;
		}
	}

	private void handleInterstitialSuccess() {
		// Without prefetch the interstitial is shown and its loading is stopped right away; with
		// prefetch it is only kept for later showing.
		if(!mConfigurator.isPrefetchInterstitial()) {
			mInterstitialAd.show();
			mInterstitialAd.stopLoading();
		} else {
			mCachedInterstitialAd = mInterstitialAd;
		}
	}

	@Override
	public void stop() {
		// The base stop runs first; then any pending interstitial and the current banner stop
		// loading.
		super.stop();

		if (mInterstitialAd != null) {
			mInterstitialAd.stopLoading();
		}
		if (mAdView != null) {
			mAdView.stopLoading();
		}
	}

	@Override
	public void destroy() {
		// Only the banner is destroyed and released; the interstitial fields are left as they are.
		super.destroy();

		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
	}
}
