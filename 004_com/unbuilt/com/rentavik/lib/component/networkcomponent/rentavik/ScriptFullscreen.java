/*
 * Runs an HTML interstitial in a WebView filling the hosting Activity, loaded either from inline
 * "content" or by requesting "url" with optional "dataToPost". WebClient reports the first
 * finished page as a load and a load error as a failure, finishing the Activity. ChromeClient
 * swaps the WebView for a full-screen HTML video view and back, and the Back key returns from the
 * video. The object is exposed to page JavaScript as "ScriptActivity", so the page can open an
 * external URL or close the screen. A delayed finish is posted on create and resume and cancelled
 * on pause.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

final class ScriptFullscreen implements RentavikFullscreenActivity.IFullscreenView, IJsBridge {
    private static final String SCRIPT_INTERFACE_NAME = "ScriptActivity";
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "ScriptFullscreen";
    static final Integer IMPLEMENTATION_ID = 1;

    private ChromeClient mChromeClient;
    FrameLayout mLayout;
    RentavikScriptAdaptor mAdaptor;

    Activity mActivity;
    WebView mWebView;
    static boolean sIsShowing;
    /**
     * True while ChromeClient shows a video custom view; onKey relies on it to send Back to the
     * video rather than the Activity.
     */
    static boolean sHtmlVideoIsPlaying;
    private Handler mHandler;
    private Runnable mCloseRunnable;
    private int mShowtime;

    private String mDataToPost;
    private String mPageUrl;
    private String mHtmlContent;
    private WebClient mClient;

    private class WebClient extends WebViewClient {
        private IRentavikAdaptorListener mAdaptorListener;
        /**
         * Guards didLoad so it fires at most once per WebClient, even if several pages finish.
         */
        private boolean mTrackedShow;

        private WebClient(IRentavikAdaptorListener adaptorListener) {
            mAdaptorListener = adaptorListener;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!mTrackedShow && mAdaptorListener != null) {
                mAdaptorListener
                    .didLoad("rentavikScript", true);
                mTrackedShow = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
            if (mAdaptorListener != null) {
                String cause = "Failed to load " + failingUrl + " because of " + description;
                // The page still finishes after the error; it then reports no load.
                mTrackedShow = true;
                mActivity.finish();
                mAdaptorListener
                    .failedToLoad("rentavikScript", true, cause);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity curerntActivity) {
        mActivity = curerntActivity;
        // The adaptor is taken from a static slot; without it WebClient gets a null listener and
        // neither load nor failure is reported.
        if (RentavikScriptAdaptor.sScriptAdaptor != null) {
            mAdaptor = RentavikScriptAdaptor.sScriptAdaptor;
            // release reference to free memory
            RentavikScriptAdaptor.sScriptAdaptor = null;
        }
        mClient = new WebClient(mAdaptor != null ? mAdaptor.getAdaptorListener() : null);
        final Intent currentIntent = mActivity.getIntent();
        mHtmlContent = currentIntent.getStringExtra("content");
        mPageUrl = currentIntent.getStringExtra("url");
        mDataToPost = currentIntent.getStringExtra("dataToPost");
        // load content into web component
        createLayout();

        // Seconds; the default 1800 gives a 1800 * 1000 = 1,800,000 ms, or 30 minute, delay.
        mShowtime = currentIntent.getIntExtra("interstitialShowtime", 1800);
        autoClose(mShowtime);
    }

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // back key hides the fullscreen HTML video view
        if ((keyCode == KeyEvent.KEYCODE_BACK) && sHtmlVideoIsPlaying && (mChromeClient != null)) {
            mChromeClient.onHideCustomView();
            // Returning true consumes Back, so the Activity stays open while the video is hidden.
            return true;
        } else {
            return false;
        }
    }

    private void createLayout() {
        mWebView = createComponent();
        // No "url" extra means the inline "content" HTML is loaded directly with no base URL.
        if (mPageUrl == null) {
            mWebView.loadDataWithBaseURL(null, mHtmlContent, "text/html",
                "utf-8", null);
        } else {
            postRequest(mPageUrl, mDataToPost);
        }
        mLayout = new FrameLayout(mActivity);
        mLayout.addView(mWebView);
        mActivity.setContentView(mLayout, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
            Gravity.CENTER));
    }

    private void postRequest(String url, String params) {
        byte[] paramsBytes = null;
        if (params != null) {
            paramsBytes = Utils.getParamsBytes(params);
        }
        // API 5 and up send a POST with the encoded params; older ones fall back to a GET, so url
        // "page" with params "a=1" becomes "page?a=1".
        if (Build.VERSION.SDK_INT >= 5) {
            mWebView.postUrl(url, paramsBytes);
        } else {
            mWebView.loadUrl(url + '?' + params);
        }
    }

    private WebView createComponent() {
        WebView webView = new WebView(mActivity);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // mClient must already exist here, which is why onCreate builds it before createLayout.
        webView.setWebViewClient(mClient);
        // Makes the bridge methods openExternalURL and closeActivity callable from page scripts as
        // window.ScriptActivity.
        webView.addJavascriptInterface(this, SCRIPT_INTERFACE_NAME);
        webView.setClickable(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        // The chrome client is installed only from API 7, so below that mChromeClient stays null
        // and onKey and onPause check for it.
        if (Build.VERSION.SDK_INT >= 7) {
            mChromeClient = new ChromeClient();
            webView.setWebChromeClient(mChromeClient);
        }
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
        return webView;
    }

    /**
     * Shows an HTML full-screen video view on top of a hidden WebView inside mLayout, and restores
     * the page when it is hidden.
     */
    private class ChromeClient extends WebChromeClient {
        private WebChromeClient.CustomViewCallback mCallback;
        private View mVideoProgressView;
        View mVideoView;

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            sHtmlVideoIsPlaying = true;
            mVideoView = view;
            mWebView.setVisibility(View.GONE);
            mLayout.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
                Gravity.CENTER));
            // Kept so onHideCustomView can tell the WebView the custom view is gone.
            mCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Built on the first request and reused for later videos.
            if (mVideoProgressView == null) {
                LinearLayout playerLayout = new LinearLayout(mActivity);
                playerLayout.setOrientation(LinearLayout.VERTICAL);
                playerLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
                ProgressBar progress = new ProgressBar(mActivity, null,
                    16842874);
                progress.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
                playerLayout.addView(progress);
                progress.willNotCacheDrawing();
                mVideoProgressView = playerLayout;
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            // The flag makes repeated hide calls no-ops, so the callback is told once per show.
            if (sHtmlVideoIsPlaying) {
                sHtmlVideoIsPlaying = false;
                mWebView.setVisibility(View.VISIBLE);
                mLayout.removeView(mVideoView);
                mCallback.onCustomViewHidden();
                LOG.logDebug(TAG, "Video hidden");
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LOG.logDebug(TAG, "Page load progress: {0}%", newProgress);
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            LOG.logDebug(TAG, "Web console: {0}, line: {1}", message, lineNumber);
        }
    }

    @Override
    public void onDestroy(Activity curerntActivity) {
        mHandler = null;
        mCloseRunnable = null;
        sIsShowing = false;
    }

    @Override
    public void onPause(Activity curerntActivity) {
        // Stops the countdown; onResume starts a full new one.
        mHandler.removeCallbacks(mCloseRunnable);
        // pause the HTML video if its view is shown
        if ((mChromeClient != null) && (mChromeClient.mVideoView instanceof FrameLayout)) {
            FrameLayout frame = (FrameLayout)mChromeClient.mVideoView;
            if (frame.getFocusedChild() instanceof VideoView) {
                VideoView video = (VideoView)frame.getFocusedChild();
                video.pause();
            }
        }
    }

    @Override
    public void onResume(Activity curerntActivity) {
        if (mPageUrl == null) {
        }
        autoClose(mShowtime);
    }

    private void autoClose(Integer showtime) {
        // Each call replaces the Handler and Runnable, so onPause cancels only the most recent
        // post.
        mHandler = new Handler();
        mCloseRunnable = new Runnable() {

            @Override
            public void run() {
                mActivity.finish();
            }
        };
        mHandler.postDelayed(mCloseRunnable, showtime * 1000);
    }

    @Override
    public boolean onTouchEvent(Activity currentActivity, MotionEvent event) {
        return false;
    }

    @Override
    public void openExternalURL(String url) {
        // A null url is logged as the text "null" and ignored; otherwise it goes to whatever app
        // handles ACTION_VIEW for it.
        LOG.logInfo(TAG, "Url to open in new window {0}", url != null ? url : "null");

        if (url != null) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void closeActivity() {
        LOG.logInfo(TAG, "Closing activity from javascript...");
        // Bridge calls arrive off the UI thread, so finishing goes through runOnUiThread, reusing
        // the auto-close Runnable.
        mActivity.runOnUiThread(mCloseRunnable);
    }
}
