package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingAwareWebView;

/**
 * This class kinda hack, we use it in case of expand with URL, we load here provided
 * url and try to get loaded content. It is similar to
 * {@link LoadingAwareWebView}, but it also uses JS alert
 * to pass loaded html back.
 *
 */
@TargetApi(11)
class ContentLoaderWebView extends LoadingAwareWebView implements IActivityLifeCycleAware{


	/**
     * JS script has no its own methods to pass back data, so the injected script
     * gets html content from current page, and then calls window.alert passing
     * loaded html. This listener receives the result of that window.alert call.
     *
     */
    interface IWebContentLoadedListener {
        void onLoad(String html);
        void onFailedToLoad();
    }

    private ChromeClient mChromeClient;
    /**
     * Schedules extraction of the page content once the page is finished
     */
    private WebClient mWebClient;
    volatile boolean mCancelled;
    /**
     * Interface for receiving callbacks
     */
    IWebContentLoadedListener mContentLoaderListener;

    ContentLoaderWebView(Context context) {
        super(context);
        // JavaScript stays off while the target page loads, so its own scripts cannot run; it is
        // switched on only just before the extraction script is injected.
        getSettings().setJavaScriptEnabled(false);
        mChromeClient = new ChromeClient();
        setWebChromeClient(mChromeClient);
        mWebClient = new WebClient();
        setWebViewClient(mWebClient);
    }

    /*(non-Javadoc)
    * @see com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware#onPause(android.app.Activity)
    */
    @Override
    public void onPause(Activity curerntActivity) {
        // WebView.onPause is public only from API 11, so older devices skip pausing.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            onPause();
        }
    }

    /**
     * Cancel current loading process, despite the fact that
     * we handle JS alert, we keep possibility to cancel loading
     */
    void cancelLoading() {
        // The flag is set first so that an alert already queued is ignored by the chrome client
        // instead of reaching the listener.
        mCancelled = true;
        mWebClient.cancel();
        destroy();
    }

    /*(non-Javadoc)
     * @see com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware#onDestroy(android.app.Activity)
     */
    @Override
    public void onDestroy(Activity curerntActivity) {
        destroy();
    }

    /*(non-Javadoc)
     * @see com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware#onResume(android.app.Activity)
     */
    @Override
    public void onResume(Activity curerntActivity) {
        // WebView.onResume is public only from API 11, so older devices skip resuming.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            onResume();
        }
    }

    /*(non-Javadoc)
     * @see com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware#onKey(android.app.Activity, int, android.view.KeyEvent)
     */
    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // Key events are never consumed by this view.
        return false;
    }


    /**
     * @param contentLoaderListener the contentLoaderListener to set
     */
    void setContentLoaderListener(final IWebContentLoadedListener contentLoaderListener) {
        mContentLoaderListener = contentLoaderListener;
    }

    /**
     * @return the mCancelled
     */
    boolean isCancelled() {
        return mCancelled;
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(final WebView view, final String url, final String message,
                final JsResult result) {
            // The listener is read once into a local so a concurrent change cannot split the null
            // check and the call.
            final IWebContentLoadedListener listener = mContentLoaderListener;
            if (listener != null && !mCancelled) {
                // The script alerts the literal "null" when innerHTML could not be read, so that
                // string counts as a failure.
                if (message == null || "null".equals(message)) {
                    listener.onFailedToLoad();
                } else {
                    // innerHTML omits the html element itself, so the tags are put back around it.
                    listener.onLoad("<html>" + message + "</html>");
                }
            }
            // The alert is always confirmed and reported as handled so no dialog is shown, even
            // when cancelled.
            result.confirm();
            return true;
        }
    }

    private class WebClient extends WebViewClient implements Runnable {

        private final Handler mUiHandler = new Handler();

        /**{@inheritDoc}*/
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // A new page load, including a redirect, drops any extraction scheduled for the
            // previous page.
            cancel();
        }

        /**{@inheritDoc}*/
        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (!mCancelled) {
                // give the page some time before extracting its html
                mUiHandler.postDelayed(this, 1500);
            }
        }

        void cancel() {
            // Only the pending extraction is dropped; a script already injected still runs.
            mUiHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            // Turning JavaScript on here is what lets the javascript: URL below run; once on, it
            // stays on for this view.
            getSettings().setJavaScriptEnabled(true);
            final String jsCode = "javascript:var html = null; try{html = "
                + "window.document.getElementsByTagName('html')[0].innerHTML}"
                + "catch(e){};alert(html);";
            loadUrl(jsCode);
        }
    }
}
