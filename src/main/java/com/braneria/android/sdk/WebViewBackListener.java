package com.braneria.android.sdk;

import android.view.View;
import android.webkit.WebView;

/**
 * Click listener for the back button on our built-in browser.
 */
final class WebViewBackListener implements View.OnClickListener {
	private final WebView webView;
	
	/**
	 * @param adView - owner
	 * @param wv - WebView being shown
	 */
	WebViewBackListener(AdView adView, WebView wv) {
		this.webView = wv;
	}
	
	/**
	 * Invoked when the back button is pressed.
	 */
	public final void onClick(View v) {
		log.debug("onClick(done)");
		// Goes back only within this WebView's history; it never closes the browser.
		webView.goBack();
	}

	private static final Logger log = AdView.log;
}
