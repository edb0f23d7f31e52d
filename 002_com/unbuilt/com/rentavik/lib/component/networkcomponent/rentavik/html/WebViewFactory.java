/*
 * Builds and configures the web view that displays an HTML ad, choosing between ORMMA, MRAID,
 * rewards and plain variants from the response data. The chosen view is handed to the caller's
 * callback while it is being created, before the shared settings are applied: background colour,
 * click and scroll behaviour, JavaScript on, and zoom, password and form saving off. The callback
 * is held only for the duration of createImplementation and cleared afterwards.
 */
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

public class WebViewFactory {
	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final String TAG = WebViewFactory.class.getSimpleName();

	private UiSafeWebView mWebView;

    private final Context mContext;
	private final ResponseBean.ResponseData mRdata;
	private final ResponseBean mFullResponse;
	private boolean mCreateForFullscreen;
	private IFactoryCallback mVisitor;

	public WebViewFactory(Context context, ResponseBean.ResponseData rData, ResponseBean rFullResponse) {
		mContext = context;
		mRdata = rData;
		mFullResponse = rFullResponse;
	}

	/**
	 * Entry point: the callback must not be null, and the fullscreen flag is stored first because
	 * isRewards reads it while the variant is chosen.
	 */
	public void createImplementation(IFactoryCallback callback, boolean fullscreenCreative) {
		Utils.checkNotNull(callback, "factory callback must not be null");
		this.mCreateForFullscreen = fullscreenCreative;
		doCreate(callback);
	}

	private void doCreate(IFactoryCallback visitor) {
		mVisitor = visitor;
		// The callback fires inside this call, so the caller receives the view before the settings
		// below are applied.
		createImplementation();

		setBackgroundColor(mWebView);

        mWebView.setClickable(true);
		mWebView.setInterstitial(mCreateForFullscreen);
		mWebView.setScrollContainer(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);

		// Drops the callback reference once creation is finished, so the factory keeps no link to
		// the caller.
		mVisitor = null;
	}

	private void createImplementation() {
		// Checked in order: an ad type that counts as ORMMA wins over MRAID, and both win over
		// rewards; anything else gets the plain view.
		if (Utils.isOrmma(mRdata.getAdType())) {
			createOrmma();
		} else if(Utils.isMraid(mRdata.getAdType())) {
			createMraid();
		} else if (isRewards()) {
			createRewards();
		} else {
			createDefault();
		}
	}

	private void createDefault(){
		UiSafeWebView rewards = new UiSafeWebView(mContext);
		if(mVisitor != null){
			mVisitor.defaultViewCreated(rewards);
		}
		mWebView = rewards;
	}

	private void createMraid(){
		MraidView mraid = new MraidView(mContext);
		// The delay is optional; for example, a value of 5 is passed on as 5000, and a null value
		// leaves the view's own default.
		Integer skipButtonActivationTime = mRdata.getSkipButtonActivationTime();
		if(skipButtonActivationTime != null) {
			mraid.setCloseButtonShowDelay(skipButtonActivationTime * 1000);
		}

		if(mVisitor != null){
			mVisitor.mraidViewCreated(mraid);
		}
		mWebView = mraid;
	}

	private void createRewards(){
		mWebView = new RewardsView(mContext);
		if(mVisitor != null){
			mVisitor.rewardsViewCreated((RewardsView)mWebView);
		}
	}

	private void createOrmma(){
		mWebView = new OrmmaView(mContext);
		if(mVisitor != null){
			mVisitor.ormmaViewCreated((OrmmaView)mWebView);
		}
	}

	private boolean isRewards(){
		Integer dataType = mRdata.getDataType();
		// For example, a fullscreen creative whose data type is not rewards but whose destination
		// is OfferWatch still gets a rewards view, while the same destination in a banner gets the
		// plain view.
		boolean result = Utils.isRewards(dataType);

		// fullscreen offers are shown in a rewards view as well
		if (!result && mCreateForFullscreen) {
			Integer destType = mRdata.getDestType();
			result = DestinationType.OfferCustom.getValue().equals(destType) ||
						DestinationType.OfferDownload.getValue().equals(destType) ||
						DestinationType.OfferFlipbook.getValue().equals(destType) ||
						DestinationType.OfferPromotion.getValue().equals(destType) ||
						DestinationType.OfferShare.getValue().equals(destType) ||
						DestinationType.OfferWatch.getValue().equals(destType);
		}

		return result;
	}

	private void setBackgroundColor(WebView view) {
		ResponseBean.Color color = mFullResponse.getColor();
		// The colour is applied only when the response carries a colour map and its "bg" entry
		// parses; otherwise the view keeps its default background.
		if (color != null) {
			String hexString = color.get("bg");
			Integer bgColor = Utils.getColorFromHex(hexString);
			if (bgColor != null) {
				LOG.logDebug(TAG, "Setting {0} background color to a web view", hexString);
				view.setBackgroundColor(bgColor);
			}
		}
	}
	/**
	 *	Visitor interface for various creators
	 *
	 */
	interface IFactoryCallback {

		void rewardsViewCreated(RewardsView view);

		void ormmaViewCreated(OrmmaView view);

		void mraidViewCreated(MraidView view);

		void defaultViewCreated(UiSafeWebView view);
	}
}
