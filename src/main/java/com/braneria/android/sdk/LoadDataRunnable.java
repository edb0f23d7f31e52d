/*
 * Gets a window's WebView from the GSSDKImpl singleton by id with a true flag, stops any load in
 * progress and loads this HTML string.
 */
package com.braneria.android.sdk;

import android.webkit.WebView;

final class LoadDataRunnable implements Runnable {
    
    private final int windowId;
    private final String html;
    
    LoadDataRunnable(BridgeLib bridge, int windowId, String html) {
        this.windowId = windowId;
        this.html = html;
    }
    
    public final void run() {
        WebView w = GSSDKImpl.getInstance()
            .getWebView(windowId, true);
        w.stopLoading();
        // No base URL or history URL is given, and the null MIME type defaults to text/html.
        w.loadDataWithBaseURL(null, html, null, "utf-8", null);
    }
}
