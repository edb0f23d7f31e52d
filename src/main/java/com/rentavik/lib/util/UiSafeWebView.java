package com.rentavik.lib.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IDestroyableActivityLifecycleAware;

/**
 * WebView which posts load operations to the UI thread's loop when they are
 * performed from a non UI thread starting from API level 14.
 * When the application is paused or resumed, the corresponding callbacks
 * are forwarded to the WebView object.
 */
public class UiSafeWebView extends WebView implements IDestroyableActivityLifecycleAware,
        OverlayContainer.IOverlayListener  {
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private OverlayContainer<?> mHostingOverlay;
    private volatile boolean mWasDestroyed;
    private boolean mInterstitial;

    /**
     * JavaScript is turned on for every instance, before any page can be loaded.
     */
    public UiSafeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
    
    @Override
    @TargetApi(11)
    public void onPause(Activity activity) {
        // WebView.onPause() and onResume() exist only from API level 11, so older devices skip the
        // call.
        if (Build.VERSION.SDK_INT>10) {
            onPause();
        }
    }
    
    @Override
    public void onDestroy(Activity activity) {
        // Volatile because load calls may arrive from non-UI threads. Once set, every later load
        // call returns without doing anything.
        mWasDestroyed = true;
    }
    
    @Override
    @TargetApi(11)
    public void onResume(Activity activity) {
        if (Build.VERSION.SDK_INT>10) {
            onResume();
        }
    }

    @Override
    public void loadUrl(final String url) {
        if (mWasDestroyed) {
            return;
        }
        // The destroyed check happens at call time; a posted load runs later on the main looper.
        if (shouldPostInMainThread()) {
            mUiHandler.post(new SafeRunnable(this) {
                @Override public void doRun() {
                    UiSafeWebView.super.loadUrl(url);
                }});
        } else {
            try {
                super.loadUrl(url);
            } catch (Exception anyException) {
                // exceptions from the WebView component are ignored
            }
        }
    }

    @Override
    public void loadData(final String data, final String mimeType, final String encoding) {
        if (mWasDestroyed) {
            return;
        }
        if (shouldPostInMainThread()) {
            mUiHandler.post(new SafeRunnable(this) {
                @Override public void doRun() {
                    UiSafeWebView.super.loadData(data, mimeType, encoding);
                }});
        } else {
            super.loadData(data, mimeType, encoding);
        }
    }

    @Override
    public void loadDataWithBaseURL(final String baseUrl, final String data,
            final String mimeType, final String encoding, final String historyUrl) {
        if (mWasDestroyed) {
            return;
        }
        if (shouldPostInMainThread()) {
            mUiHandler.post(new SafeRunnable(this) {
                @Override public void doRun() {
                    UiSafeWebView.super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
                }});
        } else {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public boolean onKey(Activity activity, int code, KeyEvent event) {
        // Never consumes keys forwarded from the activity.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In interstitial mode the menu button is muted.
        return (mInterstitial && keyCode == KeyEvent.KEYCODE_MENU) ? true : super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps the WebView redrawing on 3.0+ Honeycomb and above
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            // Invalidating inside onDraw schedules another draw, so the view redraws continuously
            // on these versions.
            invalidate();
        }
    }

    @Override
    public boolean wasDestroyed() {
        return mWasDestroyed;
    }

    /**
     * Checks whether the loading should be posted to the UI thread.
     * @return true, if running on API level 14 or higher and the current thread is not the main thread.
     */
    private static boolean shouldPostInMainThread() {
        return Build.VERSION.SDK_INT >= 14
                && !Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }
    
    public boolean isInterstitial() {
        return mInterstitial;
    }

    public void setInterstitial(boolean isInterstitial) {
        this.mInterstitial = isInterstitial;
    }

    @Override
    public void onShowOverlay() {
    }

    @Override
    public void onCloseOverlay() {
        // The context must be an Activity, or this cast throws ClassCastException.
        onDestroy((Activity)getContext());
    }
    
    public OverlayContainer<?> getHostingOverlay() {
        return mHostingOverlay;
    }

    public void setHostingOverlay(OverlayContainer<?> hostingOverlay) {
        this.mHostingOverlay = hostingOverlay;
    }

}
