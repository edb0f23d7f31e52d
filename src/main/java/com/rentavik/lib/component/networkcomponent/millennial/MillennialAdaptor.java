/*
 * Connects the MM SDK to the shared adaptor contract. checkParameters loads the server parameters
 * into a MillennialConfigurator and registers a broadcast receiver. doGetNewAd then either builds
 * a banner MMAdView, returned inside a ClickAwareWrapper, or fetches an MMInterstitial and returns
 * null. SDK results arrive as broadcasts in MillennialListener, which forwards load, failure,
 * fullscreen and dismiss events to the adaptor listener and calls stop after a failure or a closed
 * overlay. A fetched interstitial is shown at once unless precacheInterstitialAd asked for it, in
 * which case it waits in mInterstitialCachedView until showPrecachedInterstitialAd displays it.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.util.LoggerExt;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMBroadcastReceiver;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;

final class MillennialAdaptor extends AbstractAdaptor {

    /**
     * Passed with every listener callback; it has the same value as the factory's own network
     * name.
     */
    static final String NETWORK_NAME = "millennial";
    static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * One shared instance, passed to both shownFullscreen and dismissedFullscreen.
     */
    static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO = 
        new IRentavikAdaptorListener.FullscreenInfo(NETWORK_NAME, true);
    
    /**
     * Latest banner view; replaced on each banner request and cleared in destroy.
     */
    private MMAdView mView;
    /**
     * Non-null only while location is allowed; doGetNewAd builds a new one on each request.
     */
    private LocationValet mLocationValet;
    /**
     * Non-null from checkParameters until stop; stop uses it as the flag that the receiver is
     * still registered.
     */
    private MillennialListener mListener;
    private final MillennialConfigurator mConfigurator;
    /**
     * Filled by the listener when a precache fetch finishes, and emptied once
     * showPrecachedInterstitialAd displays it.
     */
    MMInterstitial mInterstitialCachedView;
    /**
     * Read in fetchFinishedCaching to choose between holding and displaying the interstitial;
     * precacheInterstitialAd sets it to true and doGetNewAd sets it to false.
     */
    boolean mIsPrecacheRequest;
    
    /**
     * Holds the adaptor only weakly, so the registered receiver does not keep it reachable; every
     * callback does nothing once the adaptor is collected or stopped.
     */
    private static final class MillennialListener 
        extends MMBroadcastReceiver {
        private final Reference<MillennialAdaptor> mAdaptor;
        private final String mLogTag;
        /**
         * Once this is set, later getAdSuccess calls on this listener return without notifying
         * anyone.
         */
        private boolean mFiredDidLoad;
        
        MillennialListener(MillennialAdaptor adaptor, String logTag) {
            mAdaptor = new WeakReference<MillennialAdaptor>(adaptor);
            mLogTag = logTag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                LOG.logInfo(
                    mLogTag, 
                    "Receive Millennial ad...");
            }
        }

        @Override
        public void getAdSuccess(MMAd ad) {
            super.getAdSuccess(ad);
            if (mFiredDidLoad) {
                return;
            } else {
                mFiredDidLoad = true;
            }
            MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                // The second argument tells the listener whether the loaded ad was an
                // interstitial.
                adaptor.getAdaptorListener()
                    .didLoad(NETWORK_NAME, ad instanceof MMInterstitial);
            }
        }

        @Override
        public void getAdFailure(MMAd ad) {
            super.getAdFailure(ad);
            MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                LOG.logInfo(mLogTag, 
                            "Failed to receive Millennial...");
                // Stops first, which unregisters the receiver, so the adaptor is already stopped
                // when the listener hears of the failure.
                adaptor.stop();
                adaptor.getAdaptorListener()
                    .failedToLoad(NETWORK_NAME, ad instanceof MMInterstitial, "");
            }
        }

        @Override
        public void overlayOpened(MMAd ad) {
            super.overlayOpened(ad);
        }

        @Override
        public void overlayClosed(MMAd ad) {
            super.overlayClosed(ad);
            MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                // A closed overlay ends this adaptor's run: the dismiss is reported, and then the
                // receiver is unregistered.
                adaptor.getAdaptorListener().dismissedFullscreen(FULLSCREEN_INFO);
                adaptor.stop();
            }
        }

        @Override
        public void fetchStartedCaching(MMAd ad) {
            super.fetchStartedCaching(ad);
        }

        @Override
        public void fetchFinishedCaching(MMAd ad) {
            super.fetchFinishedCaching(ad);
            MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                LOG.logInfo(mLogTag, "Fetch finished caching Millennial...");
                // A non-interstitial ad becomes null here and is reported as a banner load, with
                // nothing to show or cache.
                MMInterstitial interstitial = ad instanceof MMInterstitial ? (MMInterstitial)ad : null;
                adaptor.getAdaptorListener()
                    .didLoad(NETWORK_NAME, interstitial != null);
                if (interstitial != null) {
                    // A precache request keeps the interstitial for later; otherwise
                    // shownFullscreen is reported just before display.
                    if (adaptor.mIsPrecacheRequest) {
                        adaptor.mInterstitialCachedView = interstitial;
                    } else {
                        adaptor.getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
                        interstitial.display();
                    }
                }
            }
        }

        @Override
        public void fetchFailure(MMAd ad) {
            super.fetchFailure(ad);
            MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                LOG.logInfo(mLogTag, 
                            "Failed to fetch Millennial...");
                // Same handling as getAdFailure, except that a reason text is passed on.
                adaptor.stop();
                adaptor.getAdaptorListener()
                    .failedToLoad(NETWORK_NAME, ad instanceof MMInterstitial, "Failed to fetch");
            }
        }

        @Override
        public void displayStarted(MMAd ad) {
            super.displayStarted(ad);
        }

        @Override
        public void overlayTap(MMAd ad) {
            super.overlayTap(ad);
        }
    }
    
    MillennialAdaptor(Context ctx, String viewId){
        super(ctx, viewId);
        // This tag is shared by the adaptor's logs, the listener and the configurator. For
        // example, view id "top" gives "top MillennialAdaptor" here and "Cfg for top
        // MillennialAdaptor" in the configurator.
        mTag = viewId + " MillennialAdaptor";
        mConfigurator = new MillennialConfigurator(mTag);
    }
    
    protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // If this throws, the receiver below is never created or registered.
        mConfigurator.initConfigurator(paramsFromServer);
        IntentFilter intentFilter = MMBroadcastReceiver.createIntentFilter();
        mListener = new MillennialListener(this, mTag);

        // The receiver stays registered on this context until stop unregisters it.
        getContext().registerReceiver(mListener, intentFilter);
    }

    
    private MMAdView createBanner(){
        MMAdView millennial = new MMAdView(getContext());
        millennial.setApid(mConfigurator.getAppId());
        millennial.setIgnoresDensityScaling(mConfigurator.isIgnoreDensity());
        //use the default MM ad id for the view
        millennial.setId(MMSDK.getDefaultAdId());
        // Both dimensions must be nonzero; otherwise the SDK keeps its own banner size.
        if(mConfigurator.getWidth() != 0 && mConfigurator.getHeight() != 0) {
            millennial.setWidth(mConfigurator.getWidth());
            millennial.setHeight(mConfigurator.getHeight());
        }
        return millennial;
    }
    
    private MMInterstitial createInterstitial(){
        MMInterstitial millennial = new MMInterstitial(getContext());
        millennial.setApid(mConfigurator.getAppId());
        millennial.setIgnoresDensityScaling(mConfigurator.isIgnoreDensity());
        return millennial;
    }
    
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mConfigurator.isInterstitial() ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    public String getNetworkName() {
        return NETWORK_NAME;
    }

    /**
     * Location, when allowed, is re-acquired with a fresh valet on each request; when not allowed,
     * any valet left from an earlier request is stopped and dropped.
     */
    protected View doGetNewAd() {
        //we aren't in precache request
        mIsPrecacheRequest = false;
        //set location handled by MM if we required it
        if (mConfigurator.isLocationAllowed()) {
            if (mLocationValet != null) {
                mLocationValet.stopAquire();
            }
            mLocationValet = new LocationValet(getContext(), mConfigurator);
            mLocationValet.startAquire(true);
        } else if (mLocationValet != null) {
            mLocationValet.stopAquire();
            mLocationValet = null;
        }

        if (mConfigurator.isInterstitial()) {//interstitial case
            //create and request interstitial
            MMInterstitial interstitial = createInterstitial();
            requestInterstitial(interstitial);
            // Nothing is returned for an interstitial, because the listener displays it when the
            // fetch finishes.
            return null;
        } else { //banner case
            mView = createBanner();
            MMRequest request = new MMRequest();
            //app specific parameters
            configureRequest(request);
            mView.setMMRequest(request);
            //set request to MM and wait receiver callback to receive banner
            mView.getAd();
            
            // The banner is returned right away, and its content arrives later through getAd.
            return wrap(mView);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mLocationValet != null) {
            // The valet is kept, so resume can restart acquisition.
            mLocationValet.stopAquire();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (null != mLocationValet) {
            mLocationValet.startAquire(false);
        }
    }

    @Override
    public void stop() {
        // The null check makes stop act only once; calling unregisterReceiver again on a receiver
        // that is no longer registered throws IllegalArgumentException.
        if (mListener != null) {
            super.stop();
            getContext().unregisterReceiver(mListener);
            mListener = null;
        }
    }

    private void configureRequest(MMRequest request){
        // Meta values come first; conversion tracking runs only when the server sent a goalId.
        mConfigurator.configure(request);
        String goalId = mConfigurator.getGoalId();
        //if goalId was set really track conversion
        if (goalId != null) {
            MMSDK.trackConversion(getContext(), goalId, request);
        }
    }

    private View wrap(View view) {
        ViewGroup.LayoutParams layoutParameters = null;
        
        // A fixed size is given in dp and converted to pixels. For example, 320x50 on a density
        // 2.0 screen becomes 640x100 px. Without a fixed size, the resolver's parameters are used
        // with the height set to wrap content.
        if(mConfigurator.getWidth() != 0 && mConfigurator.getHeight() != 0) {
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mConfigurator.getWidth(), getContext().getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mConfigurator.getHeight(), getContext().getResources().getDisplayMetrics());
            layoutParameters = new ViewGroup.LayoutParams(width, height);
        } else {
            layoutParameters = getLayoutParamsResolver().resolveParameters();
            layoutParameters.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
       
        view.setLayoutParams(layoutParameters);
        
        ViewGroup result = new ClickAwareWrapper(getContext(),
                getAdaptorListener(), getViewId(), NETWORK_NAME);
        result.addView(view);
        return result;
    }

    /**
     * Goes through the normal getNewAd path; no precache flag is set here.
     */
    public View precacheAd() {
        return getNewAd();
    }
    
    public void precacheInterstitialAd() {
        // The flag must be set before the fetch, so that fetchFinishedCaching keeps the result
        // instead of displaying it. The interstitial is built whatever isInterstitial says.
        mIsPrecacheRequest = true;
        MMInterstitial interstitial = createInterstitial();
        requestInterstitial(interstitial);
    }

    private void requestInterstitial(MMInterstitial view) {
        MMRequest request = new MMRequest();
        configureRequest(request);
        view.setMMRequest(request);
        view.fetch();
    }
    
    public void showPrecachedInterstitialAd() {
        if (mInterstitialCachedView != null) {
            getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
            mInterstitialCachedView.display();
            // Cleared after display, so a second call does nothing until another precache fetch
            // finishes.
            mInterstitialCachedView = null;
        }
    }
    
    public boolean supports(String action) {
        return true;
    }
    
    @Override
    public void destroy() {
        super.destroy();
        mView = null;
        mInterstitialCachedView = null;
        
        // Stops location acquisition and drops the valet, so a later resume has nothing to
        // restart.
        if (mLocationValet != null) {
            mLocationValet.stopAquire();
        }
        mLocationValet = null;
    }
}
