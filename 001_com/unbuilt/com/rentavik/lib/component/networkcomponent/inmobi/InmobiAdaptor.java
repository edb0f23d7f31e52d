/*
 * Connects the mediation layer to the Inmobi SDK for both banner and interstitial ads. Server
 * parameters reach InmobiConfigurator through checkParameters, and every request builds a fresh
 * IMAdRequest configured from it. Banner requests return an IMAdView wrapped in a
 * ClickAwareWrapper; interstitial requests return null and keep the IMAdInterstitial in
 * mAdInterstitial. SDK callbacks go through lifecycle adaptors to the nested listeners, which
 * report didLoad or failedToLoad to the adaptor listener while holding the adaptor only weakly. An
 * interstitial is either shown as soon as it loads or precached and shown later by
 * showPrecachedInterstitialAd.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Inmobi network adaptor class handling banner and interstitial ads.
 */
final class InmobiAdaptor extends AbstractAdaptor {
    private static final String NOT_READY_MESSAGE = "Inmobi interstitial ad is not in READY state.";
    
    private static final String NETWORK_NAME = "inmobi";
    
    /**
     * Holds the latest interstitial only: each createInterstitialAd call replaces it, and after
     * destroy sets it to null, showPrecachedInterstitialAd reports a failure.
     */
    IMAdInterstitial mAdInterstitial;//required in showPrecachedInterstitialAd()
    
    /**
     * App id, ad unit, interstitial flag and size all come from here, and they are filled in by
     * checkParameters, so the ad methods depend on that call having been made.
     */
    private final InmobiConfigurator mConfigurator;
    
    InmobiAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        mTag = viewId + " InmobiAdaptor";
        mConfigurator = new InmobiConfigurator();
    }

    @Override
    public View getNewAd() {
        LOG.logInfo(mTag, "Inmobi appId: {0}", mConfigurator.getAppId());
        if (mConfigurator.isInterstitial()) {
            createInterstitialAd(false);
        } else {
            return createBannerAd();
        }
        return null;
    }
    
    /**
     * Passing false makes InterstitiaInmobiListener show the ad as soon as it loads, while true
     * leaves it in mAdInterstitial for showPrecachedInterstitialAd. getContext() is cast to
     * Activity, so any other context type throws ClassCastException.
     */
    private void createInterstitialAd(final boolean isPrecacheRequest) {
        final IMAdRequest adRequest = new IMAdRequest();
        mConfigurator.configure(adRequest);
        //activity is used to show interstitial ad
        mAdInterstitial = 
                new IMAdInterstitial((Activity)getContext(), mConfigurator.getAppId());
        
        final InmobiInterstitialLifecycleAdaptor lifecycleAdaptor = 
                        new InmobiInterstitialLifecycleAdaptor(new InterstitiaInmobiListener(this,
                                isPrecacheRequest), getViewId());
        // The lifecycle adaptor is registered with the base class and attached as the SDK listener
        // before loadNewAd, so the load result reaches it.
        setInterstitialLifecycle(lifecycleAdaptor);
        mAdInterstitial.setImAdInterstitialListener(lifecycleAdaptor);
        mAdInterstitial.loadNewAd(adRequest);
    }
    
    private View createBannerAd() {
        final IMAdRequest adRequest = new IMAdRequest();
        mConfigurator.configure(adRequest);
        
        final IMAdView adView = new IMAdView(
                (Activity)getContext(), mConfigurator.getAdUnit(), mConfigurator.getAppId());
        
        final InmobiBannerLifecycleAdaptor lifecycleAdaptor = 
                        new InmobiBannerLifecycleAdaptor(new BannerInmobiListener(this), getViewId());
        setBannerLifecycle(lifecycleAdaptor);
        adView.setIMAdListener(lifecycleAdaptor);
        
        //refresh via network adaptor
        adView.setRefreshInterval(-1);
        adView.loadNewAd(adRequest);
        return wrapView(adView);
    }
    
    /**
     * The wrapper receives the adaptor listener, view id and network name for click reporting.
     * Layout params come from the resolver, and the configurator then adjusts their size before
     * the ad view is added with them.
     */
    private FrameLayout wrapView(final View view) {
        final FrameLayout frameLayout = new ClickAwareWrapper(
                getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
        final ViewGroup.LayoutParams serverParams = getLayoutParamsResolver().resolveParameters();
        
        final InmobiConfigurator config = mConfigurator;
        config.setSizeToParams(serverParams);
        frameLayout.addView(view, serverParams);
        return frameLayout;
    }
    
    @Override
    public View precacheAd() {
        //no caching is performed, a new ad is simply requested
        return getNewAd();
    }

    @Override
    public void precacheInterstitialAd() {
        LOG.logInfo(mTag, "Inmobi appId: {0}", mConfigurator.getAppId());
        createInterstitialAd(true);
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // The checks run in order: a missing instance fails first, then any state other than
        // READY. Both report failedToLoad and return without calling show.
        if (mAdInterstitial == null) {
            getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(), 
                    "Interstitial ad instance is null.");
            return;
        }
        if (!IMAdInterstitial.State.READY.equals(mAdInterstitial.getState())) {
            getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(), 
                    NOT_READY_MESSAGE);
            return;
        }
        mAdInterstitial.show();
        // didLoad is reported only after show has been called.
        getAdaptorListener().didLoad(NETWORK_NAME, mConfigurator.isInterstitial());
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public boolean supports(String action) {
        // Accepts every action string, including null.
        return true;
    }
    
    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mConfigurator.isInterstitial() 
                ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE
                        : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer)
			throws IllegalArgumentException {
	    mConfigurator.initConfigurator(paramsFromServer);
	}

	@Override
	public void destroy() {
		super.destroy();
		mAdInterstitial = null;
	}
	
	/**
	 * Keeps only a weak reference to the adaptor so that a pending SDK callback does not keep it
	 * alive. Once the adaptor has been collected, callbacks are dropped without reporting
	 * anything.
	 */
	private static abstract class AbstractInmobiListener {

	    private final WeakReference<InmobiAdaptor> mAdaptor;
	    private final boolean mIsInterstitial;
	    
	    AbstractInmobiListener(final InmobiAdaptor adaptor, 
	            final boolean isInterstitial) {
	        mAdaptor = new WeakReference<InmobiAdaptor>(adaptor);
	        mIsInterstitial = isInterstitial;
	    }
	    
        protected void handleSuccessCallback() {
            final InmobiAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                LOG.logInfo(adaptor.mTag, "Inmobi recieved...");
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
            }
        }

        protected void handleFailureCallback(final IMAdRequest.ErrorCode errorCode) {
            // The error code is joined by string concatenation, so a null code yields "Inmobi
            // error code: null".
            handleFailureCallback("Inmobi error code: " + errorCode);
        }
        
        protected void handleFailureCallback(final String causeOfFailure) {
            final InmobiAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                LOG.logInfo(adaptor.mTag, "Failed to recieve Inmobi... Restarting...");
                adaptor.getAdaptorListener().failedToLoad(
                        NETWORK_NAME, mIsInterstitial, causeOfFailure);
            }
        }
	}
	
	private static class BannerInmobiListener extends AbstractInmobiListener
	                            implements IMAdListener {

        BannerInmobiListener(InmobiAdaptor adaptor) {
            super(adaptor, false);
        }

        @Override
        public void onAdRequestCompleted(IMAdView adView) {
            handleSuccessCallback();
        }

        @Override
        public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
            handleFailureCallback(errorCode);
        }

        @Override
        public void onDismissAdScreen(IMAdView adView) {/* noop */}

        @Override
        public void onShowAdScreen(IMAdView adView) {/* noop */}

        @Override
        public void onLeaveApplication(IMAdView adView) {/* noop */}
	}
	
    private static class InterstitiaInmobiListener extends AbstractInmobiListener
                                implements IMAdInterstitialListener {

        /**
         * True when the load came from precacheInterstitialAd, so showing is left to
         * showPrecachedInterstitialAd.
         */
        private final boolean mIsPrecacheRequest;
        
        InterstitiaInmobiListener(final InmobiAdaptor adaptor, 
                final boolean isPrecacheRequest) {
            super(adaptor, true);
            mIsPrecacheRequest = isPrecacheRequest;
        }

        @Override
        public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode) {
            handleFailureCallback(errorCode);
        }

        @Override
        public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
            //a non-precache request shows the ad as soon as it is ready
            if (!mIsPrecacheRequest) {
                // Even after a successful load the state is checked again; if it is not READY, a
                // failure is reported and no success is sent.
                if (!IMAdInterstitial.State.READY.equals(adInterstitial.getState())) {
                    handleFailureCallback(NOT_READY_MESSAGE);
                    return;
                }
                adInterstitial.show();
            }
            // A precache request reaches this line without showing the ad, so didLoad here only
            // means that the ad is loaded.
            handleSuccessCallback();
        }

        @Override
        public void onDismissAdScreen(IMAdInterstitial adInterstitial) {/* noop */}

        @Override
        public void onShowAdScreen(IMAdInterstitial adInterstitial) {/* noop */}

        @Override
        public void onLeaveApplication(IMAdInterstitial adInterstitial) {/* noop */}
        
    };
}
