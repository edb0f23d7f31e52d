package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenOverlayContainer;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.UiSafeWebView;

/**
 * This class encapsulates possible realization of different interstitial
 * overlays that receive html and possibly script content.
 * 
 */
public class ScriptInterstitialOverlay<T extends UiSafeWebView & IActivityLifeCycleAware> extends
		FullscreenOverlayContainer<T> implements IJsBridge {

  	public ScriptInterstitialOverlay(T child) {
		// Uses the same network name as the script adaptors' listeners.
		super(child, "rentavikScript");
		
		// exposes this overlay to the creative's javascript as ScriptActivity
		((WebView)child).addJavascriptInterface(this, "ScriptActivity");
	}

	/**
	 * The child learns its hosting overlay before the overlay is shown, and releases it before the
	 * overlay is hidden.
	 */
	@Override
  	public void showOverlayed() {
        getChildView().setHostingOverlay(this);
        super.showOverlayed();
  	}
	
	@Override
	public void hideOverlayed() {
        getChildView().setHostingOverlay(null);
		super.hideOverlayed();
	}
	
	// Methods that are called when js required an action
	
    /**
     * Close the webView activity Method. {@inheritDoc}
     */
	@JavascriptInterface
	public void closeActivity() {
		// JavaScript interface calls arrive on a WebView background thread, so this overlay is
		// posted to mHandler as a task instead of running here.
		mHandler.post(this);
	}

    /**
     * Opening the external URL in the browser from webView. {@inheritDoc}
     */
    @JavascriptInterface
    public void openExternalURL(String url) {
        // A null url is only logged. Any exception from starting the view intent, such as no app
        // for the URI, is logged and not thrown back to the script.
        if (url != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getChildView().getContext().startActivity(intent);
            } catch (Exception anfe) {
                LOG.logError(TAG, anfe.getMessage());
            }
        } else {
            LOG.logInfo(TAG, "External url to open is NULL");
        }
    }

    /**
     * The method is called from webView to notify sdk about version. {@inheritDoc}
     */
    @JavascriptInterface
    public void getSdkVersion() {
        // Loading the javascript to notify the webView(creative) about SDK version. 
  		((UiSafeWebView)getChildView()).loadUrl("javascript: if (window.rentavikSdkVersion != null) window.rentavikSdkVersion('" + Constants.SDK_VERSION + "')");
    }
  	
}
