package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.webkit.WebView;

/**
 * The implementation of this interface used as the callback, which should load the content in the WebView
 */
public interface IFullscreenContentLoader {
    /**
     * This method is called to request the content loading in the {@link LoadingAwareWebView}
     *
     * @param webView
     *            the WebView object which should contain the loaded content
     */
    void loadContent(WebView webView);

    /**
     * This method is called when the context loading should be cancelled
     */
    void stopLoading();
}
