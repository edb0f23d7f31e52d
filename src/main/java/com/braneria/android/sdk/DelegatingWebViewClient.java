/*
 * Installed as a QueuedWebView's only WebViewClient, it forwards each callback it overrides to a
 * replaceable delegate, or to WebViewClient's default behavior when no delegate is set. The
 * page-started and page-finished callbacks first notify the owning view, whether or not a delegate
 * exists. That lets the view queue JavaScript while a page loads and flush the queue once loading
 * ends. Callbacks not overridden here reach only the WebViewClient defaults and never the
 * delegate.
 */
package com.braneria.android.sdk;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class DelegatingWebViewClient extends WebViewClient {
    /**
     * Null means no delegate. A new value takes effect from the next callback, and setting null
     * restores the default behavior.
     */
    private WebViewClient delegate;
    private QueuedWebView webView;
    
    DelegatingWebViewClient(QueuedWebView webView) {
        this.webView = webView;
    }
    
    final void setDelegate(WebViewClient delegate) {
        this.delegate = delegate;
    }
    
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The view is marked not ready before the delegate runs, so JavaScript the delegate
        // submits from its own onPageStarted is queued rather than run.
        webView.onPageStarted();
        if (delegate != null) {
            delegate.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }
    
    public final void onPageFinished(WebView view, String url) {
        // The queued scripts are flushed and the view marked ready before the delegate's
        // onPageFinished. Queued scripts therefore run ahead of anything the delegate does, and
        // scripts the delegate submits run at once.
        webView.onPageLoaded();
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }
    
    public final boolean shouldOverrideUrlLoading (WebView view, String url) {
        // Returning true tells the WebView the URL was handled and must not be loaded; the default
        // with no delegate returns false, so the WebView loads it.
        return (delegate != null) ? 
                delegate.shouldOverrideUrlLoading(view, url) :
                super.shouldOverrideUrlLoading(view, url);
    }
    
    public final void onLoadResource (WebView view, String url) {
        if (delegate != null) {
            delegate.onLoadResource(view, url);
        } else {
            super.onLoadResource(view, url);
        }
    }
    
    public final void onTooManyRedirects(WebView view, Message cancelMsg,
            Message continueMsg) {
        if (delegate != null) {
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            // The default implementation sends cancelMsg, which stops the redirect chain.
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }
    
    public final void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        if (delegate != null) {
            delegate.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
    
    public final void onFormResubmission(WebView view, Message dontResend,
            Message resend) {
        if (delegate != null) {
            delegate.onFormResubmission(view, dontResend, resend);
        } else {
            // The default implementation sends dontResend, so the form is not posted again.
            super.onFormResubmission(view, dontResend, resend);
        }
    }
    
    
    public final void doUpdateVisitedHistory (WebView view, String url,
            boolean isReload) {
        if (delegate != null) {
            delegate.doUpdateVisitedHistory(view, url, isReload);
        } else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }
    
    public final void onReceivedHttpAuthRequest(WebView view,
            HttpAuthHandler handler, String host, String realm) {
        if (delegate != null) {
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            // The default implementation cancels the authentication request.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }
    
    public final boolean shouldOverrideKeyEvent (WebView view,
            KeyEvent event) {
        if (delegate != null) {
            return delegate.shouldOverrideKeyEvent(view, event);
        } else {
            // The default returns false, leaving the key event to the WebView.
            return super.shouldOverrideKeyEvent(view, event);
        }
    }
    
    public final void onUnhandledKeyEvent (WebView view, KeyEvent event) {
        if (delegate != null) {
            delegate.onUnhandledKeyEvent(view, event);
        } else {
            super.onUnhandledKeyEvent(view, event);
        }
    }
    
    public final void onScaleChanged (WebView view, float oldScale, float newScale) {
        if (delegate != null) {
            delegate.onScaleChanged(view, oldScale, newScale);
        } else {
            super.onScaleChanged(view, oldScale, newScale);
        }
    }
    
}
