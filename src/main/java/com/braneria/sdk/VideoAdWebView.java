/*
 * Base web view for video ads that exposes a VideoInterface to page scripts under the JavaScript
 * name Video.
 */
package com.braneria.sdk;

import android.content.Context;

abstract class VideoAdWebView extends BaseAdWebView {
    protected VideoInterface videoInterface;
    
    public VideoAdWebView(Context context) {
        super(context);
                
        videoInterface = new VideoInterface(this);
        this.getWebView().addJavascriptInterface(videoInterface, "Video");
    }
}
