/*
 * Reports the outcome of each banner page load to the banner and sends clicked links to an
 * external viewer. A blank.gif load or a load error sets a flag that makes the next page-finished
 * event report failure and reset; otherwise that event reports success.
 */
package com.braneria.android.sdk;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for BannerViews.
 */
@SuppressWarnings("synthetic-access")
final class BannerWebViewClient extends WebViewClient {
	private BannerView banner;

	private boolean blankPageShown = false;
    
	BannerWebViewClient(BannerView banner) {
		this.banner = banner;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url)
	{
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		banner.context.startActivity(i);

		// Returning true keeps the banner's own WebView from navigating to the link.
		return true;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		if ( blankPageShown ) {
			banner.notifyAdFailed();
			blankPageShown = false;
		}
		else {
			banner.notifyAdReceived();
		}
	}
	
	@Override
	public final void onLoadResource(WebView view, String url) {
		if (url.contains("blank.gif")) {
			blankPageShown =  true;
		}
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		blankPageShown = true;
	}
}
