/*
 * Connects the AdMob SDK to the library's adaptor framework, producing banner views or loading
 * interstitials from server-supplied settings. checkParameters hands the server parameters to an
 * AdmobConfigurator, which then supplies the ad size, publisher id and request settings. Banner
 * requests go through executeRequest, which builds an AdView that swallows input-handling
 * exceptions, attaches a lifecycle wrapper around a weakly held listener, starts loading and
 * returns the view inside a click-aware frame. Interstitials load through handleInterstitial; on
 * success the listener either shows the ad at once or keeps it for showPrecachedInterstitialAd,
 * depending on the prefetch flag the calling method set. Every load outcome is reported to the
 * adaptor listener under the network name.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

final class AdmobAdaptor extends AbstractAdaptor {
    
    /**
     * Network name reported with every didLoad and failedToLoad call and returned by
     * getNetworkName.
     */
    private static final String NETWORK_NAME = "admob";
    
    /**
     * Interstitial currently loading; the listener compares the reporting ad against it by
     * identity to tell interstitials from banners, and clears it after each success or failure.
     */
    private InterstitialAd mInterstitialAd;  
    /**
     * Interstitial loaded in prefetch mode, kept until showPrecachedInterstitialAd shows it and
     * drops the reference.
     */
    private InterstitialAd mCachedInterstitialAd;  
    /**
     * Current banner view, replaced on each executeRequest and released by destroy.
     */
    private RentavikAdViewWrapper mAdView;
    private final AdmobConfigurator mConfigurator;
    
    /**
     * Receives SDK callbacks for both banners and interstitials, holding the adaptor only weakly
     * so a pending request does not keep a discarded adaptor alive; once the adaptor is collected
     * the callbacks do nothing.
     */
    private static class AdmobListener implements AdListener {
        private final WeakReference<AdmobAdaptor> mAdaptor;

        AdmobListener(final AdmobAdaptor adaptor) {
            mAdaptor = new WeakReference<AdmobAdaptor>(adaptor);
        }

        @Override
        public void onDismissScreen(final Ad ad) {
            // ignore this view action, do nothing
        }

        @Override
        public void onFailedToReceiveAd(final Ad ad,
                final AdRequest.ErrorCode errorcode) {
            final AdmobAdaptor adaptor = mAdaptor.get();
            if (null != adaptor) {
                LOG.logInfo(adaptor.mTag, "Failed to recieve AdMob... Restarting...");
                if (adaptor.mConfigurator.isSuppressAdmobAutorefresh() == true) {
                    stopAutoRefresh(ad);
                }
                // A null ad is reported as a banner failure.
                boolean isInterstitial = false;
                if (null != ad) {
                    isInterstitial = (ad == adaptor.mInterstitialAd);
                }
                // A missing error code is reported as a loading timeout.
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, isInterstitial,
                        null != errorcode ? errorcode.toString() : "Loading timeout.");
                // within am lifecycle flags could have an invalid state
                adaptor.mInterstitialAd = null;
            }
        }

        @Override
        public void onLeaveApplication(final Ad ad) {
         // ignore this view action, do nothing
        }

        @Override
        public void onPresentScreen(final Ad ad) {
            // ignore this view action, do nothing
        }

        @Override
        public void onReceiveAd(final Ad ad) {
            final AdmobAdaptor adaptor = mAdaptor.get();
            if (null != adaptor) {
                LOG.logInfo(adaptor.mTag, "AdMob ad recieved...");
                boolean interstitialLoaded = false;
                // This check must run before the field is cleared below, because
                // handleInterstitialSuccess reads mInterstitialAd to show or cache it.
                if (ad == adaptor.mInterstitialAd) {
                    interstitialLoaded = true;
                    adaptor.handleInterstitialSuccess();
                }
                if (adaptor.mConfigurator.isSuppressAdmobAutorefresh() == true) {
                    stopAutoRefresh(ad);
                }
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, interstitialLoaded);
                // within am lifecycle flags could have an invalid state
                adaptor.mInterstitialAd = null;
            }
        }
    }
    
    /**
     * Nested class that wraps existing AdView implementation and dispatches some of the default
     * events, which lead to exceptions.
     *
     */
    private static class RentavikAdViewWrapper extends AdView {
        
        /**
         * Log tag for the exceptions the overrides below swallow.
         */
        private static final String TAG = "RentavikAdViewWrapper";
        
        public RentavikAdViewWrapper(Activity activity, AdSize adSize, String adUnitId) {
            super(activity, adSize, adUnitId);
        }
        
        @Override
        public boolean onTrackballEvent(final MotionEvent event) {
            // Each override here delegates to AdView and, if the SDK throws, logs the stack trace
            // and returns true, so the event counts as handled instead of crashing the app.
            try {
                return super.onTrackballEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }
        
        @Override
        public boolean onInterceptTouchEvent(final MotionEvent event) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                // eat all exceptions to prevent application from crashes
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }
        
        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                // eat all exceptions to prevent application from crashes
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }
        
        @Override
        public boolean onKeyDown(final int keyCode, final KeyEvent event) {
            try {
                return super.onKeyDown(keyCode, event);
            } catch (Exception e) {
                // eat all exceptions to prevent application from crashes
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }
        
        @Override
        public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event) {
            try {
                return super.onKeyMultiple(keyCode, repeatCount, event);
            } catch (Exception e) {
                // eat all exceptions to prevent application from crashes
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }
        
        @Override
        public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
            try {
                return super.onKeyPreIme(keyCode, event);
            } catch (Exception e) {
                // eat all exceptions to prevent application from crashes
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }
        
        @Override
        public boolean onKeyUp(final int keyCode, final KeyEvent event) {
            try {
                return super.onKeyUp(keyCode, event);
            } catch (Exception e) {
                // eat all exceptions to prevent application from crashes
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }
        
        @Override
        public boolean onKeyShortcut(final int keyCode, final KeyEvent event) {
            try {
                return super.onKeyShortcut(keyCode, event);
            } catch (Exception e) {
                // eat all exceptions to prevent application from crashes
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }
        
    }
    
    AdmobAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        // The view id in the tag tells apart log lines from several adaptor instances.
        mTag = viewId + " AdMobAdaptor";
        // The configurator stays empty until checkParameters fills it from server parameters; the
        // request methods read it.
        mConfigurator = new AdmobConfigurator();
    }
    
    @Override
    public void precacheInterstitialAd() {
        // With the flag set, the later success callback caches the interstitial instead of showing
        // it.
        mConfigurator.setPrefetchInterstitial(true);
        handleInterstitial();
    }

    /*
     * @see com.rentavik.lib.component.AbstractAdaptor#getNewAd()
     */
    @Override
    public View getNewAd() {
        // Clearing the flag makes a successful interstitial show at once; for interstitials no
        // view is returned because the ad shows itself full screen.
        mConfigurator.setPrefetchInterstitial(false);
        if (!mConfigurator.isInterstitial()) {
            return executeRequest();
        } else {
            handleInterstitial();
            return null;
        }
    }

    /*
     * @see com.rentavik.lib.component.AbstractAdaptor#precacheAd()
     */
    @Override
    public View precacheAd() {
        // Always takes the banner path, whatever the interstitial setting.
        return executeRequest();
    }
    
    private View executeRequest() {
        // A new view is built on every call; the previous one is not destroyed here.
        mAdView = createImpl();
        LOG.logInfo(mTag, "pubID for admob: {0}", mConfigurator.getAdPubId());
        AdMobLifecycleAdaptor bannerLifecycle = new AdMobLifecycleAdaptor(new AdmobListener(this),
                getViewId());
        // The lifecycle wrapper is registered with the base class and set as the ad listener
        // before loadAd, so callbacks raised during loading reach it.
        setBannerLifecycle(bannerLifecycle);
        mAdView.setAdListener(bannerLifecycle);
        AdRequest r = new AdRequest();
        configureAdRequest(r);
        mAdView.loadAd(r);
        // The caller receives the frame, not the AdView itself.
        return wrapView(mAdView);
    }
    
    private void configureAdRequest(AdRequest r) {
        mConfigurator.configure(r);
    }
   
    private RentavikAdViewWrapper createImpl() {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        RentavikAdViewWrapper adView = new RentavikAdViewWrapper((Activity) getContext(),
                mConfigurator.getAdSize(),
                mConfigurator.getAdPubId());
        adView.setGravity(Gravity.CENTER);
        adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        return adView;
    }
    
    /**
     * Disables the AdMob auto refresh by reflectively invoking the SDK's internal stop method.
     */
    private static void stopAutoRefresh(Object adImpl) {

        try {
            // Reads the field named a declared directly on the ad's runtime class, makes it
            // accessible, then invokes the no-argument method named a declared on that field's
            // type, on the field's current value.
            Field field = adImpl.getClass().getDeclaredField(
               "a");
            field.setAccessible(true);
            Method method = field.getType().getDeclaredMethod("a");
            method.invoke(field.get(adImpl));
        } catch (Exception e) {
            // Any failure, such as a missing field or method, is only logged, leaving refresh to
            // the server.
            LOG.logWarning("AdmobAdaptor", "Could not disable autorefresh. Autorefresh will be "
                    + "controlled from Admob server.");
        }
    }
    
    private FrameLayout wrapView(AdView view) {
        // The wrapper receives the adaptor listener, view id and network name.
        FrameLayout fl = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(),
                "admob");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The view is centered and keeps its own wrap-content size inside the frame.
        fl.addView(view, params);
        return fl;
    }

    /*
     * @see com.rentavik.lib.component.AbstractAdaptor#getNetworkName()
     */
    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    /*
     * @see com.rentavik.lib.component.AbstractAdaptor#checkParameters(java.util.Map)
     */
    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // An IllegalArgumentException raised by the configurator for bad parameters propagates to
        // the caller.
        mConfigurator.initConfigurator(paramsFromServer);
    }

    /*
     * @see com.rentavik.lib.component.IRentavikAdaptor#supports(java.lang.String)
     */
    @Override
    public boolean supports(final String serverCapabilities) {
        // Accepts every server capabilities string.
        return true;
    }

    /*
     * @see com.rentavik.lib.component.AbstractAdaptor#getAdType()
     */
    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return (mConfigurator.isInterstitial()) ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }
    
    private void handleInterstitial() {
        // Each call creates a fresh InterstitialAd, replacing any earlier reference.
        mInterstitialAd = new InterstitialAd((Activity) getContext(),
                mConfigurator.getAdPubId());
        AdMobLifecycleAdaptor interstitialLifecycle = new AdMobLifecycleAdaptor(
                new AdmobListener(this),
                getViewId());
        setInterstitialLifecycle(interstitialLifecycle);
        mInterstitialAd.setAdListener(interstitialLifecycle);
        AdRequest r = new AdRequest();
        configureAdRequest(r);
        mInterstitialAd.loadAd(r);
    }
    
    @Override
    public void showPrecachedInterstitialAd() {
        // Does nothing when no interstitial is cached; didLoad is reported again with the
        // interstitial flag at show time.
        if (null != mCachedInterstitialAd) {
            mCachedInterstitialAd.show();
            getAdaptorListener().didLoad(NETWORK_NAME, true);
            mCachedInterstitialAd = null;
        }
    }

    private void handleInterstitialSuccess() {
        if (!mConfigurator.isPrefetchInterstitial()) {
            // Without prefetch the ad is shown immediately and any further loading stopped.
            mInterstitialAd.show();
            mInterstitialAd.stopLoading();
        } else {
            mCachedInterstitialAd = mInterstitialAd;
        }
    }

    @Override
    public void stop() {
        // The base class is stopped before the SDK views.
        super.stop();
        if (null != mInterstitialAd) {
            mInterstitialAd.stopLoading();
        }
        if (null != mAdView) {
            mAdView.stopLoading();
        }
    }

    @Override
    public void destroy() {
        // Only the banner view is destroyed and released here; interstitial references are left as
        // they are.
        super.destroy();
        if (null != mAdView) {
            mAdView.destroy();
            mAdView = null;
        }
    }
}
