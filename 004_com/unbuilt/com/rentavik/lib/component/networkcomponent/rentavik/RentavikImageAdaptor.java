/*
 * Fetches an ad image from a server-given URL and shows it either as a banner ImageView wrapped
 * for click tracking or as a fullscreen interstitial. checkParameters reads the URL, interstitial
 * flag and show time. getNewAd, precacheAd and precacheInterstitialAd all go through
 * downloadImage, which starts an ImageFetchTask whose callback holds the adaptor weakly. On
 * success a banner bitmap goes into mImage and didLoad is reported; an interstitial bitmap is kept
 * in mInterstitialBitmap and either launches the fullscreen activity or, when precaching, reports
 * didLoad. beforeLaunch sets the static sImageAdaptor and ImageFullscreen.sIsShowing;
 * onActivityNotFound clears both, and destroy clears sImageAdaptor.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.ImageFetchTask;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;

final class RentavikImageAdaptor extends AbstractRentavikAdaptor {
    static final String NETWORK_NAME = "rentavikImage";
    
    /**
     * Static, so it holds at most one adaptor across all instances; it is set in beforeLaunch and
     * cleared in onActivityNotFound and destroy.
     */
    static RentavikImageAdaptor sImageAdaptor;
    
    private String mImageUrl;
    
    /**
     * Passed to the fullscreen activity as the interstitialShowtime extra; it is 15 when the
     * server sends none.
     */
    private Integer mInterstitialShowtime;
    
    private ActivtyLauncher mActivityLauncher;
    
    
    /**
     * Kept after an interstitial fetch so showPrecachedInterstitialAd can launch later without
     * fetching again.
     */
    Bitmap mInterstitialBitmap;
    
    /**
     * Created in getAd before the fetch starts, because the success callback writes the bitmap
     * straight into it.
     */
    ImageView mImage;
    
    boolean mIsInterstitial;
    
    /**
     * Copies the ad type and precache flag when the request is made, so each result is handled as
     * it was requested even if the adaptor's flags change meanwhile.
     */
    private static class ImageCallback extends DefaultRequestCallback<Bitmap> {
        /**
         * Weak, so a pending fetch does not keep a discarded adaptor alive; a cleared reference or
         * a destroyed adaptor drops the result silently.
         */
        private final WeakReference<RentavikImageAdaptor> mAdaptor;
        
        private boolean mIsInterstitial;
        private boolean mIsPrecache;
        
        private ImageCallback(RentavikImageAdaptor adaptor) {
            mAdaptor = new WeakReference<RentavikImageAdaptor>(adaptor);
        }
        
        @Override
        public void onSuccessUi(Bitmap param) {
            RentavikImageAdaptor adaptor = mAdaptor.get();
            if (adaptor == null || adaptor.isDestroyed()) {
                return;
            }
            if (!mIsInterstitial) {
                ImageView image = adaptor.mImage;
                // Makes the view resize to keep the bitmap's aspect ratio.
                image.setAdjustViewBounds(true);
                image.setImageBitmap(param);
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
                LOG.logInfo(adaptor.mTag, "Image fetched by url came from rentavik.");
            } else {
                handleInterstitial(param, mIsPrecache, adaptor);
            }
        }

        @Override
        public void onFailUi(Bitmap param) {
            RentavikImageAdaptor adaptor = mAdaptor.get();
            if (adaptor == null || adaptor.isDestroyed()) {
                return;
            }
            LOG.logError(adaptor.mTag, "Image was not fetched. See log for details.");
            // Reported with the ad type of this fetch and an empty reason.
            adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "");
        }
        
        private void setIsInterstitial(boolean interstitial) {
            mIsInterstitial = interstitial;
            
        }
        
        private void setPrecache(boolean isPrecache) {
            mIsPrecache = isPrecache;
        }
    }
    
    RentavikImageAdaptor(Context context, String viewId) {
        super(context, viewId);
        mTag = viewId + " " + RentavikImageAdaptor.class.getSimpleName();
        SdCardWatchingService.startWatching(context);
        ImageCache.initCache(context);
    }
    
    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        super.checkParameters(paramsFromServer);
        
        mImageUrl = getResponseData().getImageUrl();
        Integer isInterstital = getResponseData().getIsInterstital();
        // Only the value 1 marks an interstitial: null, 0 or 2 all give a banner.
        mIsInterstitial = isInterstital != null && isInterstital.intValue() == 1
                ? true 
                : false;
        
        // Both ad types fetch this URL, so it is required either way.
        checkNotNull(mImageUrl, "imageUrl can not be null");
        
        mInterstitialShowtime = getResponseData().getInterstitialShowtime();
        
        if (mInterstitialShowtime == null) {
            mInterstitialShowtime = 15;
        }
    }

    @Override
    public Intent getIntent() {
        // The bitmap is not put in the intent; it stays in mInterstitialBitmap.
        Intent intent = 
            new Intent(getContext().getApplicationContext(), 
                    RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey", 
                ImageFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("interstitialShowtime", 
                mInterstitialShowtime);
        return intent;
    }

    @Override
    public boolean isAllowedToLaunch() {
        // The flag is static, so while any image fullscreen is marked showing, no instance may
        // launch another.
        return !ImageFullscreen.sIsShowing;
    }

    @Override
    public void onActivityNotFound(String className) {
        ImageFullscreen.sIsShowing = false;
        sImageAdaptor = null;
    }

    @Override
    public void beforeLaunch() {
        sImageAdaptor = this;
        ImageFullscreen.sIsShowing = true;
    }
    
    void launchActivity() {
        // Created once on first launch and reused for later launches.
        if (mActivityLauncher == null) {
            mActivityLauncher = new ActivtyLauncher(this, getContext())
                    .setTag(mTag);
        }
        mActivityLauncher.launchActivity();
    }
    
    private ViewGroup wrapImageView(ImageView image) {
        ViewGroup clickAdaptor = 
            new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
        clickAdaptor.addView(image);
        return clickAdaptor;
    }
    
    private ImageView createImageView() {
        ImageView img = new ImageView(getContext());
        // On press, the view is shifted by one pixel right and down for 300 ms as feedback;
        // returning true consumes every touch event in the ImageView.
        img.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        Animation anim = new TranslateAnimation(0, 1, 0, 1);
                        anim.setDuration(300);
                        view.startAnimation(anim);
                        break;
                }
                return true;
            }
        });
        return img;
    }
    
    static void handleInterstitial(Bitmap bMap, boolean isPrecache, RentavikImageAdaptor adaptor) {
        // The bitmap is stored first so it is in place whether the launch happens now or later.
        // Not precaching launches at once; precaching only reports didLoad with interstitial true
        // and waits for showPrecachedInterstitialAd.
        adaptor.mInterstitialBitmap = bMap;
        if (!isPrecache) {
            adaptor.launchActivity();
        } else {
            adaptor.getAdaptorListener().didLoad(NETWORK_NAME, true);
        }
    }
    
    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mIsInterstitial 
            ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE 
            : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public View getNewAd() {
        return getAd(false);
    }

    @Override
    public View precacheAd() {
        return getAd(true);
    }

    @Override
    public void precacheInterstitialAd() {
        downloadImage(true);
    }
    
    @Override
    public void showPrecachedInterstitialAd() {
        handleInterstitial(mInterstitialBitmap, false, this);
    }

    private View getAd(boolean precache) {
        // A banner returns its wrapped view at once while the image still loads; an interstitial
        // returns null and shows only through the callback.
        if (!mIsInterstitial) {
            mImage = createImageView();
            downloadImage(precache);
            return wrapImageView(mImage);
        } else {
            downloadImage(precache);
            return null;
        }
        
    }

    
    private void downloadImage(boolean isPrecache) {
        setPrecacheRequest(isPrecache);
        ImageCallback imageCallback = new ImageCallback(this);
        imageCallback.setIsInterstitial(mIsInterstitial);
        imageCallback.setPrecache(isPrecache);
        // Kept in the field so destroy can cancel it; each download replaces the previous task
        // here.
        mLoadImageTask = 
                new ImageFetchTask(mImageUrl, imageCallback); 
        mLoadImageTask.setCache(ImageCache.getInstance());
        Context context = getContext();
        mLoadImageTask.setScale(Utils.getScale(context));
        mLoadImageTask.execute();
    }

    
    @Override
    public boolean supports(String action) {
        return true;
    }

    @Override
    public void destroy() {
        if (mLoadImageTask != null) {
            // Cancelling stops a pending result; the callback's isDestroyed check covers one that
            // arrives anyway.
            mLoadImageTask.cancel(true);
        }
        mImage = null;
        mInterstitialBitmap = null;

        sImageAdaptor = null;

        super.destroy();
    }
    
    private ImageFetchTask mLoadImageTask;
}
