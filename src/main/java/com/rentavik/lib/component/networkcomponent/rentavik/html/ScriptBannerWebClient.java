/*
 * Click-throttling client for script banners that also reports each page load to the adaptor
 * listener as either didLoad or failedToLoad. loadFailed is cleared when a page starts and set by
 * onReceivedError. An error reported before the page finishes therefore suppresses didLoad for
 * that page.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.util.LoggerExt;

/**
 * Click-redirecting web client for script banners that also reports load
 * results to the adaptor listener.
 * 
 */
class ScriptBannerWebClient extends RedirectClickListener {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = ScriptBannerWebClient.class.getSimpleName();

    private boolean loadFailed;

    ScriptBannerWebClient(final AbstractAdaptor.AdaptorListenerWrapper adaptorListener, final String networkName,
            final boolean fullscreen, final UrlProvider urlProvider) {
        super(adaptorListener, networkName, fullscreen, urlProvider);
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
        super.onLoadResource(view, url);
        LOG.logDebug(TAG, "onLoadResource: {0}", url);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Resetting here lets a later successful load report didLoad after an earlier failure.
        loadFailed = false;
        LOG.logDebug(TAG, "onPageStarted: {0}", url);
    }
    
    @Override
    public void onPageFinished(final WebView view, final String url) {
        // adaptor notifies listener only when page is finished
        if (loadFailed) {
            return;
        }
        getAdaptorListener().didLoad(getNetworkName(), isFullscreen());
    };

    @Override
    public void onReceivedError(final WebView view, final int errorCode,
            final String description, final String failingUrl) {
        final String cause = "Failed to load " + failingUrl + " because of " + description;
        LOG.logError(TAG, cause);
        loadFailed = true;

        // Reported at once, whether or not onPageFinished follows for the same page.
        getAdaptorListener().failedToLoad(getNetworkName(), isFullscreen(), cause);
    }
}
