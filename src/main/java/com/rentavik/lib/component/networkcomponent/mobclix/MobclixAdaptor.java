/*
 * Adapts the Mobclix SDK to the library's adaptor contract for banners, 300x250 rectangles and
 * full-screen interstitials. checkParameters must run first, because it sets the application id
 * and the interstitial and big-banner flags that every later request reads. A banner request
 * builds a view, swaps in a fresh lifecycle wrapper around a weakly held listener, writes the
 * application id into the Mobclix singleton and then asks for an ad. Interstitials follow the same
 * wiring with a full-screen view. SDK callbacks pass through the lifecycle wrapper to the inner
 * listener, which reports to the adaptor listener.
 */
package com.rentavik.lib.component.networkcomponent.mobclix;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Mobclix implementation of {@link IRentavikAdaptor} interface.
 */
final class MobclixAdaptor extends AbstractAdaptor {
	
	/**
	 * Size that marks a big banner; checkParameters compares it with the server's adWidth and
	 * adHeight strings.
	 */
	private static final String DEFAULT_BIG_WIDTH = "300";
	private static final String DEFAULT_BIG_HEIGHT = "250";

	private static final String NETWORK_NAME = "mobclix";
	/**
	 * One shared instance, passed with every shown and dismissed full-screen event.
	 */
	private static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO = new IRentavikAdaptorListener.FullscreenInfo(NETWORK_NAME, true);
	
	private boolean mIsBigBanner;
	private boolean mIsInterstitial;
	
	private MobclixAdView mBannerView;
	private MobclixFullScreenAdView mInterstitialView;
	
	private MobclixAdView mRectangleView;
	
	/**
	 * Package-visible, so the nested listeners and setNewId read it directly; it is null until
	 * checkParameters has run.
	 */
	String mMcApplicationId;
	
	MobclixAdaptor(Context context, String viewId) {
		super(context, viewId);
        mTag = viewId + " MobclixAdaptor";
	}
	
	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		// The cast throws ClassCastException if the server sends a non-String id, and checkNotNull
		// rejects a missing key.
		mMcApplicationId = (String) paramsFromServer.get("MCApplicationId");
		checkNotNull(mMcApplicationId, "MCApplicationId can not be null");
		
    	// Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
    	// a missing key selects banner mode.
    	mIsInterstitial = Boolean.parseBoolean((String) paramsFromServer.get("isInterstitial"));

    	LOG.logInfo(mTag, "mMcApplicationId for Mobclix: {0}", mMcApplicationId);

    	// Size is checked only for banners; in interstitial mode mIsBigBanner keeps its previous
    	// value.
    	if(!mIsInterstitial){
	    	
	    	Object height = paramsFromServer.get("adHeight");
	    	Object width = paramsFromServer.get("adWidth");
	    	checkNotNull(height, "adHeight can not be null");
	    	checkNotNull(width, "adWidth can not be null");
	    	
	    	// equals compares with Strings, so an Integer 250 never matches: "300"/"250" gives a
	    	// rectangle, "320"/"50" gives the standard banner.
	    	mIsBigBanner = 
	    			height.equals(DEFAULT_BIG_HEIGHT) &&
	    			width.equals(DEFAULT_BIG_WIDTH);
    	}
	}

	private MobclixAdView createComponent() {
		MobclixAdView inst = null;
		if(mIsBigBanner){
	        inst = new MobclixIABRectangleMAdView(getContext());	    	
	        LOG.logInfo(mTag, "Rectangular Mobclix implementation instantiated.");
		}else{
			inst = new MobclixMMABannerXLAdView(getContext());	    	
	        LOG.logInfo(mTag, "Banner Mobclix implementation instantiated.");
		}

        // Both view kinds get the same refresh and rotation settings before any listener is
        // attached.
        init(inst);      
        
        return inst;
	}
	
	
	@Override
	public View getNewAd() {
		if(!mIsInterstitial){
			mBannerView = createComponent();
	        // Takes off the lifecycle wrapper stored from an earlier request, if there is one,
	        // before a new one is stored and added.
	        unsubscribeBannerListener(mBannerView);

	        MobclixLifecycleAdaptor mBannerAdaptor = 
	        	new MobclixLifecycleAdaptor(new MobclixBannerViewListener(this), getViewId());	        
	        // The wrapper is stored first so the next request can find it and unsubscribe it.
	        setBannerLifecycle(mBannerAdaptor);
	        
			mBannerView.addMobclixAdViewListener(mBannerAdaptor);
	        
			// The id is written into the singleton before getAd, so the request starts with this
			// adaptor's id.
			setNewId();
	        
			mBannerView.getAd();
	        return mBannerView;
		} else {
			showInterstitial();
		}
		
		// Interstitial mode returns null because the full-screen view is not handed back for
		// embedding.
		return null;
	}

	@Override
	public View precacheAd() {
		// Precaching a banner issues a real request; in interstitial mode it also displays the ad
		// at once.
		return getNewAd();
	}

	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}

	@Override
	public void precacheInterstitialAd() {		
		createInterstitial();
		mInterstitialView.requestAd();
	}

	@Override
	public boolean supports(String action) {
		// Returns true for any action, including null.
		return true;
	}

	@Override
	public IRentavikAdaptor.RentavikAdType getAdType() {
		return mIsInterstitial? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
	}

	@Override
	public void showPrecachedInterstitialAd() {
		// Does nothing unless precacheInterstitialAd created the view first; after display it
		// reports a load with the full-screen flag set.
		if (null != mInterstitialView){
			mInterstitialView.displayRequestedAd();
			getAdaptorListener().didLoad(NETWORK_NAME, true);
		}
	}
	
	MobclixAdView getImplementationAd() {
		return mIsBigBanner?mRectangleView:mBannerView;		
	}
	
	private void showInterstitial() {
		createInterstitial();
		mInterstitialView.requestAndDisplayAd();
	}

	
	private void createInterstitial() {
		// Throws ClassCastException when the adaptor was built with a Context that is not an
		// Activity.
		mInterstitialView = new MobclixFullScreenAdView((Activity)getContext());
        // A new full-screen view is created on every call, so the previous wrapper is removed
        // before the new one replaces it.
        unsubscribeInterstitialsListener(mInterstitialView);
                
        MobclixInterstitialLifecycleAdaptor mInterstitialsAdaptor = 
        	new MobclixInterstitialLifecycleAdaptor(new MobclixInterstitialListener(this), getViewId());	        
        setInterstitialLifecycle(mInterstitialsAdaptor);
        
        mInterstitialView.addMobclixAdViewListener(mInterstitialsAdaptor);
        setNewId();
	}
	
	private void unsubscribeBannerListener(MobclixAdView instance){
        MobclixAdViewListener mBannerAdaptor = (MobclixAdViewListener) getBannerLifecycle();
        if (null != mBannerAdaptor) {
        	instance.removeMobclixAdViewListener(mBannerAdaptor);
        }		
	}
	
	
	private void unsubscribeInterstitialsListener(MobclixFullScreenAdView instance) {
		MobclixFullScreenAdViewListener mInterstitialsAdaptor = (MobclixFullScreenAdViewListener) getInterstitialLifecycle();
		
		 if (null != mInterstitialsAdaptor) {			 
			 instance.removeMobclixAdViewListener(mInterstitialsAdaptor);
	     }
	}
	
	/**
	 * Writes the server-provided application id into the Mobclix singleton via reflection.
	 */
	private void setNewId () {
		// Reads the private field "applicationId" through reflection, because the singleton is
		// changed without any setter.
		try {
			Mobclix mob = Mobclix.getInstance();
			Class<?> mobClass = mob.getClass();
			Field f = mobClass.getDeclaredField("applicationId");
            f.setAccessible(true);
            f.set(mob, mMcApplicationId);
			}catch (Exception e){
				LOG .logError(mTag, "Fatal Error! Mobclix Advertise could not be updated!");
				LOG .logError(mTag, e.getMessage());
			}

	}
	
	@Override
	public void destroy() {
		// The base class is torn down first, and then the view references are dropped.
		super.destroy();

		mBannerView = null;
		mInterstitialView = null;
		mRectangleView = null;
	}
	
	private void init (MobclixAdView instance){
		instance.setRefreshTime(-1L);	
		instance.setShouldRotate(false);
	}
	
	/**
	 * Holds the adaptor weakly so the SDK's reference to this listener does not keep the adaptor
	 * alive; each callback returns quietly once it is collected.
	 */
	private static class MobclixBannerViewListener implements MobclixAdViewListener {

		private final WeakReference<MobclixAdaptor> mMobclixComponent;
		
		MobclixBannerViewListener(MobclixAdaptor mobclixComponent) {
			mMobclixComponent = new WeakReference<MobclixAdaptor>(mobclixComponent);
		}
		
		public String keywords() {
			return null;
		}

		public void onCustomAdTouchThrough(MobclixAdView view, String param) {
			MobclixAdaptor comp = mMobclixComponent.get();
			if(null == comp){
				return;
			}
			LOG.logInfo(comp.mTag, "onCustomAdTouchThrough Mobclix... {0}", param);
		}

		public void onFailedLoad(MobclixAdView view, int errorCode) {
			MobclixAdaptor comp = mMobclixComponent.get();
			if(null == comp){
				return;
			}
			LOG.logInfo(comp.mTag, "Failed to recieve Mobclix... Restarting...");
			// Reports a banner (non-fullscreen) failure with an empty message; the SDK error code
			// is not passed on.
			comp.getAdaptorListener().failedToLoad(NETWORK_NAME , false, "");
		}

		public void onSuccessfulLoad(MobclixAdView view) {
			MobclixAdaptor comp = mMobclixComponent.get();
			if(null == comp){
				return;
			}
			
			comp.mBannerView.cancelAd();
			comp.getAdaptorListener().didLoad(NETWORK_NAME, false);
		}

		public String query() {
			return null;
		}

		public void onAdClick(MobclixAdView view) {
			MobclixAdaptor comp = mMobclixComponent.get();
			if(null == comp){
				return;
			}
			comp.getAdaptorListener().adWasClicked(NETWORK_NAME  , false);
		}

		/**
		 * Returns false for every allocation, whatever the param value.
		 */
		public boolean onOpenAllocationLoad(MobclixAdView view, int param) {
			return false;
		}
		
	}
	/**
	 * Same weak-reference pattern as the banner listener, but every event is reported with the
	 * full-screen flag set.
	 */
	private static class MobclixInterstitialListener implements MobclixFullScreenAdViewListener{

		private final WeakReference<MobclixAdaptor> mMobclixComponent;
		
		MobclixInterstitialListener(MobclixAdaptor mobclixComponent) {
			mMobclixComponent = new WeakReference<MobclixAdaptor>(mobclixComponent);
		}		
		
		@Override
		public String keywords() {
			return null;
		}

		@Override
		public void onDismissAd(MobclixFullScreenAdView view) {
			MobclixAdaptor comp = mMobclixComponent.get();
			if(null == comp){
				return;
			}
			comp.getAdaptorListener().dismissedFullscreen(FULLSCREEN_INFO);
		}

		@Override
		public void onFailedLoad(MobclixFullScreenAdView view, int errorCode) {
			MobclixAdaptor comp = mMobclixComponent.get();
			if(null == comp){
				return;
			}
			LOG.logInfo(comp.mTag, "Failed to recieve Mobclix interstitial... Restarting...");
			comp.getAdaptorListener().failedToLoad(NETWORK_NAME, true, "");
		}

		@Override
		public void onFinishLoad(MobclixFullScreenAdView view) {
			MobclixAdaptor comp = mMobclixComponent.get();
			if(null == comp){
				return;
			}
			LOG.logInfo(comp.mTag, "Mobclix onFinishLoad()");
			
			// Reports the interstitial as loaded; showPrecachedInterstitialAd reports didLoad a
			// second time when the cached ad is displayed.
			comp.getAdaptorListener().didLoad(NETWORK_NAME, true);
		}

		@Override
		public void onPresentAd(MobclixFullScreenAdView view) {
			MobclixAdaptor comp = mMobclixComponent.get();
			if(null == comp){
				return;
			}
			comp.getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
		}

		@Override
		public String query() {
			return null;
		}		
	}	
}
