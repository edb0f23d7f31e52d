package com.braneria.android.sdk;

import android.view.View;
import android.webkit.WebView;

/**
 * Click listener for the done button on our built-in browser.
 */
final class WebViewDoneListener implements View.OnClickListener {
	private final WebView webView;
	
	/**
	 * @param adView - owner
	 * @param wv - our WebView in the AdView (i.e., browser)
	 */
	WebViewDoneListener(AdView adView, WebView wv) {
		this.webView = wv;
	}
	
	/**
	 * Invoked when the done button is pressed.
	 */
	public final void onClick(View v) {
		log.debug("onClick(done)");
		// Stops any pending load before telling the client through onBrowserDone(); the call is
		// skipped when the SDK has no bridge.
		webView.stopLoading();
		BridgeLib.clientExecJavascript("onBrowserDone()");
	}

	private static final Logger log = AdView.log;
}
