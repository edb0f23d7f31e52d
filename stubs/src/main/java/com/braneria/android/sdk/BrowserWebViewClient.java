// Stand-in for the Braneria (old android SDK) com.braneria.android.sdk.BrowserWebViewClient: the client
// of AdView's in-ad browser; shows the progress bar while a page loads and enables Back when the web
// view can go back.
package com.braneria.android.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

final class BrowserWebViewClient extends WebViewClient {
	private final ProgressBar progress;
	private final Button backButton;

	BrowserWebViewClient(AdView adView, ProgressBar progress, Button backButton, WebView webView) {
		this.progress = progress;
		this.backButton = backButton;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		progress.setVisibility(View.INVISIBLE);
		backButton.setEnabled(view.canGoBack());
	}
}
