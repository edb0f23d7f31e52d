/*
 * Loads a given URL into a WebView, optionally sending form data with the request. loadContent
 * stores the view and starts the request, and stopLoading halts it and releases the view.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.os.Build;
import android.webkit.WebView;

import com.rentavik.lib.util.Utils;

/**
 * Loads URL content to the WebView
 */
public class UrlContentLoader implements IFullscreenContentLoader {

    private final String mUrl;
    private String mDataToPost;
    private WebView mView;

    public UrlContentLoader(String url) {
        this(url, null);
    }

    public UrlContentLoader(String url, String dataToPost) {
        mUrl = url;
        mDataToPost = dataToPost;
    }

    private void postRequest() {
        byte[] paramsBytes = null;
        if (mDataToPost != null) {
            paramsBytes = Utils.getParamsBytes(mDataToPost);
        }
        if(Build.VERSION.SDK_INT >= 5){
            mView.postUrl(mUrl, paramsBytes);
        }else{
            mView.loadUrl(mDataToPost != null ? mUrl+"?"+mDataToPost : mUrl);
        }
        
    }

    /** {@inheritDoc} */
    @Override
    public void loadContent(WebView view) {
        mView = view;
        postRequest();
    }

    /** {@inheritDoc} */
    @Override
    public void stopLoading() {
        // Expects loadContent to have set the view, and clears the reference afterwards so the
        // loader stops holding it.
        mView.stopLoading();
        mView = null;
    }

}
