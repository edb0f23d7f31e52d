/*
 * Carries options for fullscreen content; only a video parameter set exists, created lazily on the
 * first getVideoParams call and reused after that, so every caller edits one VideoParams in place.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import com.rentavik.lib.component.networkcomponent.rentavik.video.RentavikVideoAdaptor;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class FullscreenParams {

   
    private VideoParams mVideoParams;
    
    public VideoParams getVideoParams() {
        if (mVideoParams == null) {
            mVideoParams = new VideoParams();
        }
        
        return mVideoParams;
    }
    
    /**
     * The private constructor means instances come only from getVideoParams. ClickResponseHandler
     * overrides the visit button and skip delay and adds the callback arrays; the other fields
     * keep the defaults below.
     */
    public static final class VideoParams {
        public static final int TOOLBAR_HEIGHT = 48;
        public static final int TIMEOUT_TO_LOAD = 10000;
        
        private int mHideToolbarAfter = 7000;
        private int mShowSkipButtonAfter = 4000;
        /**
         * Held through a weak reference, so these params do not keep the video component alive.
         */
        private Reference<RentavikVideoAdaptor> mVideoComponent;
        private boolean mIsPrepared;
        
        private String[] mMiddleVideoCallback;
        private String[] mEndVideoCallback;
        
        private boolean mShowVisitButton = true;
        
        private VideoParams() {            
        }

        public int getHideToolbarAfter() {
            return mHideToolbarAfter;
        }

        /**
         * Null keeps the current value, so the 7000 default stays when nothing is given;
         * setShowSkipButtonAfter works the same way.
         */
        public void setHideToolbarAfter(Integer hideToolbarAfter) {
            if (hideToolbarAfter != null) {
                mHideToolbarAfter = hideToolbarAfter;
            }
        }

        public int getShowSkipButtonAfter() {
            return mShowSkipButtonAfter;
        }

        public void setShowSkipButtonAfter(Integer showSkipButtonAfter) {
            if (showSkipButtonAfter != null) {
                mShowSkipButtonAfter = showSkipButtonAfter;
            }
        }
        
        public void setVideoComponent(WeakReference<RentavikVideoAdaptor> videoComponent) {
            mVideoComponent = videoComponent;
        }
        
        public Reference<RentavikVideoAdaptor> getVideoComponent() {
            return mVideoComponent;
        }
        
        public boolean isPrepared() {
            return mIsPrepared;
        }
        
        public void setIsPrepared(boolean isPrepared) {
            mIsPrepared = isPrepared;
        }
        
        public String[] getMiddleVideoCallback() {
            return mMiddleVideoCallback;
        }
        
        public void setMiddleVideoCallback(String[] middleVideoCallback) {
            this.mMiddleVideoCallback = middleVideoCallback;
        }
        
        public String[] getEndVideoCallback() {
            return mEndVideoCallback;
        }
        
        public void setEndVideoCallback(String[] endVideoCallback) {
            mEndVideoCallback = endVideoCallback;
        }
        
        public boolean isShowVisitButton() {
            return mShowVisitButton;
        }
        
        public void setShowVisitButton(boolean showVisitButton) {
            mShowVisitButton = showVisitButton;
        }
    }
}
