/*
 * Ad adaptor that shows HTML or script creatives either inline as a WebView banner or through a
 * fullscreen activity. checkParameters has to run first: it decides fullscreen mode, builds the
 * UrlProvider and captures the script content. For banners, getNewAd builds a WebView and loads
 * inline script, a GET of the URL, or a POST. For fullscreen it launches through an
 * ActivtyLauncher that takes this adaptor as its source. The overridden source methods then
 * coordinate the static ScriptFullscreen.sIsShowing flag and the FullscreenParams stored under the
 * URL in RentavikFullscreenConfiguration.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams;
import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.OrmmaView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.rewards.RewardsView;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

class RentavikBaseScriptAdaptor extends AbstractRentavikAdaptor implements WebViewFactory.IViewConfigurator {
	protected final static String NETWORK_NAME = "rentavikScript"; //$NON-NLS-1$
	protected final static LoggerExt LOG = LoggerExt.getInstance();

	/**
	 * Built in checkParameters; its URL keys the stored fullscreen parameters and is handed to the
	 * intent, the click handler and both web clients.
	 */
	UrlProvider        mUrlProvider;
	/**
	 * Inline HTML used when there is no URL; it is nulled in beforeLaunch after
	 * createParametersObject has passed it to the content loader.
	 */
	String             mScriptContent;
	/**
	 * The same response data, kept separately as the POST body so clearing mScriptContent does not
	 * affect it.
	 */
	protected String   mDataToPost;
	/**
	 * Null until createComponent runs for a banner and again after destroy, hence the null checks
	 * in resume and pause.
	 */
	WebViewFactory     mViewHolder;
    boolean            mIsFullscreen; 
    private ActivtyLauncher mActivityLauncher;

	RentavikBaseScriptAdaptor(Context context, String bcId) {
		super(context, bcId);
		mTag = "RentavikScriptAdaptor" + bcId; //$NON-NLS-1$
	}

	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		super.checkParameters(paramsFromServer);

		ResponseBean.ResponseData responseData = getResponseData();

		// Fullscreen mode is settled first, since getNewAd, getAdType and the launch path all
		// branch on mIsFullscreen.
		setFullscreen(responseData);

		mUrlProvider = new UrlProvider(responseData.getUrl());
		mScriptContent = responseData.getData();
		mDataToPost = responseData.getData();

		// With no URL, the script content is the only thing that can be loaded, so it must be
		// present.
		if (mUrlProvider.getUrl() == null) {
			Utils.checkNotNull(mScriptContent, "Script content is null"); // if url is null and script content is null
		}
	}

	private void setFullscreen(ResponseBean.ResponseData responseData) {
        Integer isFullScreen = responseData.getIsInterstital();
        // Fullscreen only when the interstitial flag equals 1; a null or any other value falls
        // back to the offer flag on the full response. Example: interstitial null with offer 1
        // gives fullscreen, while interstitial 0 with offer null gives a banner.
        mIsFullscreen = Integer.valueOf(1).equals(isFullScreen);
        if (!mIsFullscreen) {
            isFullScreen = getFullResponse().getOffer();
            mIsFullscreen = Integer.valueOf(1).equals(isFullScreen);
        }
	}

    @Override
    public ITrackClickResponseHandler getResponseHandler() {
        // A new handler is built on each call, bound to the current state and the shared
        // UrlProvider.
        RentavikScriptTrackClickResponseHandler handler = new RentavikScriptTrackClickResponseHandler(getContext(), getState(), mUrlProvider);
        handler.setAdaptorListener(getAdaptorListener());
        handler.setNetworkName(NETWORK_NAME);
        return handler;
    }

	@Override
	@TargetApi(11)
	public void resume() {
	    // WebView.onResume and onPause exist only from API 11, so on older versions resume and
	    // pause do nothing.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        if (mViewHolder != null) {
	            mViewHolder.getWebView().onResume();
	        }
	    }
	}

	@Override
	@TargetApi(11)
	public void pause() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mViewHolder != null) {
                mViewHolder.getWebView().onPause();
            }
        }
	}

	@Override
	public View getNewAd() {
	    // Fullscreen ads never return a view: the launch happens as a side effect and the caller
	    // gets null.
	    if (mIsFullscreen) {
	        launchActivity();
	        return null;
	    }
		createComponent();

		CreativeDataType currentType = Utils.getDataTypeByCode(getResponseData().getDataType());
		String url = mUrlProvider.getUrl();
		// With no URL, the script is loaded as inline HTML with a null base URL. With a URL, a
		// redirect creative is fetched by GET and any other data type is POSTed with the response
		// data.
		if (url == null) {
			mViewHolder.getWebView().loadDataWithBaseURL(null, mScriptContent, null, "utf-8", null); // load content without url
		} else {
			if (currentType == CreativeDataType.CreativeDataType_redirect) { // get
				getRequest(url);
			} else { // post
				postRequest(url, mDataToPost);
			}
		}
		return mViewHolder.getView();
	}



	private void postRequest(String url, String params) {
		byte[] paramsBytes = null;
		if (params != null) {
			paramsBytes = Utils.getParamsBytes(params);
		}

		// postUrl needs API 5; earlier versions append the data as a query string and issue a GET,
		// so data "a=1" turns into url?a=1.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
			mViewHolder.getWebView().postUrl(url, paramsBytes);
		} else {
			getRequest(url + "?" + params); //$NON-NLS-1$
		}
	}

	private void getRequest(String url) {
		mViewHolder.getWebView().loadUrl(url);
	}
	
	void launchActivity() {
        // Created on first launch and reused afterwards, until destroy clears it.
        if (mActivityLauncher == null) {
            mActivityLauncher = new ActivtyLauncher(this, getContext()).setNetworkName(NETWORK_NAME).setTag(mTag);
        }
        mActivityLauncher.launchActivity();
    }

	@Override
	public View precacheAd() {
		// Precaching a banner builds and loads the WebView at once, returning the same view
		// getNewAd would.
		return getNewAd();
	}

	@Override
	public void precacheInterstitialAd() {
		// Interstitial precache loads nothing; it reports success immediately and leaves all work
		// to showPrecachedInterstitialAd.
		getAdaptorListener().didLoad(NETWORK_NAME, true);
	}

	@Override
	public void showPrecachedInterstitialAd() {
		launchActivity();
	}

	@Override
	public void destroy() {
		super.destroy();
		// The WebView lifecycle is destroyed before the reference is dropped, and clearing the
		// launcher makes a later launch build a fresh one.
		if (mViewHolder != null) {
			mViewHolder.getLifecycle().onDestroy(null);
			mViewHolder = null;
		}
		mActivityLauncher = null;
	}

	@Override
	public IRentavikAdaptor.RentavikAdType getAdType() {
		return mIsFullscreen ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
	}

	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}

	@Override
	public boolean supports(String action) {
		return true;
	}

    private void createComponent() {
        mViewHolder = new WebViewFactory(getContext(), getResponseData(), getFullResponse());

        mViewHolder.createForBanner(this);
        // The banner client gets false for the flag that the fullscreen RedirectClickListener
        // receives as true.
        mViewHolder.getWebView().setWebViewClient(new ScriptBannerWebClient((AbstractAdaptor.AdaptorListenerWrapper) getAdaptorListener(), NETWORK_NAME, false, mUrlProvider));
    }

    @Override
    public void onActivityNotFound(String className) {
        // Clears the showing flag and the stored parameters, so a launch that never happened
        // cannot block later ones.
        ScriptFullscreen.sIsShowing = false;
        RentavikFullscreenConfiguration.removeFullscreenParams(mUrlProvider.getUrl());
    }

    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        intent.putExtra("imlementationIdKey", ScriptFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("url", mUrlProvider.getUrl());
        return intent;
    }

    @Override
    public boolean isAllowedToLaunch() {
        // The static flag set in beforeLaunch blocks further launches until it is cleared, so only
        // one script fullscreen runs at a time.
        return !ScriptFullscreen.sIsShowing;
    }

    @Override
    public void beforeLaunch() {
        ScriptFullscreen.sIsShowing = true;
        // Order matters: the parameters must be built while mScriptContent is still set, because
        // it is nulled right after; the loader keeps its own reference to the string.
        FullscreenParams scriptParams = createParametersObject();
        RentavikFullscreenConfiguration.setFullscreenParams(mUrlProvider.getUrl(), scriptParams);
        mScriptContent = null;
        getAdaptorListener().didLoad(NETWORK_NAME, true);
    }

    protected FullscreenParams createParametersObject() {
        FullscreenParams params = new FullscreenParams();
        FullscreenParams.ScriptsParams scriptsParams = params.getScriptsParams();
        scriptsParams.setFullResponseData(getFullResponse());
        scriptsParams.setResponseData(getResponseData());
        scriptsParams.setContentLoader(new HtmlContentLoader(mScriptContent, mUrlProvider.getUrl()));
        scriptsParams.setInterstitialShowtime(getResponseData().getInterstitialShowtime());

        AbstractAdaptor.AdaptorListenerWrapper adaptorListener = (AbstractAdaptor.AdaptorListenerWrapper) getAdaptorListener();
        // One RedirectClickListener serves as both the rich-media listener and the WebView client,
        // so clicks from either path report to the same adaptor listener.
        RedirectClickListener handler = new RedirectClickListener(adaptorListener, NETWORK_NAME, true, mUrlProvider);
        scriptsParams.setRichMediaListener(handler);
        scriptsParams.setWebViewClient(handler);

        return params;
    }

    /**
     * Overlay, rewards, ORMMA and MRAID containers get no extra setup from this adaptor.
     */
    @Override
    public void configure(OverlayContainer<RewardsView> container) {
    }

    @Override
    public void configure(RewardsView container) {
    }

    @Override
    public void configure(OrmmaView container) {
    }

    @Override
    public void configure(MraidView container) {
    }

    @Override
    public void configureFinally(WebView webView, View container, IActivityLifeCycleAware lifecycle) {
        // The only configuration applied: the WebView takes the layout parameters resolved for
        // this adaptor.
        webView.setLayoutParams(getLayoutParamsResolver().resolveParameters());
    }
}
