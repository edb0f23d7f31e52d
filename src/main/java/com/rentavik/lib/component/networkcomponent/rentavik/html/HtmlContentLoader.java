/*
 * Loads a fixed HTML string into a WebView, using the given base URL to resolve relative links,
 * and keeps the WebView so loading can be stopped.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.webkit.WebView;

final class HtmlContentLoader implements IFullscreenContentLoader {
    private final String mHtmlContent;
    private final String mBaseUrl;
    private WebView mWebView;

    HtmlContentLoader(String htmlContent, String baseUrl) {
        mHtmlContent = htmlContent;
        mBaseUrl = baseUrl;
    }

    @Override
    public void loadContent(WebView webView) {
        mWebView = webView;
        webView.loadDataWithBaseURL(mBaseUrl, mHtmlContent, null, "utf-8", null);
    }

    @Override
    public void stopLoading() {
        // Requires loadContent to have run first, since the WebView is only known after that.
        mWebView.stopLoading();
    }
}
