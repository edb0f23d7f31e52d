/*
 * Serves a server-chosen image as either a banner or an interstitial ad. checkParameters reads the
 * image URL, the interstitial flag and a show time from the response. getAd then starts an
 * ImageFetchTask. Its ImageCallback either puts the bitmap into the banner ImageView returned
 * earlier, or builds a wrapped view and launches RentavikFullscreenActivity through
 * ActivtyLauncher. A prefetched interstitial stores its view in mInterstitialView and reports a
 * load, and showPrecachedInterstitialAd launches it later. beforeLaunch sets the static
 * sImageAdaptor and ImageFullscreen.sIsShowing, and onActivityNotFound resets both.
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
	
	private static class ImageCallback extends DefaultRequestCallback<Bitmap> {

		/**
		 * Held weakly so a pending fetch does not keep a released adaptor alive. Both callbacks do
		 * nothing once the adaptor is gone or destroyed.
		 */
		private final WeakReference<RentavikImageAdaptor> mAdaptor;
		
		/**
		 * Copied from the adaptor when the fetch starts, so the callback acts in the mode of that
		 * request.
		 */
		private boolean mIsInterstitial;
		
		private boolean mIsPrecache;
		
		private ImageCallback(RentavikImageAdaptor adaptor) {
			mAdaptor = new WeakReference<RentavikImageAdaptor>(adaptor);
		}
		
		@Override
		public void onSuccessUi(Bitmap param) {
			final RentavikImageAdaptor adaptor = mAdaptor.get();
			if (adaptor != null && !adaptor.isDestroyed())
			{
				if (!mIsInterstitial) {
					// getAd created mImage before starting this fetch, which is why a banner
					// success can use it directly.
					final ImageView image = adaptor.mImage;
					image.setAdjustViewBounds(true);
					image.setImageBitmap(param);
					adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
					LOG.logInfo(adaptor.mTag, "Image fetched by url came from rentavik.");
				}
				else {
					handleInterstitial(param, mIsPrecache, adaptor);
				}
			}	
		}

		@Override
		public void onFailUi(Bitmap obj) {
			final RentavikImageAdaptor adaptor = mAdaptor.get();
			if (adaptor != null && !adaptor.isDestroyed()) {
				LOG.logError(adaptor.mTag, "Image was not fetched. See log for details.");
				// Reported with the ad type of this fetch.
				adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "");
			}	
		}
		
		private void setIsInterstitial(boolean isInterstitial) {
			mIsInterstitial = isInterstitial;
		}
		
		private void setPrecache(boolean isPrecache) {
			mIsPrecache = isPrecache;
		}
	}

	RentavikImageAdaptor(Context context, String viewId) {
		super(context, viewId);
		mTag = viewId + " RentavikImageAdaptor"; 
		// The image cache is set up here because downloadImage hands ImageCache.getInstance() to
		// every fetch.
		SdCardWatchingService.startWatching(context);
		ImageCache.initCache(context);
	}

	static final String NETWORK_NAME = "rentavikImage";
	
	private String mImageUrl;
	private ImageFetchTask mLoadImageTask;
	
	ImageView mImage;
	boolean mIsInterstitial;
	
	View mInterstitialView;
	/**
	 * Set in beforeLaunch and cleared in onActivityNotFound and destroy.
	 */
	static RentavikImageAdaptor sImageAdaptor;
	private Integer mInterstitialShowtime;

	private ActivtyLauncher mActivityLauncher;
	
	/**
	 * Builds a touch-animated ImageView for the bitmap and wraps it the same way a banner is
	 * wrapped.
	 */
	static void handleInterstitial(Bitmap bMap, boolean isPrecache, RentavikImageAdaptor adaptor) {
		final ImageView imageView = adaptor.createImageView();
		imageView.setImageBitmap(bMap);
		handleInterstitial(adaptor.wrapImageView(imageView), isPrecache, adaptor);
	}
	
	/**
	 * The view is stored in every case. Without a prefetch the fullscreen activity is launched
	 * now. With a prefetch only an interstitial load is reported, and the launch waits for
	 * showPrecachedInterstitialAd.
	 */
	static void handleInterstitial(View img, boolean isPrecache, RentavikImageAdaptor adaptor) {
		adaptor.mInterstitialView = img;
		if (!isPrecache) {
			adaptor.launchActivity();
		} else {
			adaptor.getAdaptorListener().didLoad(NETWORK_NAME, true);
		}	
	}
	
	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer)
			throws IllegalArgumentException {
		super.checkParameters(paramsFromServer);
		mImageUrl = getResponseData().getImageUrl();
		final Integer isInterstital = getResponseData().getIsInterstital();
		
		// Only the value 1 marks an interstitial; null, 0 or 2 all give a banner.
		mIsInterstitial = isInterstital != null ? isInterstital == 1 : false;
		
		Utils.checkNotNull(mImageUrl, "imageUrl can not be null");
		
		mInterstitialShowtime = 
			getResponseData().getInterstitialShowtime();
		// When the response has no show time, 15 is used.
		if (mInterstitialShowtime == null) {
			mInterstitialShowtime = 15;
		}
	}
	
	@Override
	public Intent getIntent() {
		final Intent intent = new Intent(getContext().getApplicationContext(),
										RentavikFullscreenActivity.class);
		intent.putExtra("imlementationIdKey", ImageFullscreen.IMPLEMENTATION_ID);
		intent.putExtra("interstitialShowtime", mInterstitialShowtime);
		return intent;
	}

	@Override
	public boolean isAllowedToLaunch() {
		// Blocks a second image fullscreen while one is marked as showing; beforeLaunch sets the
		// flag.
		return !ImageFullscreen.sIsShowing;
	}

	@Override
	public void beforeLaunch() {
		sImageAdaptor = this;
		ImageFullscreen.sIsShowing = true;
	}

	@Override
	public void onActivityNotFound(String className) {
		// Undoes what beforeLaunch set, so later launches are allowed again.
		ImageFullscreen.sIsShowing = false;
		sImageAdaptor = null;
		super.onActivityNotFound(className);
	}

	@Override
	public void onSuccesToLaunch() {
		getAdaptorListener().didLoad(NETWORK_NAME, true);		
	}
	
	void launchActivity() {
		// The launcher is created on first use and reused for each later launch.
		if (mActivityLauncher == null) {
			mActivityLauncher = new ActivtyLauncher(this, getContext()).
				setNetworkName(NETWORK_NAME).setTag(mTag);
		}
		mActivityLauncher.launchActivity();
	}
	
	private ViewGroup wrapImageView(ImageView image) {
		final ViewGroup clickAwareWrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(),
				getViewId(), NETWORK_NAME);
		clickAwareWrapper.addView(image);
		return clickAwareWrapper;
	}
	
	ImageView createImageView() {
		final ImageView view = new ImageView(getContext());
		
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch down, the view moves 1 pixel in x and y over 300 ms. Returning true
				// consumes every touch event in this listener.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						final Animation an = new TranslateAnimation(0, 1, 0, 1);
						an.setDuration(300);
						v.startAnimation(an);
						break;
				}
				return true;
			}
		});
		
		return view;
	}
	
	@Override
	public IRentavikAdaptor.RentavikAdType getAdType() {
		return mIsInterstitial? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE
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
		// Launches using the view stored by a prefetched interstitial fetch.
		handleInterstitial(mInterstitialView, false, this);
	
	}
	
	private View getAd(boolean isPrecache) {
		// A banner gets its ImageView and wrapper at once, and the bitmap arrives later. An
		// interstitial returns null and is handled in ImageCallback.
		if (!mIsInterstitial) {
			mImage = createImageView();
			downloadImage(isPrecache);
			return wrapImageView(mImage);
		}
		//just fetching image
		downloadImage(isPrecache);
		return null;
	}
	
	private void downloadImage(boolean isPrecache) {
		// Each call starts a new fetch and replaces mLoadImageTask, so destroy cancels only the
		// latest one.
		setPrecacheRequest(isPrecache);
		final ImageCallback callback = new ImageCallback(this);
		callback.setIsInterstitial(mIsInterstitial);
		callback.setPrecache(isPrecache);
		mLoadImageTask = 
			new ImageFetchTask(mImageUrl, callback);
		mLoadImageTask.setCache(ImageCache.getInstance());
		final Context context = getContext();
		mLoadImageTask.setScale(Utils.getScale(context));
		mLoadImageTask.execute();
	}
	
	@Override
	public boolean supports(String adType) {
		return true;
	}
	
	@Override
	public void destroy() {
		// The pending fetch is cancelled and the views and static reference are dropped before the
		// parent's cleanup runs.
		if (mLoadImageTask != null) {
			mLoadImageTask.cancel(true);
		}
		mImage = null;
		mInterstitialView = null;
		sImageAdaptor = null;
		super.destroy();
	}
}
