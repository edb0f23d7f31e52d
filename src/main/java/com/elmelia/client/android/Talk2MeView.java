/*
 * Hosts a web view that shows the current ad's talk2me page and receives its page, scheme,
 * JavaScript-bridge and key events. The constructor takes the ad from the session, loads its
 * talk2MeUrl and pings the ad's tvi trackers. The talk2MeUrl page acts as home: controls are
 * hidden there and shown on every other page, and the back key finishes the activity from home,
 * returns home from the canvas page, and otherwise steps back in history. Some bare scheme URLs
 * bring the view back home, and "replay:" also notifies the session.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

final class Talk2MeView implements JsBridgeListener, TalkWebViewListener, Talk2MeSessionListener {
	private Activity activity;
	private TalkWebView webView;
	/**
	 * Taken once in the constructor; navigation checks compare against this snapshot, while
	 * showStartPage reads the session again.
	 */
	private PlistAdParser.AdInfo settings;
	private Talk2MeSession talkToMe;

	Talk2MeView(Activity actvity, Talk2MeSession ma) {
		ElmeliaUtils.ElmeliaLogger.debug(this, "TALK2ME VIEW CONSTRUCTOR");
		activity = actvity;
		talkToMe = ma;

		webView = new TalkWebView(activity);

		webView.setListener(this);

		JsBridge bridge = new JsBridge(this);
		// Exposes the bridge to page JavaScript under the name "Elmelia"; its callbacks come back
		// to this object.
		webView.addJsInterface(bridge, "Elmelia");
		 webView.setId(65537);

		settings = talkToMe.getCurrentAd();

		String talk2MeUrl = settings.talk2MeUrl;
		// Without a URL nothing is loaded and no trackers are pinged.
		if (talk2MeUrl != null) {
			webView.loadUrl(talk2MeUrl);
			sendTrackingUrls(settings, ElmeliaUtils.MeasureEvent.tvi);
		}

	}

	final View getView() {
		return webView;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, even when no branch below applies; every other key
		// returns false and is passed on.
		boolean isSupressed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			/* Go back in history */
			String currentWebUrl = webView.getWebView().getUrl();
			if (currentWebUrl == null) {
				activity.finish();
			} else if (currentWebUrl.equals(settings.talk2MeUrl)) {
				activity.finish();
			} else if (webView.getWebView().getUrl().equals(settings.canvasUrl)) {
				loadHomePage();
			} else if (webView.getWebView().canGoBack()) {
				webView.getWebView().goBack();
			}

		} else {
			isSupressed = false;
		}
		return isSupressed;
	}

	@Override
	public final void onResume() {
	}

	@Override
	public final void onPause() {
	}

	@Override
	public final void onDestroy() {

	}

	@Override
	public void onDoneClicked() {
		loadHomePage();
	}

	/*
	 * Called when the web-view encounters a url scheme such as tel:
	 */

	@Override
	public void onSchemeUrl(String url) {
		ElmeliaUtils.ElmeliaLogger.debug(this, "Loaded SCHEME = " + url);
		// "replay:" both tells the session to run action 16 and, in the next check, reloads the
		// home page.
		if (url.equals("replay:")) {
			talkToMe.handleAction(16);
		}
		// Exact matches only, so "tel:123" does not return to the home page.
		if (url.equals("replay:") || url.equals("geo:0,0?q=")
				|| url.equals("mailto:") || url.equals("tel:")
				|| url.equals("sms:")) {
			loadHomePage();
		}
	}

	
	/*
	 * Before the load of URL
	 */
	@Override
	public void onPageStarted2(final String url) {
		ElmeliaUtils.ElmeliaLogger.debug(this, "ONLOADURL Loading URL = " + url);

		if (!url.equals(settings.talk2MeUrl)) {
			webView.showControls();
		} else {
			webView.hideControlView(View.INVISIBLE);
		}

	}

	/*
	 * After the load of URL
	 */
	@Override
	public void onPageFinished2(final String url) {
		ElmeliaUtils.ElmeliaLogger.debug(this, "ONLOADED_URL LOADED URL = " + url);
			
		if (url.equals(settings.talk2MeUrl)) {
			webView.hideControls();
			// Once the home page has loaded, a DOM event named androidTalk2MeLoaded is dispatched
			// on window so page scripts can react.
			webView.loadUrl("javascript:var evt=document.createEvent('Event');evt.initEvent('androidTalk2MeLoaded',true,true);window.dispatchEvent(evt);");
		}

	}

	/**
	 * A missing ad, tracker map or entry for the event is a no-op; otherwise each URL gets time
	 * parameters (built with -1) and a signature and is pinged on its own.
	 */
	private static void sendTrackingUrls(PlistAdParser.AdInfo myAd, ElmeliaUtils.MeasureEvent event) {
		if (myAd == null || myAd.trackers == null || myAd.trackers.get(event) == null) {
			return;
		}
		List<String> trackers = myAd.trackers.get(event);
		for (String u : trackers) {
			u = ElmeliaUtils.appendTimeParams(u, ElmeliaUtils.buildTimeParams(-1));
			u = ElmeliaUtils.signUrl(u);

			UrlPinger pinger = new UrlPinger();
			pinger.ping(new String[] { u });
		}
	}

	


	private void loadHomePage() {
		webView.hideControlView(View.INVISIBLE);
		webView.loadUrl(settings.talk2MeUrl);
	}

	final void showStartPage() {
		// Reads the canvas URL from a fresh getCurrentAd call rather than from settings.
		webView.loadUrl(talkToMe.getCurrentAd().canvasUrl);
	}
	
	@Override
	public final Dialog createDialog(int id) {
		// No dialogs are provided; returning null creates none.
		return null;
	}

}
