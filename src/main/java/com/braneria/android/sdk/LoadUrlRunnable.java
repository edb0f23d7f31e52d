/*
 * Gets a window's WebView from the GSSDKImpl singleton by id with a true flag, stops any load in
 * progress and then loads the URL.
 */
package com.braneria.android.sdk;

import android.webkit.WebView;

final class LoadUrlRunnable implements Runnable {
    
    private final int windowId;
    private final String url;
    
    LoadUrlRunnable(BridgeLib bridge, int windowId, String url) {
        this.windowId = windowId;
        this.url = url;
    }
    
    public final void run() {
        WebView w = GSSDKImpl.getInstance()
            .getWebView(windowId, true);
        w.stopLoading();
        w.loadUrl(url);
    }
}
