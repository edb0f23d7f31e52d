/*
 * Shows a full-screen HTML ad inside a host activity and closes it on a timer, from script, or
 * from a close control. onCreate reads the page URL from the launching intent and uses it to look
 * up the FullscreenParams registered for that page; init then copies the loader, response data,
 * web client and show time out of those params. createLayout has WebViewFactory build the web
 * view, calling back into the configure methods here, then loads the content and wraps the view in
 * a FrameLayout. The pause, resume and destroy callbacks are forwarded to the factory's lifecycle
 * handler, and they cancel or restart the auto-close timer. The static sIsShowing flag is true
 * from onCreate until onDestroy.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams;
import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.OrmmaView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.rewards.RewardsView;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public final class ScriptFullscreen implements RentavikFullscreenActivity.IFullscreenView, IJsBridge,
        WebViewFactory.IViewConfigurator, View.OnClickListener {

    static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "ScriptFullscreen";

    public static final Integer IMPLEMENTATION_ID = 1;

    public static final String URL_KEY = "url";

    private static final String SCRIPT_INTERFACE_NAME = "ScriptActivity";

    /**
     * Set in onCreate and cleared in onDestroy, so other code can tell whether a full-screen page
     * is on screen.
     */
    public static boolean sIsShowing = false;

    Activity mActivity;

    WebViewFactory mViewFactory;

    WebViewClient mClient;

    FrameLayout mLayout;

    private Runnable mCloseRunnable;

    private Handler mHandler;

    private String mPageUrl;

    private int mShowtime;

    private IFullscreenContentLoader mContentLoader;

    private ResponseBean.ResponseData mResponseData;

    private ResponseBean mFullResponseData;

    private FullscreenParams.ScriptsParams mParams;

    private ChromeClient mChromeClient;

    @Override
    public View onCreate(Bundle savedInstanceState, Activity curerntActivity) {
        sIsShowing = true;
        mActivity = curerntActivity;
        mPageUrl = mActivity.getIntent().getStringExtra(URL_KEY);
        FullscreenParams fullscreenParams = RentavikFullscreenConfiguration
                .getFullscreenParams(mPageUrl);
        if (fullscreenParams == null) {
            return null;
        }
        init(fullscreenParams);
        createLayout();
        autoClose(mShowtime);
        return mLayout;
    }

    private void init(FullscreenParams fullscreenParams) {
        mParams = fullscreenParams.getScriptsParams();
        mFullResponseData = mParams.getFullResponseData();
        mResponseData = mParams.getResponseData();
        mContentLoader = mParams.getContentLoader();
        mShowtime = mParams.getInterstitialShowtime();
        mClient = mParams.getWebViewClient();
        // Falls back to a default WebViewClient so configureFinally always has a client to
        // install.
        mClient = mClient == null ? new WebViewClient() : mClient;
    }

    /**
     * {@inheritDoc}
     * */
    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        /* pass key events on to the web view's lifecycle handler */
        return mViewFactory != null && mViewFactory.getLifecycle().onKey(mActivity, keyCode, event);
    }

    private void createLayout() {
        // The factory must exist before the loader can be given its web view, so this step must
        // come first.
        createComponent();
        mContentLoader.loadContent(mViewFactory.getWebView());
        mLayout = new FrameLayout(mActivity);
        mLayout.addView(mViewFactory.getView());
    }

    private void createComponent() {
        mViewFactory = new WebViewFactory(mActivity, mResponseData, mFullResponseData);
        mViewFactory.createForFullscreen(this);
    }

    /**
     * Only logs load progress and console output at debug level; it does not change page
     * behaviour.
     */
    private class ChromeClient extends WebChromeClient {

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
        // Drops this page's entry from the params registry, which onCreate filled, so stale params
        // are not reused.
        RentavikFullscreenConfiguration.removeFullscreenParams(mPageUrl);
        if (mContentLoader != null) {
            mContentLoader.stopLoading();
        }
        if (mViewFactory != null) {
            mViewFactory.getLifecycle().onDestroy(curerntActivity);
        }
        mHandler = null;
        mCloseRunnable = null;
        sIsShowing = false;
    }

    @Override
    public void onPause(Activity curerntActivity) {
        // Cancels the pending close so the show time does not run out while the activity is
        // paused.
        mHandler.removeCallbacks(mCloseRunnable);
        if (mViewFactory != null) {
            mViewFactory.getLifecycle().onPause(curerntActivity);
        }
    }

    @Override
    public void onResume(Activity curerntActivity) {
        if (mViewFactory != null) {
            mViewFactory.getLifecycle().onResume(curerntActivity);
        }
        // Restarts the full show time from zero rather than resuming the time that was left.
        autoClose(mShowtime);
    }

    /**
     * Creates a new Handler on the calling thread and a runnable that finishes the activity, then
     * posts it after the delay. For example, a show time of 15 becomes 15 * 1000 = 15000 ms. The
     * stored runnable is the one that onPause cancels and closeActivity reuses.
     */
    private void autoClose(Integer showtime) {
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
    public void closeActivity() {
        LOG.logInfo(TAG, "Closing activity from javascript...");
        // Runs the same runnable as the timer, on the UI thread, because script bridge calls may
        // arrive on another thread.
        mActivity.runOnUiThread(mCloseRunnable);
    }

    /**
     * {@inheritDoc}
     * */
    @Override
    public boolean onTouchEvent(Activity currentActivity, MotionEvent event) {
        return false;
    }

    @Override
    public void openExternalURL(String url) {
        if (url != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.startActivity(intent);
            } catch (Exception anfe) {
                LOG.logError(TAG, anfe.getMessage());
            }
        } else {
            LOG.logInfo(TAG, "External url to open is NULL");
        }
    }

    /**
     * {@inheritDoc}
     * */
    @Override
    public ViewGroup.LayoutParams getAttachParameters() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
    }

    @Override
    public void getSdkVersion() {
        if (mViewFactory != null) {
            // Injects a script that calls window.rentavikSdkVersion with the SDK version string,
            // and only if the page defines that function.
            mViewFactory.getWebView().loadUrl(
                    "javascript: if (window.rentavikSdkVersion != null) "
                            + "window.rentavikSdkVersion('" + Constants.SDK_VERSION + "')");
        }
    }

    @Override
    public void configure(RewardsView view) {
        // Exposes this object to page script under the name ScriptActivity, so script can call
        // closeActivity, openExternalURL and getSdkVersion.
        view.addJavascriptInterface(this, SCRIPT_INTERFACE_NAME);
    }

    @Override
    public void configure(OrmmaView view) {
        view.setListener(createRichMediaListener());
    }

    @Override
    public void configure(MraidView view) {
        view.setRichMediaListener(createRichMediaListener());
    }

    private IRichMediaAdListener createRichMediaListener() {
        IRichMediaAdListener listener = mParams.getRichMediaListener();
        // Uses an EmptyRichMediaAdListener when the params supply none, so the views always
        // receive a listener.
        return listener != null ? listener : new EmptyRichMediaAdListener();
    }

    @Override
    public void configure(OverlayContainer<RewardsView> view) {
        // Configures the wrapped RewardsView first, then attaches the overlay to the activity's
        // content view. This object acts as the close listener, so a close click reaches onClick
        // and finishes the activity.
        configure(view.getChildView());
        view.setParentView((ViewGroup) mActivity.findViewById(android.R.id.content));
        view.setCloseListener(this);
    }

    @Override
    public void configureFinally(final WebView webView, View layout, IActivityLifeCycleAware lifecycleAware) {
        // Prefers the wrapping layout when the factory supplies one, so the full-screen layout
        // params go on the outermost view.
        View view = layout != null ? layout : webView;

        final int fillParent = Utils.getFillparentValue();
        view.setLayoutParams(new FrameLayout.LayoutParams(fillParent, fillParent, Gravity.CENTER));
        webView.setWebViewClient(mClient);

        // The chrome client is only installed on API level 7 and above.
        if (Build.VERSION.SDK_INT >= 7) {
            mChromeClient = new ChromeClient();
            webView.setWebChromeClient(mChromeClient);
        }

        if (view instanceof CloseableContainer) {
            ((CloseableContainer) view).setCloseClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Assumes the web view inside a CloseableContainer is an MraidView and lets it
                    // run its own close handling.
                    MraidView mraid = (MraidView) webView;
                    mraid.closeExternally();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        mActivity.finish();
    }
}
