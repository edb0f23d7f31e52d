/*
 * Requests AdMob banners and interstitials and reports their results to the adaptor listener.
 * checkParameters hands the server parameters to AdmobConfigurator, which then supplies the
 * publisher ID, banner size, interstitial mode and targeting for each request. doGetNewAd and
 * precacheAd build a banner view wrapped in a ClickAwareWrapper. Interstitial requests return no
 * view; they are shown when loaded, or kept for showPrecachedInterstitialAd when started by
 * precacheInterstitialAd. Every request registers an AdMobLifecycleAdaptor around a fresh
 * AdmobListener, so AdMob callbacks go through the lifecycle adaptor to AdmobListener and on to
 * the adaptor listener.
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
import com.rentavik.lib.component.IRentavikAdaptorListener;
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

/**
 * Provides adaptor for AdMob network
 * <ul>Possible parameters for AdMob: 
 * <li>String pubID</li>
 * <li>String isInterstitial - "YES" enables interstitial mode</li>
 * <li>String adSize: possible values are : 
 *  <ul><li>BANNER_SMART ("smart")</li>
 *  <li>BANNER_728X90 ("728x90")</li> 
 *  <li>BANNER_468X60 ("468x60")</li> 
 *  <li>BANNER_300X250 ("300x250") </li></ul>
 *  Any other value gives the standard banner.</li> 
 * <li>String supressAutorefresh</li> 
 * <li>String testDeviceId - Device test id. If set, Rentavik initializes AdMob in test mode</li>
 * <li>String keyWords - keywords separated by ';'</li>
 * <li>String gender - "male" gives AdRequest.Gender.MALE, any other value AdRequest.Gender.FEMALE </li>
 * <li>
 * <p>
 * String birthday in the pattern "dd-MM-yyyy", like: "10-06-1999" (10th of June 1999)
 * </p>
 * </li>
 * </ul> 
 * <p>In order AdMob works following activity and permissions must be declared in AndroidManifest.xml:</p>
 * <br />
 * <pre>
 * {@code
        <activity android:name="com.google.ads.AdActivity" />
        <uses-permission android:name="android.permission.INTERNET" />
        <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
 *}
 * </pre>
 * 
 * @see AdRequest.Gender
 * 
 *
 */
final class AdmobAdaptor extends AbstractAdaptor {
    /**
     * Reported in every listener callback and passed to ClickAwareWrapper, so all events from this
     * adaptor carry the same network name.
     */
    private static final String NETWORK_NAME = "admob";

    /**
     * Full info about fullscreen parts of screen.
     */
    static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO = new IRentavikAdaptorListener.FullscreenInfo(
            NETWORK_NAME);

    /**
     * The interstitial request in flight. AdmobListener compares each callback's ad with it by
     * identity to tell interstitial results from banner results, and sets it back to null after
     * every result or dismissal.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * The banner from the latest executeRequest; each request replaces it, and stop() and
     * destroy() act on it.
     */
    private RentavikAdViewWrapper mAdView;

    private final AdmobConfigurator mConfigurator;

    /**
     * Set only when an interstitial loads while prefetching is on; showPrecachedInterstitialAd
     * shows it once and clears it.
     */
    private InterstitialAd mCachedInterstitialAd;

    /**
     * Holds the adaptor through a WeakReference so a pending AdMob callback does not keep the
     * adaptor reachable; each callback does nothing once the adaptor has been collected.
     */
    private static class AdmobListener implements AdListener {

        private final WeakReference<AdmobAdaptor> mAdaptor;

        AdmobListener(AdmobAdaptor adaptor) {
            mAdaptor = new WeakReference<AdmobAdaptor>(adaptor);
        }

        @Override
        public void onDismissScreen(Ad arg0) {
            AdmobAdaptor adaptor = mAdaptor.get();
            if (null != adaptor) {
                adaptor.getAdaptorListener().dismissedFullscreen(FULLSCREEN_INFO);

                // Drops the interstitial after fullscreen dismissal so the next request builds a
                // fresh one; the banner view stays for stop() and destroy().
                adaptor.mInterstitialAd = null;
            }
        }

        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorcode) {
            AdmobAdaptor adaptor = mAdaptor.get();
            if (null != adaptor) {
                LOG.logInfo(adaptor.mTag, "Failed to recieve AdMob... Restarting...");
                // Autorefresh is also stopped after a failure, so a suppressed view does not retry
                // on its own.
                if (adaptor.mConfigurator.isSuppressAdmobAutorefresh()) {
                    stopAutoRefresh(ad);
                }
                // A null ad or a banner counts as a banner failure; only the current interstitial
                // instance counts as an interstitial failure.
                boolean isInterstitial = ((null != ad) && (ad == adaptor.mInterstitialAd));
                adaptor.getAdaptorListener().failedToLoad(
                        NETWORK_NAME,
                        isInterstitial,
                        ((null != errorcode) ? errorcode.toString()
                                : "Loading timeout."));
                adaptor.mInterstitialAd = null;
            }
        }

        /**
         * Leaving the application is not reported to the adaptor listener.
         */
        @Override
        public void onLeaveApplication(Ad ad) {
        }

        @Override
        public void onPresentScreen(Ad ad) {
            AdmobAdaptor adaptor = mAdaptor.get();
            if (null != adaptor) {
                adaptor.getAdaptorListener().shownFullscreen(
                        FULLSCREEN_INFO);
            }
        }

        @Override
        public void onReceiveAd(Ad ad) {
            AdmobAdaptor adaptor = mAdaptor.get();
            if (null != adaptor) {
                LOG.logInfo(adaptor.mTag, "AdMob ad recieved...");

                // Must be checked before the interstitial is cleared below, because after that no ad
                // matches.
                boolean interstitialLoaded = (ad == adaptor.mInterstitialAd);
                if (interstitialLoaded) {
                    adaptor.handleInterstitialSuccess();
                }

                if (adaptor.mConfigurator.isSuppressAdmobAutorefresh()) {
                    stopAutoRefresh(ad);
                }

                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, interstitialLoaded);
                // The interstitial is cleared after each result; the banner view stays, so stop()
                // and destroy() still reach it.
                adaptor.mInterstitialAd = null;
            }
        }
    };

    /**
     * Wraps every touch, trackball and key handler of AdView in a try/catch, so an exception
     * thrown inside the AdMob view is logged instead of propagating into the app's event dispatch.
     */
    private static class RentavikAdViewWrapper extends AdView {
        private static final String TAG = "RentavikAdViewWrapper";

        public RentavikAdViewWrapper(Activity activity, AdSize adSize, String adUnitId) {
            super(activity, adSize, adUnitId);
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            // The default of true means a handler that throws counts as having consumed the event;
            // the same holds for every handler below.
            boolean result = true;
            try {
                result = super.onTrackballEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }

            return result;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            boolean result = true;
            try {
                result = super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = true;
            try {
                result = super.onTouchEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyDown(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyMultiple(keyCode, repeatCount, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyPreIme(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyUp(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyShortcut(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }
    }

    /**
     * Main constructor.
     * 
     * @param context The context.
     * @param adaptorLinkId - corresponded view id
     */
    AdmobAdaptor(Context context, String adaptorLinkId) {
        super(context, adaptorLinkId);
        // Prefixes log lines with the link id so messages from adaptors serving different views
        // can be told apart.
        mTag = adaptorLinkId + " AdMobAdaptor";
        mConfigurator = new AdmobConfigurator();
    }

    @Override
    public void precacheInterstitialAd() {
        // Turning prefetching on before the request makes handleInterstitialSuccess cache the
        // loaded interstitial instead of showing it.
        mConfigurator.setPrefetchInterstitial(true);
        handleInterstitial();
    }

    @Override
    protected View doGetNewAd() {
        // A regular request clears the prefetch flag, so an interstitial loaded from here is shown
        // as soon as it arrives.
        mConfigurator.setPrefetchInterstitial(false);
        if (!mConfigurator.isInterstitial()) {
            return executeRequest();
        }

        handleInterstitial();
        // An interstitial is shown in its own screen once it loads, so there is no view to place.
        return null;
    }

    @Override
    public View precacheAd() {
        // Always builds a banner, even when the configurator is in interstitial mode.
        return executeRequest();
    }

    /**
     * Builds a new banner view, registers its lifecycle, attaches the listener and then starts the
     * load, so the result of this load is delivered through the lifecycle adaptor.
     */
    private View executeRequest() {
        mAdView = createImpl();
        LOG.logInfo(mTag, "pubID for admob: {0}", mConfigurator.getAdPubId());

        final AdMobLifecycleAdaptor bannerLifecycle = new AdMobLifecycleAdaptor(
                new AdmobListener(this), getViewId());
        setBannerLifecycle(bannerLifecycle);

        mAdView.setAdListener(bannerLifecycle);
        AdRequest adr = new AdRequest();
        this.configureAdRequest(adr);
        mAdView.loadAd(adr);
        // Callers get the ClickAwareWrapper frame, not the AdView itself.
        return wrapView(mAdView);
    }

    /**
     * We should set adRequest for each showable adMobView.
     */
    private void configureAdRequest(AdRequest adRequest) {
        mConfigurator.configure(adRequest);
    }

    private RentavikAdViewWrapper createImpl() {
        // The context is cast to Activity, so a non-Activity context fails here with a
        // ClassCastException.
        RentavikAdViewWrapper adView = new RentavikAdViewWrapper((Activity) getContext(),
                mConfigurator.getAdSize(), mConfigurator.getAdPubId());
        adView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        adView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return adView;
    }

    /**
     * Reads, through reflection, the declared field named "a" on the ad's runtime class and calls
     * the no-argument method "a" declared on that field's type. Any exception, including the
     * NullPointerException from a null ad or a missing field or method, is caught and only logged,
     * so loading goes on with the server's refresh settings.
     */
    private static void stopAutoRefresh(Object adView) {
        try {
            Field adAField = adView.getClass().getDeclaredField("a");
            adAField.setAccessible(true);
            Method stopMethod = adAField.getType().getDeclaredMethod("a");
            stopMethod.invoke(adAField.get(adView));
        } catch (Exception e) {
            LOG.logWarning("AdmobAdaptor",
                    "Could not disable autorefresh. Autorefresh will be controlled from Admob server.");
        }
    }

    private FrameLayout wrapView(AdView view) {
        // The wrapper gets the listener, view id and network name, and the ad view is centered
        // inside it at wrap-content size.
        FrameLayout fl = new ClickAwareWrapper(
				getContext(), 
				getAdaptorListener(),
				getViewId(),
				NETWORK_NAME);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        fl.addView(view, params);
        return fl;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        mConfigurator.initConfigurator(paramsFromServer);
    }

    @Override
    public boolean supports(String action) {
        // Every action is accepted, whatever its value.
        return true;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mConfigurator.isInterstitial() ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    private void handleInterstitial() {
        // Each call creates a new InterstitialAd and replaces the reference that AdmobListener
        // compares against.
        mInterstitialAd = new InterstitialAd((Activity) getContext(), mConfigurator.getAdPubId());
        final AdMobLifecycleAdaptor interstitialLifecycle = new AdMobLifecycleAdaptor(
                new AdmobListener(this), getViewId());
        setInterstitialLifecycle(interstitialLifecycle);
        mInterstitialAd.setAdListener(interstitialLifecycle);
        AdRequest request = new AdRequest();
        this.configureAdRequest(request);
        mInterstitialAd.loadAd(request);
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // Does nothing when no interstitial has been cached.
        if (mCachedInterstitialAd != null) {
            mCachedInterstitialAd.show();

            // Call listener to notify SDK that Interstitial is got
            IRentavikAdaptorListener adaptorListener = getAdaptorListener();
            // didLoad is reported with the interstitial flag set right after the cached ad is
            // shown; clearing the field afterwards stops it from being shown twice.
            adaptorListener.didLoad(NETWORK_NAME, true);

            mCachedInterstitialAd = null;
        }
    }

    /**
     * Runs from onReceiveAd before mInterstitialAd is cleared, so the field still holds the ad
     * that just loaded.
     */
    private void handleInterstitialSuccess() {
        if (!mConfigurator.isPrefetchInterstitial()) {
            mInterstitialAd.show();
            mInterstitialAd.stopLoading();
        } else {
            mCachedInterstitialAd = mInterstitialAd;
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Loading is stopped for both the interstitial and the banner; either may be null if that
        // kind was never requested or has already finished.
        if (mInterstitialAd != null) {
            mInterstitialAd.stopLoading();
        }
        if (mAdView != null) {
            mAdView.stopLoading();
        }
    }

    @Override
    public void destroy() {
        // Only the banner is destroyed and dropped; super.destroy() runs first.
        super.destroy();
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }
}
