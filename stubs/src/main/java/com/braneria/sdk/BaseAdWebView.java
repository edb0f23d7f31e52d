// Stand-in for the Braneria SDK's com.braneria.sdk.BaseAdWebView: a container holding the ad's WebView
// (getWebView), base of VideoAdWebView.
package com.braneria.sdk;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

abstract class BaseAdWebView extends FrameLayout {

	private final WebView webView;

	BaseAdWebView(Context context) {
		super(context);
		webView = new WebView(context);
		addView(webView);
	}

	WebView getWebView() {
		return webView;
	}
}
