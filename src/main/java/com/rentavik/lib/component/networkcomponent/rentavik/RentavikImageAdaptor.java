/*
 * Loads one Rentavik image ad and shows it either as a banner view or as a full-screen
 * interstitial. checkParameters reads the image URL, interstitial flag, show time and transparency
 * bit from the server response. getAd or precacheInterstitialAd then starts an ImageFetchTask
 * whose ImageCallback comes back on the UI thread. For a banner the bitmap goes into mImage, which
 * was already wrapped and returned. For an interstitial, handleInterstitial builds and stores a
 * wrapped view, reports the load and, unless precaching, shows it in a FullscreenOverlayContainer
 * whose open and close events come back through onShowOverlay and onCloseOverlay.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentavik.lib.component.AdaptorCustomFullscreen;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.ImageFetchTask;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.Utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Adaptor that shows a Rentavik image ad, either as a banner or as an interstitial.
 */
public final class RentavikImageAdaptor extends AbstractRentavikAdaptor implements OverlayContainer.IOverlayListener {

    /* package */ static final String NETWORK_NAME = "rentavikImage";

    /**
     * Passed to the listener when the interstitial overlay is shown and dismissed; built once and
     * shared by every instance.
     */
    private static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO =
            new IRentavikAdaptorListener.FullscreenInfo(NETWORK_NAME, true);

    static RentavikImageAdaptor sImageAdaptor;
    /**
     * Bit of the ad type's extended property which means that the interstitial background should be transparent.
     */
    private static final int TRANSPARENT_INTERSTITIAL_EXTENDED_PROPERTY_FLAG = 0x001000;

    /**
     * The most recent download; each downloadImage call replaces it, so stop cancels only the
     * latest task.
     */
    private ImageFetchTask mLoadImageTask;
    private String mImageUrl;
    /* package */ ImageView mImage;
    /* package */ boolean mIsInterstitial;
    /* package */View mInterstitialView;
    /**
     * Handed to the fullscreen container as its show time; checkParameters sets it to 15 when the
     * response leaves it out.
     */
    private Integer mInterstitialShowtime;
    
    /**
     * Set from the extended-property bit in checkParameters; when true the fullscreen background
     * is made transparent.
     */
    private boolean mIsTransparentBg;

	/**
	 * Starts SD-card watching and initialises the shared image cache before any download, since
	 * downloadImage attaches ImageCache.getInstance() to every task.
	 */
	RentavikImageAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        mTag = viewId + " RentavikImageAdaptor";
        // register sdcard mount/unmount events
        SdCardWatchingService.startWatching(context);
        ImageCache.initCache(context);
    }

    /**
     * Image adaptor class callback.
     *
     */
    private static final class ImageCallback extends DefaultRequestCallback<Bitmap> {

        /**
         * Held weakly so a pending download does not keep a discarded adaptor alive; a cleared
         * reference makes both callbacks return without doing anything.
         */
        private final Reference<RentavikImageAdaptor> mAdaptor;
        private boolean mIsInterstitial;
        private boolean mIsPrecache;

        private ImageCallback(final RentavikImageAdaptor adaptor) {
            mAdaptor = new WeakReference<RentavikImageAdaptor>(adaptor);
        }

        /**
         * Ignores results arriving after the adaptor was collected or stopped. Banner mode fills
         * the image view that getAd already wrapped and returned, so the visible banner updates in
         * place. Interstitial mode hands the bitmap to handleInterstitial along with the precache
         * flag.
         */
        @Override
        public void onSuccessUi(final Bitmap bitmap) {
            final RentavikImageAdaptor adaptor = mAdaptor.get();
            if (adaptor == null || adaptor.isStopped()) {
                return;
            }
            if (!mIsInterstitial) {
                final ImageView image = adaptor.mImage;
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
                LOG.logInfo(adaptor.mTag, "Image fetched by url came from rentavik.");
            } else {
                handleInterstitial(bitmap, mIsPrecache, adaptor);
            }
        }

        /**
         * Reports failure to the listener with an empty message and the mode copied from the
         * adaptor when the download began; stale results are dropped the same way as on success.
         */
        @Override
        public void onFailUi(final Bitmap bitmap) {
            final RentavikImageAdaptor adaptor = mAdaptor.get();
            if (adaptor == null || adaptor.isStopped()) {
                return;
            }
            LOG.logError(adaptor.mTag, "Image was not fetched. See log for details.");
            final IRentavikAdaptorListener listener = adaptor.getAdaptorListener();
            listener.failedToLoad(NETWORK_NAME, mIsInterstitial, "");
        }

        private void setIsInterstitial(final boolean isInterstitial) {
            mIsInterstitial = isInterstitial;
        }

        private void setPrecache(final boolean isPrecache) {
            mIsPrecache = isPrecache;
        }
    }

    /**
     * Builds a fresh image view for the bitmap and wraps it in a ClickAwareWrapper before storing
     * and showing it, so interstitial taps pass through the same wrapper as banner taps.
     */
    static void handleInterstitial(final Bitmap bMap, final boolean isPrecache, final RentavikImageAdaptor adaptor) {
        final ImageView imageView = adaptor.createImageView();
        imageView.setImageBitmap(bMap);
        handleInterstitial(adaptor.wrapImageView(imageView), isPrecache, adaptor);
    }

    /**
     * Stores the view first, so showPrecachedInterstitialAd can show it later, and reports didLoad
     * before any display. With isPrecache false and a non-null view, it centres the view in an
     * AdaptorCustomFullscreen and clears the background when the transparency bit was set. It then
     * opens an overlay with the skip delay, the show time and this adaptor as listener.
     */
    static void handleInterstitial(final View img, final boolean isPrecache, final RentavikImageAdaptor adaptor) {
        adaptor.mInterstitialView = img;
        adaptor.getAdaptorListener().didLoad(NETWORK_NAME, true);
        if (!isPrecache) {
	        if (img != null) {
	            img.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
	                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	            final AdaptorCustomFullscreen adaptorCustom = new AdaptorCustomFullscreen(adaptor.getContext());
	            adaptorCustom.addView(img);
	            if(adaptor.mIsTransparentBg){
		            adaptorCustom.setBackgroundColor(Color.TRANSPARENT);
	            }
	            // Focusable in touch mode so the following requestFocus still takes effect while
	            // the user is touching the screen.
	            img.setFocusableInTouchMode(true);
	            img.requestFocus();
	            final FullscreenOverlayContainer<?> fullscreenImg = new FullscreenOverlayContainer<>(adaptorCustom,
	                    NETWORK_NAME);
	            final Integer skipButtonActivationTime = adaptor.getResponseData().getSkipButtonActivationTime();
	            if(skipButtonActivationTime != null) {
	                // The response gives the skip delay in seconds, e.g. 5 becomes 5000 ms; with
	                // no value the container keeps its own timeout.
	                fullscreenImg.setCloseButtonActivationTimeout(skipButtonActivationTime * 1000); //pass milliseconds not seconds
	            }
	            fullscreenImg.setRemoveOverlayedChildren(false);
	            fullscreenImg.setInterstitialShowtime(adaptor.mInterstitialShowtime);
	            fullscreenImg.setOverlayListener(adaptor);
	            fullscreenImg.showOverlayed();
	        } else {
	            LOG.logError(NETWORK_NAME, "View to show as custom interstitial is null. " +
	                    "This could be cased by invalid success notification from ad network.");
	        }
        }
    }

    @Override
    public void onShowOverlay() {
        getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
    }

    @Override
    public void onCloseOverlay() {
        getAdaptorListener().dismissedFullscreen(FULLSCREEN_INFO);
    }

    @Override
    protected void checkParameters(final Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        super.checkParameters(paramsFromServer);
        mImageUrl = getResponseData().getImageUrl();
        final Integer isInterstital = getResponseData().getIsInterstital();
        // Only a value of exactly 1 marks the ad as interstitial; null, 0 or 2 all give a banner.
        mIsInterstitial = (isInterstital != null) && (isInterstital == 1);
        Utils.checkNotNull(mImageUrl, "imageUrl can not be null");
        mInterstitialShowtime = getResponseData().getInterstitialShowtime();
        
        if(mInterstitialShowtime == null) {
        	mInterstitialShowtime = 15;
        }
        
        ResponseBean.ResponseData.AdType adType = getResponseData().getAdType();
        if (adType != null && adType.getExtendedProperty() != null){
        	// Tests one bit: an extended property of 0x001001 has bit 0x001000 set and gives a
        	// transparent background, while 0x000FFF does not. When the ad type or its property is
        	// missing, the field keeps its previous value.
        	mIsTransparentBg = (adType.getExtendedProperty() & TRANSPARENT_INTERSTITIAL_EXTENDED_PROPERTY_FLAG) != 0;
        } 
        mIsInterstitial = (isInterstital != null) && (isInterstital == 1);    
    }

    /**
     * Image wrapping method.
     * 
     * @param image
     *            image to wrap.
     * @return wrapped image.
     */
    private ViewGroup wrapImageView(final ImageView image) {
        // Returns a ClickAwareWrapper built with the listener, view id and network name, holding
        // the image as its only child; the wrapper is the view that gets displayed.
        image.setFocusable(true);
        final ViewGroup viewGroup = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
        viewGroup.addView(image);
        return viewGroup;
    }

    /**
     * Image creation method.
     *
     * @return ImageView instance.
     */
    ImageView createImageView() {
        // Banners get the resolver's layout parameters. Interstitials get none here, because
        // handleInterstitial later sets centred wrap-content FrameLayout parameters.
        final ImageView view = new ImageView(getContext());
        if (!mIsInterstitial) {
            view.setLayoutParams(getLayoutParamsResolver().resolveParameters());
        }
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // On a press the image shifts by one pixel in x and y over 300 ms as touch feedback.
        // Returning true for every action consumes all touch events delivered to the image view
        // itself.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    final Animation an = new TranslateAnimation(0F, 1F, 0F, 1F);
                    an.setDuration(300L);
                    view.startAnimation(an);
                    break;
                default:
                    break;
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        // Depends on mIsInterstitial, so it reports a banner until checkParameters has read the
        // response.
        return mIsInterstitial ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    protected View doGetNewAd() {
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
    	// Shows the view stored by an earlier precached load. handleInterstitial reports didLoad
    	// again and, if no view was stored, only logs an error.
    	handleInterstitial(mInterstitialView, false, this);
    }
    
    /**
     * Common getNewAd and precacheAd method. If adaptor is interstitial,
     * it returns null. Else it create imageview and starts an ImageFetchTask. 
     * 
     * @param precache - true for precacheAd method, false  for getNewAd method 
     * @return wrapped ImageView if result adaptor is not interstitial
     */
    private View getAd(boolean precache){
        // Banners create and wrap the image view before the download starts, so the returned
        // wrapper is filled in later by the callback. Interstitials return null, because their
        // view only exists once handleInterstitial runs on success.
        if (!mIsInterstitial) {
            mImage = createImageView();
            downloadImage(precache);
            return wrapImageView(mImage);
        } else {
        	downloadImage(precache);
        	return null;
        }
    }
    
    /**
     * create a new ImageCallback, sets interstitial and precache flags to it, and starts an ImageFetchTask
     * 
     * @param isPrecache - true for precacheAd method, false  for getNewAd method 
     */
    private void downloadImage(boolean isPrecache) {
    	// Each call makes a new callback carrying the current interstitial and precache flags, so
    	// a later change to mIsInterstitial does not affect a download already running. The scale
    	// comes from Utils.getScale for this context, and cached images come from the shared
    	// ImageCache.
    	final ImageCallback callback = new ImageCallback(this);
        callback.setIsInterstitial(mIsInterstitial);
        callback.setPrecache(isPrecache);
        mLoadImageTask = new ImageFetchTask(mImageUrl, callback);
        mLoadImageTask.setCache(ImageCache.getInstance());
        Context context = getContext();
        mLoadImageTask.setScale(Utils.getScale(context));
        mLoadImageTask.execute();
	}

	@Override
	public boolean supports(String action) {
		// Claims support for every action string.
		return true;
	}

	@Override
    public void stop() {
        // Cancels only the latest download, passing true to cancel; the callbacks also check
        // isStopped before touching any views.
        super.stop();
        if (mLoadImageTask != null) {
            mLoadImageTask.cancel(true);
        }
    }

    @Override
    public void destroy() {
        // Drops the view references and clears the static sImageAdaptor slot, so none of them
        // outlives this adaptor.
        super.destroy();
        mImage = null;
        mInterstitialView = null;
        sImageAdaptor = null;
        super.destroy();
    }
}
