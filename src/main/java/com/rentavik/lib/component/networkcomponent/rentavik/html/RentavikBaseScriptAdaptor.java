/*
 * Ad adaptor for script (HTML) creatives, shown either as a banner or as a fullscreen overlay.
 * checkParameters reads the response to decide fullscreen mode, the URL and the script body;
 * doGetNewAd relies on those fields, builds the view through WebViewFactory with this adaptor as
 * callback, then loads inline script, a GET redirect or a POST. For fullscreen ads, the first
 * page-finished event creates the overlay and either shows it or, when precaching, only reports
 * the load. mFullscreen is shared state that selects which of two view fields getWebView and
 * setWebView use, and closing the overlay resets it to banner mode.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.OrmmaView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.rewards.RewardsView;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.UiSafeWebView;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Class for script ads
 *
 */
class RentavikBaseScriptAdaptor extends AbstractRentavikAdaptor
									implements WebViewFactory.IFactoryCallback, OverlayContainer.IOverlayListener {
    protected static final LoggerExt LOG = LoggerExt.getInstance();

	protected static final String NETWORK_NAME = "rentavikScript";

	/**
	 * Passed to both shownFullscreen and dismissedFullscreen so the listener sees the same
	 * descriptor for show and dismiss.
	 */
	static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO = new IRentavikAdaptorListener.FullscreenInfo(NETWORK_NAME, false);

	protected UrlProvider mUrlProvider;
	protected String mDataToPost;
	/**
	 * Selects which view field getWebView and setWebView use; it is set from the response and
	 * cleared when the overlay closes.
	 */
	private boolean mFullscreen;
	private boolean mPrecacheInterstitialRequest;
	private UiSafeWebView mBannerView;
	@Deprecated
	private UiSafeWebView mInterstitialView;

	private ScriptInterstitialOverlay<?> mScriptFullscreen;

	/**
	 * Set by onShowOverlay and cleared by the next pause call, so exactly one pause is skipped.
	 */
	private boolean mSkipPause;

	/**
	 * Set by stop and cleared by doGetNewAd; while it is true, a finished page does not create or
	 * show the overlay.
	 */
	boolean mCancelShow;

	// script loaded from server
	protected String mScriptContent;

	/**
	 * basic constructor
	 * @param context
	 * @param viewId
	 */
	RentavikBaseScriptAdaptor(Context context, String viewId) {
		super(context, viewId);
		mTag = "RentavikScriptAdaptor" + viewId;
	}

	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		super.checkParameters(paramsFromServer);

		ResponseBean.ResponseData responseData = getResponseData();
		setFullscreen(responseData);
		mUrlProvider = new UrlProvider(responseData.getUrl());

		// Both fields hold the same response data: it is loaded inline as the page when there is
		// no URL, and otherwise sent as the POST body.
		mScriptContent = responseData.getData();
		mDataToPost = responseData.getData();

		// Precondition: either a URL or script content must be present; when a URL exists, null
		// data is allowed and results in a POST with no body.
		if (mUrlProvider.getUrl() == null) {
			Utils.checkNotNull(mScriptContent, "Script content is null");
		}
	}

	/**
	 * Utility method detect full screen script ads
	 * @param responseData
	 */
	private void setFullscreen(ResponseBean.ResponseData responseData) {
		Integer isFullScreen = responseData.getIsInterstital();
		// Integer.valueOf(1).equals avoids unboxing a null field; for example, isInterstitial null
		// or 0 with offer 1 still yields fullscreen.
		mFullscreen = Integer.valueOf(1).equals(isFullScreen);
		if (!mFullscreen) {
			// check if Offer=1 if yes - we need to open interstitial view
			isFullScreen = getFullResponse().getOffer();
			mFullscreen = Integer.valueOf(1).equals(isFullScreen);
		}
	}

	@Override
	public ITrackClickResponseHandler getResponseHandler() {
		return new ScriptClickResponseHandler(getContext(), getState(),
				mUrlProvider);
	}

	@Override
	@TargetApi(11)
	public void resume() {
		UiSafeWebView webView = getWebView();
		if (webView != null) {
			// The context is cast to Activity here, so this adaptor expects to be created with an
			// Activity context.
			webView.onResume((Activity)getContext());
		}
	}

	@Override
	@TargetApi(11)
	public void pause() {
		UiSafeWebView webView = getWebView();
		// a single pause is skipped after an overlay has been shown
		if (!mSkipPause && webView != null) {
			webView.onPause((Activity)getContext());
		}
		// Reset on every call, including the skipped one, so later pauses work normally.
		mSkipPause = false;
	}

	@Override
	protected View doGetNewAd() {
		// Clears flags left over from a previous ad before building a new view.
		mCancelShow = false;
		mPrecacheInterstitialRequest = false;

		createComponent();
		CreativeDataType currentType = Utils.getDataTypeByCode(getResponseData().getDataType());
		String url = mUrlProvider.getUrl();

		if (url == null) {
			// With no base URL and no MIME type, the script is rendered as inline HTML in UTF-8.
			getWebView().loadDataWithBaseURL(null, mScriptContent, null, "utf-8", null);
			// delete script-data to release memory
			mScriptContent = null;
		} else if (currentType == CreativeDataType.CreativeDataType_redirect) {
			// Redirect creatives are fetched with GET; every other URL-based creative is POSTed
			// with the response data.
			getRequest(url);
		} else {
			postRequest(url, mDataToPost);
		}
		if (mFullscreen) {
			// return null to skip showing banner
			return null;
		} else {
			return getWebView();
		}
	}

	protected void postRequest(String url, String params) {
		byte[] paramsBytes = null;
		if (params != null) {
			// A null parameter string becomes a null POST body.
			paramsBytes = Utils.getParamsBytes(params);
		}
		getWebView().postUrl(url, paramsBytes);
	}

	private void getRequest(String url) {
		getWebView().loadUrl(url);
	}

	@Override
	public View precacheAd() {
		return getNewAd();
	}

	@Override
	public void precacheInterstitialAd() {
		precacheAd();
		// The flag is set after the precache call, so a reset made while building the ad cannot
		// clear it before the page finishes and onInterstitialHtmlLoaded reads it.
		mPrecacheInterstitialRequest = true;
	}

	@Override
	public void showPrecachedInterstitialAd() {
		// Does nothing until the page has finished loading and the overlay exists.
		if (mScriptFullscreen != null) {
			mScriptFullscreen.showOverlayed();
		}
	}

	/**
	 * destroy webView
	 */
	@Override
	public void destroy() {
		super.destroy();

		WebView view = getWebView();

		// Only views that implement IActivityLifeCycleAware are destroyed and cleared; the
		// instanceof check is already false for null.
		if (view != null && view instanceof IActivityLifeCycleAware) {
			((IActivityLifeCycleAware)view).onDestroy(null);
			setWebView(null);
		}
	}

	@Override
	public IRentavikAdaptor.RentavikAdType getAdType() {
		return mFullscreen ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
	}

	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}

	/**
	 * implementation accept any custom params
	 */
	@Override
	public boolean supports(String action) {
		return true;
	}

	/**
	 *
	 * @see com.rentavik.lib.component.IRentavikAdaptor#stop()
	 */
	@Override
	public void stop() {
		super.stop();
		// A page that finishes loading after stop will no longer open the overlay.
		mCancelShow = true;
	}

	/**
	 * creating web holder view implementation by the factory
	 */
	private void createComponent() {
		final WebViewFactory mViewHolder = new WebViewFactory(getContext(),
				getResponseData(),
				getFullResponse());
		// The factory calls back into this adaptor during this call, storing the view through
		// setWebView, so getWebView is non-null below.
		mViewHolder.createImplementation(this, mFullscreen);

		if (!mFullscreen) {
			getWebView().setWebViewClient(new ScriptBannerWebClient(
					(AbstractAdaptor.AdaptorListenerWrapper) getAdaptorListener(),
					NETWORK_NAME, mFullscreen, mUrlProvider));
		} else {
			// In fullscreen mode the redirect click client is wrapped so that a finished page also
			// triggers overlay creation.
			RedirectClickListener client =
				new RedirectClickListener(
					(AbstractAdaptor.AdaptorListenerWrapper) getAdaptorListener(),
					NETWORK_NAME, true, mUrlProvider);
			getWebView().setWebViewClient(new InterstitialLoadedWebViewClient(client));
		}

	}

	protected void onInterstitialHtmlLoaded() {
		// The previous overlay is kept so the code can check whether it is still on screen.
		ScriptInterstitialOverlay<?> fs = mScriptFullscreen;
		mScriptFullscreen = createFullscreenOverlay();
		mScriptFullscreen.setOverlayListener(this);
		mScriptFullscreen.setInterstitialShowtime(getResponseData().getInterstitialShowtime());

		if (!mPrecacheInterstitialRequest) {
			if (fs != null && fs.isShowing()) {
				// If another interstitial is visible, the load is reported as failed instead of
				// showing a second overlay on top of it.
				getAdaptorListener().failedToLoad(NETWORK_NAME, mFullscreen, "An interstitial is already showing");
			} else {
				mScriptFullscreen.showOverlayed();
			}
		} else {
			// When precaching, only the load is reported; showing waits for
			// showPrecachedInterstitialAd.
			getAdaptorListener().didLoad(NETWORK_NAME, true);
		}
	}

	protected ScriptInterstitialOverlay<?> createFullscreenOverlay() {
		// Created while mFullscreen is true, so it wraps the interstitial view.
		return new ScriptInterstitialOverlay<UiSafeWebView>(getWebView());
	}

	protected class InterstitialLoadedWebViewClient extends WebViewClientWrapper {
		/**
		 * Each createComponent call builds a new client, so this guard limits overlay creation to
		 * one per ad, even if onPageFinished runs several times.
		 */
		private boolean mFired; // shouldn't be invoked twice
		InterstitialLoadedWebViewClient () {
			super(null);
		}
		InterstitialLoadedWebViewClient(WebViewClient origClient) {
			super(origClient);
		}
		/**
		 * Notify the host application that a page has finished loading. This method
		 * is called only for main frame. When onPageFinished() is called, the
		 * rendering picture may not be updated yet.
		 *
		 * @param view
		 *            The webview initiating the callback.
		 * @param url
		 *            The url of the page.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (!isDestroyed() && !mCancelShow && !mFired) {
				onInterstitialHtmlLoaded();
				mFired = true;
			}
		}
	}


	/**
	 * applies layout parameters to the view and stores it as the current web view
	 */
	private void configureCommon(UiSafeWebView view) {

		// The view is stored in the field chosen by the current mFullscreen value.
		view.setLayoutParams(getLayoutParamsResolver().resolveParameters());
		setWebView(view);
	}

	@Override
	public void rewardsViewCreated(RewardsView view) {
		configureCommon(view);
	}

	@Override
	public void ormmaViewCreated(OrmmaView view) {
		configureCommon(view);
	}

	@Override
	public void mraidViewCreated(MraidView view) {
		configureCommon(view);
	}

	@Override
	public void defaultViewCreated(UiSafeWebView view) {
		configureCommon(view);
		// Plain views get the redirect click client here; createComponent then sets its own client
		// on the same view.
		getWebView().setWebViewClient(
				new RedirectClickListener(
					(AbstractAdaptor.AdaptorListenerWrapper) getAdaptorListener(),
					NETWORK_NAME, true, mUrlProvider));
	}

	protected UiSafeWebView getWebView() {
		// Returns null for the current mode until the factory has created a view, and again after
		// destroy or close.
		return mFullscreen ? mInterstitialView : mBannerView;
	}

	protected void setWebView(UiSafeWebView uiSafeWebView) {
		if (mFullscreen) {
			mInterstitialView = uiSafeWebView;
		} else {
			mBannerView = uiSafeWebView;
		}
	}

	public boolean isFullscreen() {
		return mFullscreen;
	}

	/**
	 * Set mFullscreen
	 *
	 */
	protected void setFullscreen(boolean fullscreen) {
		this.mFullscreen = fullscreen;
	}

	/**
	 * On the show action, pause mBannerView and notify the listener
	 *
	 * @see com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer.IOverlayListener#onShowOverlay()
	 */
	@Override
	public void onShowOverlay() {
		setHardwareAcceleration(getWebView());

		if (mBannerView != null) {
			// The banner is paused while the overlay covers it and resumed in onCloseOverlay.
			mBannerView.onPause(null);
		}

		// skip the next pause call
		mSkipPause = true;

		IRentavikAdaptorListener adaptorListener = getAdaptorListener();
		adaptorListener.didLoad(NETWORK_NAME, true);
		adaptorListener.shownFullscreen(FULLSCREEN_INFO);
	}

	/**
	 * On the close action, set the interstitial state to null
	 *
	 * @see com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer.IOverlayListener#onCloseOverlay()
	 */
	@Override
	public void onCloseOverlay() {

		getAdaptorListener().dismissedFullscreen(FULLSCREEN_INFO);

		// always destroy interstitials on close
		mInterstitialView.onDestroy((Activity) getContext());
		mInterstitialView = null;
		// Clearing the flag switches getWebView back to the banner view, so later pause, resume
		// and destroy calls act on the banner.
		mFullscreen = false;
		if (mBannerView != null) {
			mBannerView.onResume(null);
		}
	}

	public boolean isPrecacheInterstitialRequest() {
		return mPrecacheInterstitialRequest;
	}

	public void setPrecacheInterstitialRequest(
			boolean precacheInterstitialRequest) {
		this.mPrecacheInterstitialRequest = precacheInterstitialRequest;
	}

}
