/*
 * Web view that covers itself with a LoadingBarView from the start of its first page load until
 * that page finishes. Every client passed to setWebViewClient is wrapped in LoadingWebClient,
 * which forwards callbacks to that client and adds the bar around the first load. The
 * mFirstTimeLoad flag belongs to the view and is shared by all wrappers, so this happens for one
 * page per view. Presses and releases also move focus to the view.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;
import com.rentavik.lib.util.UiSafeWebView;

/**
 * Modified WebView that provides 'loading bar' to be shown while content is
 * loading.
 * 
 */
public class LoadingAwareWebView extends UiSafeWebView implements View.OnTouchListener {
    /**
     * Cleared after the first onPageFinished and never set again, so later pages load without the
     * bar even if a new client is installed.
     */
    boolean mFirstTimeLoad = true;

    public LoadingAwareWebView(Context context) {
        super(context);
        setOnTouchListener(this);
        // Installs a plain client at construction, so the loading bar works even if callers never
        // set their own client.
        setWebViewClient(new WebViewClient());
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new LoadingWebClient(client));
    }

    private class LoadingWebClient extends WebViewClientWrapper {

        LoadingWebClient(final WebViewClient origClient) {
            super(origClient);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mFirstTimeLoad) {
                showLoadingBar();
            }
        }

        /**
         * Hides the loading bar once the first page has finished loading.
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            if (mFirstTimeLoad) {
                hideLoadingBar();
            }
            mFirstTimeLoad = false;
        }
    }

    private FrameLayout mProgressDialogLayout;

    /**
     * Adds to layout loading bar.
     * 
     * @return this view
     */
    public LoadingAwareWebView showLoadingBar() {
        // A second call while the bar is shown adds nothing, and hideLoadingBar nulls the field,
        // so the next show creates a fresh overlay.
        if (mProgressDialogLayout == null) {
            mProgressDialogLayout = new LoadingBarView(getContext());
            addView(mProgressDialogLayout);
        }
        return this;
    }

    /**
     * Removes from layout loading bar.
     * 
     * @return this view
     */
    public LoadingAwareWebView hideLoadingBar() {
        if (mProgressDialogLayout != null) {
            removeView(mProgressDialogLayout);
            mProgressDialogLayout = null;
        }
        return this;
    }

    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // fall through
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        // Returning false leaves the event to the web view's own handling; this listener only
        // moves focus on press and release.
        return false;
    }
}
