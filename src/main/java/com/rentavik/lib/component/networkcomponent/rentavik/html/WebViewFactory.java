package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.OrmmaView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.rewards.RewardsView;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.UiSafeWebView;
import com.rentavik.lib.util.Utils;

/**
 * Helper class that manages creating of appropriate WebView basing of the
 * received ad type
 *
 */
public class WebViewFactory {
	/**
	 * WebView factory TAG
	 */
	private static final String TAG = WebViewFactory.class.getSimpleName();
	/**
	 * Logger entity
	 */
	private static final LoggerExt LOG = LoggerExt.getInstance();
	/**
	 * Context must not be null
	 */
	private final Context mContext;

	/**
	 * Response data. Cannot be null.
	 */
	private final ResponseBean.ResponseData mRdata;

	/**
	 * Full response. Cannot be null.
	 */
	private final ResponseBean mFullResponse;

	/**
	 * WebView element. Must not be null.
	 */
	private UiSafeWebView mWebView;

	/**
	 * If <code>true</code> creates full-screen WebView if possible
	 */
	private boolean mCreateForFullscreen;

	/**
	 * Factory callback instance which will be notified of the framework events
	 */
	private IFactoryCallback mVisitor;

	/**
	 * Constructor
	 *
	 * @param context
	 *            the context of calling application. Must not be <code>null</code>
	 * @param rData
	 *            the response's data. Must not be <code>null</code>
	 * @param rFullResponse
	 *            the full response. Must not be <code>null</code>
	 */
	public WebViewFactory(Context context, ResponseBean.ResponseData rData, ResponseBean rFullResponse) {
		mContext = context;
		mRdata = rData;
		mFullResponse = rFullResponse;
	}

	/**
	 * Creates underlining WebView implementation.
	 *
	 * @param callback callback instance
	 * @param fullscreenCreative creative needs to be in full screen mode.
	 * @throws NullPointerException if callback is <code>null</code>
	 */
	public void createImplementation(IFactoryCallback callback,
			boolean fullscreenCreative) {
		// Fails fast with NullPointerException before any state changes.
		Utils.checkNotNull(callback, "factory callback must not be null");
		// Must be stored before doCreate, because isRewards reads it to decide on the fullscreen
		// offer types.
		mCreateForFullscreen = fullscreenCreative;
		doCreate(callback);
	}

	/**
	 * Builds the view, notifies the visitor, then applies common settings; the visitor therefore
	 * sees the view before those settings are applied.
	 */
	private void doCreate(IFactoryCallback visitor) {
		// cache visitor first!
		mVisitor = visitor;

		// Order matters: ORMMA is checked first, then MRAID, then rewards, and the default view is
		// the fallback.
		createImplementation();

		// Runs after creation because mWebView is only assigned inside createImplementation.
		setBackgroundColor(mWebView);

		// set to clickable already
		mWebView.setClickable(true);
		// we need to specify this view that this webview must be handled
		// as full-screen if possible.
		mWebView.setInterstitial(mCreateForFullscreen);
		// The view is not a scroll container
		mWebView.setScrollContainer(false);
		// After that we disabling vertical scroll bar
		mWebView.setVerticalScrollBarEnabled(false);
		// After that we disabling horizontal scroll bar
		mWebView.setHorizontalScrollBarEnabled(false);
		// Minimal initial scale
		mWebView.setInitialScale(1);

		// after this - web view settings must be adjusted
		WebSettings webSettings = mWebView.getSettings();

		// Generic setting
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		// Creatives rely on JavaScript, so it stays enabled for every view type.
		webSettings.setJavaScriptEnabled(true);

		// For plugins
		webSettings.setPluginsEnabled(true);

		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		// Overview mode with a wide viewport, together with initial scale 1, fits the page content
		// to the view width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		// The visitor is dropped once creation finishes, so the factory does not hold it after
		// this call.
		mVisitor = null;
	}

	private void createImplementation() {
		if (Utils.isOrmma(mRdata.getAdType())) {
			createOrmma();
		} else if (Utils.isMraid(mRdata.getAdType())) {
			createMraid();
		} else if (isRewards()) {
			createRewards();
		} else {
			createDefault();
		}
	}

	private void createDefault() {
		UiSafeWebView webView = new UiSafeWebView(mContext);

		// notify visitor about the created view
		if (mVisitor != null) {
			mVisitor.defaultViewCreated(webView);
		}
		mWebView = webView;
	}

	private void createMraid() {
		MraidView mraid = new MraidView(mContext);

		Integer skipButtonActivationTime = mRdata.getSkipButtonActivationTime();
		if (skipButtonActivationTime != null) {
			// The server value is in seconds and the view expects milliseconds, e.g. 5 becomes
			// 5000.
			mraid.setCloseButtonShowDelay(skipButtonActivationTime * 1000);
		}

		if (mVisitor != null) {
			mVisitor.mraidViewCreated(mraid);
		}

		mWebView = mraid;
	}

	private void createRewards() {
		mWebView = new RewardsView(mContext);

		if (mVisitor != null) {
			mVisitor.rewardsViewCreated((RewardsView) mWebView);
		}
	}

	private void createOrmma() {
		mWebView = new OrmmaView(mContext);

		if (mVisitor != null) {
			mVisitor.ormmaViewCreated((OrmmaView) mWebView);
		}
	}

	/** Returns whether rewards or not */
	private boolean isRewards() {
		Integer dataType = mRdata.getDataType();
		boolean result = Utils.isRewards(dataType);
		// The second chance to determine the type depending on destination
		// if the creative is created for fullscreen
		if (!result && mCreateForFullscreen) {
			Integer destType = mRdata.getDestType();
			// Constant-first equals keeps a null destination type from throwing and simply gives
			// false.
			result = DestinationType.OfferCustom.getValue().equals(destType)
					|| DestinationType.OfferDownload.getValue().equals(destType)
					|| DestinationType.OfferFlipbook.getValue().equals(destType)
					|| DestinationType.OfferPromotion.getValue().equals(destType)
					|| DestinationType.OfferShare.getValue().equals(destType)
					|| DestinationType.OfferWatch.getValue().equals(destType);
		}
		return result;
	}

	/**
	 * Set background to a web view based on information received from server
	 *
	 * @param view
	 *            web view instance that must have color
	 */
	private void setBackgroundColor(final WebView view) {
		ResponseBean.Color color = mFullResponse.getColor();
		if (color != null) {
			// The colour is applied only when the "bg" entry parses as hex; otherwise the WebView
			// keeps its default background.
			String hexString = color.get("bg");
			Integer bgColor = Utils.getColorFromHex(hexString);
			if (bgColor != null) {
				LOG.logDebug(TAG,
						"Setting {0} background color to a web view",
						hexString);
				view.setBackgroundColor(bgColor);
			}
		}
	}

	/**
	 * Visitor pattern variant to allow interested parties to implement
	 * internals of creating the views. Use {@link #createImplementation}
	 * method to cause visitor callback processing.
	 *
	 */
	interface IFactoryCallback {

		/**
		 * Invoked whenever rewards view has been created
		 *
		 * @param views
		 *            the instance to apply changes to
		 */
		void rewardsViewCreated(RewardsView views);

		/**
		 * Invoked whenever ormma view has been created
		 *
		 * @param views
		 *            the instance to apply changes to
		 */
		void ormmaViewCreated(OrmmaView views);

		/**
		 * Invoked whenever mraid view has been created
		 *
		 * @param views
		 *            the instance to apply changes to
		 */
		void mraidViewCreated(MraidView views);

		/**
		 * Invoked whenever default view has been created
		 *
		 * @param views
		 *            the instance to apply changes to
		 */
		void defaultViewCreated(UiSafeWebView views);
	}

}
