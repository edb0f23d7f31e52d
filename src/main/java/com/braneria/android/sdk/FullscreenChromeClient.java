package com.braneria.android.sdk;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Shows a page's fullscreen custom view over the ad content and hides it again. A focused
 * VideoView inside it is handed to adView.videoController.
 */
final class FullscreenChromeClient extends WebChromeClient {
    
    final AdView adView;
    private WebChromeClient.CustomViewCallback callback;
    
    FullscreenChromeClient(AdView adView) {
        super();
        this.adView = adView;
    }
    
    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        
        // if a view already exists then immediately terminate the new one
        if (adView.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        
        adView.customView = view;
        
        this.callback = callback;
        if(view instanceof FrameLayout) {
            // full screen view contains a layout
            // check to see if it contains a video
            FrameLayout layout = (FrameLayout) view;
            View focusedChild = layout.getFocusedChild();
            
            // Only a VideoView that currently holds focus in the layout is detected.
            if(focusedChild instanceof VideoView) {
                // it's a video
                VideoView videoView = (VideoView) focusedChild;
                
                // set the videoview to the video controller
                adView.videoController.setVideoView(videoView);
                adView.videoController.setOnCompletionListener(new VideoCompletionListener(this));
            }
        }
        
        adView.rootLayout.addView(adView.customView);
        
        // Content stays hidden until onHideCustomView makes it visible again.
        adView.contentLayout.setVisibility(View.GONE);
        adView.customView.setVisibility(View.VISIBLE);
        adView.customView.bringToFront();
    }

    @Override
    public synchronized final void onHideCustomView() {
        super.onHideCustomView();
        
        // Repeated hide calls, or a hide with nothing shown, do nothing.
        if (adView.customView == null) {
            return;
        }
        
        // detach the video from the video controller
        adView.videoController.setVideoView(null);
        
        adView.customView.setVisibility(View.GONE);
        adView.rootLayout.removeView(adView.customView);
        // Cleared so the next onShowCustomView is accepted.
        adView.customView = null;
        callback.onCustomViewHidden();
        
        adView.contentLayout.setVisibility(View.VISIBLE);
    }
    
}
