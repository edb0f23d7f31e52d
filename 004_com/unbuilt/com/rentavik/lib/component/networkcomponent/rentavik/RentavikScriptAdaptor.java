/*
 * Shows a script or HTML ad, either in a WebView banner or by launching the fullscreen activity.
 * checkParameters decides fullscreen from the interstitial flag, the offer flag or an OfferWall
 * data type, and takes either a URL with data to post or inline content wrapped in a bare HTML
 * page. getNewAd and precacheInterstitialAd post delayed messages to mHandler, whose arg1 picks
 * loading the WebView, launching the activity, or reporting the precache result. WebClient reports
 * load success, failure, and the first navigation after each page load as a click. beforeLaunch
 * sets the static sScriptAdaptor and ScriptFullscreen.sIsShowing, and onActivityNotFound clears
 * them.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.Utils;

import java.util.Map;

final class RentavikScriptAdaptor extends AbstractRentavikAdaptor {

    static final String NETWORK_NAME = "rentavikScript";

    /**
     * The single "?" is replaced by the ad content, giving a page with no padding, margin or
     * border and a black background.
     */
    private static final String HTML_WRAPPER = "<html><head>" +
                    "<style>html, body {padding: 0; margin: 0; border: 0; text-align: center; " +
                    "background-color: #000000;}</style></head><body>?</body></html>";
    
    
    /**
     * Stored in Message.arg1 to select the branch in mHandler.
     */
    static final int ACTION_HANDLE_AD = 0;
    static final int ACTION_HANDLE_INTERSTITIAL = 1;
    static final int ACTION_HANDLE_INTERSTITIAL_PRECACHE = 2;
    
    static RentavikScriptAdaptor sScriptAdaptor;

    
    
    private class WebClient extends WebViewClient {
        
        /**
         * Set on each finished page and cleared by the first navigation, so only one click is
         * reported per load.
         */
        private boolean mShouldHandleClick;
        
        private boolean mLoadFailed;
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (mShouldHandleClick) {
                mShouldHandleClick = false;
                // The clicked URL overwrites mUrl, which getOverridenLocationUrl then returns.
                mUrl = url;
                getAdaptorListener().adWasClicked(NETWORK_NAME, false);
            }
            // Always true, so the WebView never follows a navigation itself.
            return true;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            mShouldHandleClick = true;
            // A page that failed reports no load; the flag serves this one load only.
            if (mLoadFailed) {
                mLoadFailed = false;
                return;
            }
            getAdaptorListener().didLoad(NETWORK_NAME, false);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
           String cause = "Failed to load " + failingUrl + " because of " + description;
           LOG.logError(mTag, cause);
           mLoadFailed = true;
           getAdaptorListener().failedToLoad(NETWORK_NAME, false, cause);
        }
    }
    
    WebView mWebView;
    
    boolean mIsFullscreen;
    
    String mScriptContent;
    
    String mUrl;
    
    /**
     * Holds the same server data as mScriptContent; it is used as the POST body when a URL is
     * given.
     */
    String mDataToPost;
    
    private Handler mHandler;
    
    private ActivtyLauncher mActivityLauncher;
    
    private Integer mInterstitialShowtime;
    
    RentavikScriptAdaptor(Context context, String viewId) {
        super(context, viewId);
        mTag = "RentavikScriptAdaptor" + viewId;
        // The no-argument Handler binds to the looper of the thread that builds the adaptor, so
        // every action runs on that thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case ACTION_HANDLE_AD:
                        if (mUrl == null) {
                            mWebView.loadDataWithBaseURL(null, mScriptContent, 
                                    "text/html", "utf-8", null);  
                        } else {
                            postRequest(mUrl, mDataToPost);
                        }
                        break;
                    case ACTION_HANDLE_INTERSTITIAL:
                        launchActivity();
                        break;
                    case ACTION_HANDLE_INTERSTITIAL_PRECACHE:
                        // No content is fetched here; the result depends only on whether the ad
                        // was configured as fullscreen.
                        if (mIsFullscreen) {
                            getAdaptorListener().didLoad(NETWORK_NAME, true);
                        } else {
                            getAdaptorListener().failedToLoad(NETWORK_NAME, true, "");
                        }
                        break;
                }
            }
            
            private void postRequest(String url, String params) {
                byte[] paramsBytes = null;
                if (params != null) {
                    paramsBytes = Utils.getParamsBytes(params);
                }
                // From API level 5 the parameters go as a POST body; below it they are appended as
                // a query string to a GET, e.g. "a=1" gives url?a=1.
                if (Build.VERSION.SDK_INT >= 5){
                    mWebView.postUrl(url, paramsBytes);
                } else {
                    mWebView.loadUrl(url + "?" + params);
                }
            }
        };
    }
    
    
    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        super.checkParameters(paramsFromServer);
        ResponseBean.ResponseData response = getResponseData();
        Integer isFullScreen = response.getIsInterstital();
        // The interstitial flag is checked first; only if it is not 1 is the offer flag from the
        // full response checked.
        mIsFullscreen = isFullScreen != null && isFullScreen.intValue() == 1;
        if (!mIsFullscreen) {
            isFullScreen = getFullResponse().getOffer();
            mIsFullscreen = isFullScreen != null && isFullScreen.intValue() == 1;
        }
        mUrl = response.getUrl();
        mScriptContent = response.getData();
        mDataToPost = response.getData();
        
        // Inline content is required only when there is no URL, and only then is it wrapped.
        if (mUrl == null) {
            checkNotNull(mScriptContent, "Script content is null");
            mScriptContent = removeDefaultMargins(mScriptContent);
        }
        // Runs after the flags are set, so an OfferWall data type forces fullscreen even when both
        // flags are 0.
        configureByDataType();
        mInterstitialShowtime = response.getInterstitialShowtime();
        if (mInterstitialShowtime == null) {
            // When the server sends none, it defaults to 1800, not the image adaptor's 15.
            mInterstitialShowtime = 1800;
        }
    }
    
    private void configureByDataType() {
        CreativeDataType currentType = 
            Utils.getDataTypeByCode(getResponseData().getDataType());
        if (currentType == CreativeDataType.OfferWall) {
            mIsFullscreen = true;
        }
    }

    @Override
    public void resume() {
        // Reloads inline content; getIntent sets mScriptContent to null, so after a fullscreen
        // launch nothing is reloaded.
        if (mWebView != null && mScriptContent != null) {
            mWebView.loadDataWithBaseURL(null, mScriptContent, 
                    "text/html", "utf-8", null);
        }
    }

    private static String removeDefaultMargins(String content) {
        // Only "<html" or "<HTML" count as a full page; "<div>ad</div>" or "<Html>" gets wrapped,
        // and the content replaces the wrapper's one "?".
        if (content.indexOf("<html") != -1 || content.indexOf("<HTML") != -1) {
            return content;
        }
        return HTML_WRAPPER.replace("?", content);
    }
    
    @Override
    public View getNewAd() {
        Message msg = mHandler.obtainMessage();
        // Loading is delayed 100 ms through the handler, so the banner WebView is returned before
        // its content loads; fullscreen returns null.
        if (mIsFullscreen) {
            msg.arg1 = ACTION_HANDLE_INTERSTITIAL;
            mHandler.sendMessageDelayed(msg, 100);
            return null;
        } else {
            mWebView = createComponent();
            msg.arg1 = ACTION_HANDLE_AD;
            mHandler.sendMessageDelayed(msg, 100);
            return mWebView;
        }
    }
    
    void launchActivity() {
        if (mActivityLauncher == null) {
            mActivityLauncher = new ActivtyLauncher(this, getContext())
                    .setTag(mTag);
        }
        mActivityLauncher.launchActivity();
    }

    @Override
    public View precacheAd() {
        // The same as getNewAd, so for a fullscreen ad it launches the activity after the delay.
        return getNewAd();
    }

    @Override
    public void precacheInterstitialAd() {
        Message msg = mHandler.obtainMessage();
        msg.arg1 = ACTION_HANDLE_INTERSTITIAL_PRECACHE;
        mHandler.sendMessageDelayed(msg, 100);
    }
    
    @Override
    public void showPrecachedInterstitialAd() {
        launchActivity();
    }
    
    @Override
    public void destroy() {
        // The parent is destroyed first; queued messages are removed so that none runs against
        // the null handler field and WebView.
        super.destroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = null;
        mHandler = null;
        mActivityLauncher = null;
    }
    
    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mIsFullscreen 
            ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE 
            : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }
    
    @Override
    protected String getOverridenLocationUrl() {
        return mUrl;
    }

    @Override
    public boolean supports(String action) {
        return true;
    }
    
    
    @SuppressWarnings("deprecation")
    private WebView createComponent() {
        WebView wv = new WebView(getContext());
        // Enables JavaScript, turns off saved passwords, form data and zoom, and forces the
        // resolved layout height to WRAP_CONTENT.
        wv.setClickable(true);
        wv.setWebViewClient(new WebClient());
        wv.setBackgroundColor(Color.TRANSPARENT);
        
        WebSettings settings = wv.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        
        ViewGroup.LayoutParams params = getLayoutParamsResolver().resolveParameters();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wv.setLayoutParams(params);
        return wv;
    }


    @Override
    public Intent getIntent() {
        Intent intent = 
            new Intent(getContext().getApplicationContext(), 
                    RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey", 
                ScriptFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("content", 
                mScriptContent);
        intent.putExtra("url", mUrl);
        intent.putExtra("dataToPost", mDataToPost);
        intent.putExtra("interstitialShowtime", 
                mInterstitialShowtime);
        // The content goes to the activity through the extras and is dropped here, so resume no
        // longer reloads it.
        mScriptContent = null;
        return intent;
    }

    
    @Override
    public boolean isAllowedToLaunch() {
        // The flag is static, so only one script fullscreen may be marked showing across all
        // instances.
        return !ScriptFullscreen.sIsShowing;
    }

    @Override
    public void onActivityNotFound(String className) {
        ScriptFullscreen.sIsShowing = false;
        sScriptAdaptor = null;
    }


    @Override
    public void beforeLaunch() {
        // Publishes this adaptor and marks the fullscreen as showing; onActivityNotFound undoes
        // both.
        sScriptAdaptor = this;
        ScriptFullscreen.sIsShowing = true;
    }
}
