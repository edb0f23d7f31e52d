/*
 * Bridges the AdMob SDK into the adaptor framework. checkParameters reads the server values:
 * publisher id, ad size, interstitial flag, test device and autorefresh suppression. It must run
 * before any request is built. A banner request creates an AdView, attaches a lifecycle listener,
 * loads it and returns it inside a click-aware frame, while each interstitial request creates a
 * fresh InterstitialAd. The AdListener callbacks tell the two kinds apart by comparing the
 * reporting ad with mInterstitialAd. They then show or cache the interstitial, may stop SDK
 * autorefresh, and report success or failure to the adaptor listener.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Admob adaptor implementation.
 */
final class AdmobAdaptor extends AbstractAdaptor implements AdListener {
    /**
     * Adaptor name that Rentavik assigns to AdMob.
     */
    private static final String NETWORK_NAME = "admob";

    /** Server value indicating that this should be an Interstitial ad. */
    private static final String YES = "YES";

    /** Banner ad view. */
    private AdView mAdView;
    /** True if the ad should be shown as an interstitial. */
    private boolean mIsInterstitial;
    /** Public Id that is registered on AdMob website. AdMob identifies you by
     * using it.*/
    private String mAdPubId;
    /** Actual AdMob's interstitial ad*/
    private InterstitialAd mInterstitialAd;
    /**Size of ads, taken from Admob constants.*/
    private AdSize mAdSize;
    /**True if we must completely disable autorefresh*/
    private boolean mSuppressAdmobAutorefresh;
    /** ID of test device in Admob*/
    private String mDeviceTestId;
    /**
     * Set by precacheInterstitialAd and cleared by getNewAd; handleInterstitialSuccess reads it to
     * decide whether a loaded interstitial is shown at once or kept in mCachedInterstitialAd.
     */
    private boolean mIsPrefetchInterstitial;
    /**
     * Loaded interstitial waiting for showPrecachedInterstitialAd; it outlives mInterstitialAd,
     * which is cleared after every load result, and it is cleared itself once shown.
     */
    private InterstitialAd mCachedInterstitialAd;

    /**
     * Creates new AdMob adaptor.
     *
     * @param context
     *            context.
     * @param viewId
     *            view id.
     */
    AdmobAdaptor(
            final Context context, final String viewId) {
        super(context, viewId);
        // Tag for every log line of this adaptor, e.g. view id banner1 gives the tag banner1
        // AdMobAdaptor.
        this.mTag = viewId + " AdMobAdaptor";
    }

    @Override
    public void precacheInterstitialAd() {
        // The flag must be set before handleInterstitial starts the load, because onReceiveAd
        // reads it to cache the ad instead of showing it.
        mIsPrefetchInterstitial = true;
        handleInterstitial();
    }

    @Override
    public View getNewAd() {
        // Clearing the flag makes an interstitial loaded from here show as soon as it arrives.
        mIsPrefetchInterstitial = false;

        // A banner returns its wrapped view at once; an interstitial has no view to return, so
        // null is returned and the ad appears from onReceiveAd.
        if (!mIsInterstitial) {
            return executeRequest();
        }

        handleInterstitial();

        return null;
    }

    @Override
    public View precacheAd() {
        // Loads a banner regardless of mIsInterstitial.
        return executeRequest();
    }



    /**
     * Requests for a new ad.
     */
    private View executeRequest() {
        // Each request builds a new AdView from mAdSize and mAdPubId, so checkParameters must have
        // run first.
        this.mAdView = this.createImpl();

        LOG.logInfo(this.mTag, "pubID for admob: {0}", this.mAdPubId);

        // The lifecycle object is registered with the base class and set as the view's listener,
        // so the SDK reports this banner's events to it.
        AdMobLifecycleAdaptor bannerLifecycle =
                new AdMobLifecycleAdaptor(this, this.getViewId());
        this.setBannerLifecycle(bannerLifecycle);
        this.mAdView.setAdListener(bannerLifecycle);

        final AdRequest adRequest = new AdRequest();

        // With a test device id from the server, the request is marked as a test request for that
        // device.
        if (this.mDeviceTestId != null) {
            adRequest.addTestDevice(this.mDeviceTestId);
            adRequest.setTesting(true);
        }

        this.mAdView.loadAd(adRequest);
        // The caller gets the wrapper frame, not the AdView itself.
        return this.wrapView(this.mAdView);
    }

    /**
     * Maps the server's adSize string by exact match, so 300x250 gives IAB_MRECT, while null, an
     * unknown value or one with extra spaces falls back to BANNER.
     */
    private static AdSize getAdSize(final String adSize) {
        if ("300x250".equals(adSize)) {
            return AdSize.IAB_MRECT;
        } else if ("468x60".equals(adSize)) {
            return AdSize.IAB_BANNER;
        } else if ("728x90".equals(adSize)) {
            return AdSize.IAB_LEADERBOARD;
        } else {
            return AdSize.BANNER; // default AdSize;
        }
    }

    /**
     * Creates instance of {@link AdView}.
     *
     * @return instance of {@link AdView}
     */
    private AdView createImpl() {
        // The cast requires the constructor's context to be an Activity; any other context throws
        // ClassCastException here.
        final AdView result =
                new AdView((Activity) this.getContext(),
                        this.mAdSize,
                        this.mAdPubId);

        result.setGravity(Gravity.CENTER);
        result.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        return result;
    }

    /**
     * Disables AdMob's autorefresh for the given ad.*/
    private static void stopAutoRefresh(final Object ad) {
        // Any reflection failure, such as the field or method not existing, is caught and only
        // logged.
        try {
            // Calls method 'a()' on the object held in field 'a' of the
            // AdView/InterstitialAd to stop its autorefreshing timer.
            final Field buttonField = ad.getClass().getDeclaredField("a");
            // The field is not public, so access checks must be lifted before reading it.
            buttonField.setAccessible(true);
            final Method m = buttonField.getType().getDeclaredMethod("a");
            m.invoke(buttonField.get(ad));
        } catch (Exception e) {
            LOG.logWarning("AdmobAdaptor",
                    "Could not disable autorefresh. "
                            + "Autorefresh will be controlled from Admob "
                            + "server.");
        }
    }

    private FrameLayout wrapView(AdView view) {
        // The wrapper is built with the adaptor listener, view id and network name, and the banner
        // is centred inside it at its own size.
        FrameLayout fl = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);

        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);
        fl.addView(view, params);

        return fl;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    protected void checkParameters(final Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        // pubID is required: checkNotNull rejects a missing value before trim runs, and a
        // non-String value fails the cast.
        this.mAdPubId = (String) paramsFromServer.get("pubID");
        checkNotNull(this.mAdPubId,
                "pubID can not be null");
        this.mAdPubId = this.mAdPubId.trim();
        final Object interstitial =
                paramsFromServer.get("isInterstitial");
        // Only YES ignoring case, such as yes or Yes, selects interstitial mode; a missing or any
        // other value means banner.
        this.mIsInterstitial =
                (interstitial != null && ((String) interstitial).equalsIgnoreCase(YES));
        this.mAdSize = getAdSize((String) paramsFromServer.get("adSize"));
        // Boolean.valueOf is true only for the text true in any case, so a missing key gives
        // false. The key is spelled supressAutorefresh.
        this.mSuppressAdmobAutorefresh = Boolean.valueOf((String) paramsFromServer.get("supressAutorefresh"));
        this.mDeviceTestId = (String) paramsFromServer.get("testDeviceId");

        if (this.mDeviceTestId != null) {
            LOG.logInfo(this.mTag, "AdMob testing mode enabled. Device test id: {0}", this.mDeviceTestId);
        }
    }

    @Override
    public boolean supports(final String action) {
        return true;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        // Follows the isInterstitial flag set in checkParameters, not whether an interstitial is
        // loaded.
        if (this.mIsInterstitial) {
            return IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE;
        }
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    /**
     * Handles calling of interstitial ad in AD Mob
     */
    private void handleInterstitial() {
        // A new InterstitialAd replaces the field on every call, because the callbacks clear it
        // after each result.
        this.mInterstitialAd =
                new InterstitialAd((Activity) this.getContext(), this.mAdPubId);

        AdMobLifecycleAdaptor interstitialLifecycle =
                new AdMobLifecycleAdaptor(this, this.getViewId());
        this.setInterstitialLifecycle(interstitialLifecycle);
        this.mInterstitialAd.setAdListener(interstitialLifecycle);

        AdRequest adRequest = new AdRequest();

        if (this.mDeviceTestId != null) {
            adRequest.addTestDevice(this.mDeviceTestId);
            adRequest.setTesting(true);
        }

        this.mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // Does nothing until a prefetched ad has loaded, or after it was shown. Showing sends
        // didLoad with the interstitial flag, and clearing the cache makes a second call a no-op.
        if (mCachedInterstitialAd != null) {
            mCachedInterstitialAd.show();
            mCachedInterstitialAd.stopLoading();
            getAdaptorListener().didLoad(NETWORK_NAME, true);
            mCachedInterstitialAd = null;
        }
    }


    @Override
    public void onDismissScreen(final Ad ad) {
        // Method is intentionally empty
    }

    @Override
    public void onFailedToReceiveAd(final Ad ad, final AdRequest.ErrorCode errorCode) {
        LOG.logInfo(this.mTag, "Failed to recieve AdMob... Restarting...");

        // With suppression on, the failed ad's refresh timer is stopped too, so it does not retry
        // on its own.
        if (mSuppressAdmobAutorefresh) {
            stopAutoRefresh(ad);
        }

        // Identity with the current interstitial decides the reported kind; a banner failure, or
        // one arriving after mInterstitialAd was cleared, is reported as not interstitial.
        boolean isInterstitial = ad == this.mInterstitialAd;
        // a null error code means that the time for loading ran out
        getAdaptorListener().failedToLoad(NETWORK_NAME, isInterstitial, (errorCode != null ? errorCode.toString() : "Loading timeout." ));

        // The interstitial is dropped after each result so the next request starts from a new
        // one; the banner view stays for destroy().
        this.mInterstitialAd = null;
    }

    @Override
    public void onLeaveApplication(final Ad ad) {
        // Method is intentionally empty
    }

    @Override
    public void onPresentScreen(final Ad ad) {
        // Method is intentionally empty
    }

    @Override
    public void onReceiveAd(final Ad ad) {
        LOG.logInfo(this.mTag, "AdMob ad recieved...");

        // Must be computed before mInterstitialAd is cleared at the end of this method.
        boolean interstitialLoaded = ad == this.mInterstitialAd;

        if (interstitialLoaded ) {
            handleInterstitialSuccess();
        }

        if (mSuppressAdmobAutorefresh) {
            stopAutoRefresh(ad);
        }

        // didLoad is sent for every received ad, including a prefetched interstitial that is only
        // cached; showing it later sends didLoad again.
        getAdaptorListener().didLoad(NETWORK_NAME, interstitialLoaded);

        this.mInterstitialAd = null;
    }

    private void handleInterstitialSuccess() {
        // A shown ad also gets stopLoading; a prefetched one is copied to mCachedInterstitialAd
        // before onReceiveAd clears mInterstitialAd.
        if (! mIsPrefetchInterstitial) {
            mInterstitialAd.show();
            mInterstitialAd.stopLoading();
        } else {
            mCachedInterstitialAd = mInterstitialAd;
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then any pending interstitial load is stopped and the banner
        // view is stopped and destroyed.
        super.destroy();

        if (mInterstitialAd != null) {
            mInterstitialAd.stopLoading();
            mInterstitialAd = null;
        }

        if(this.mAdView != null) {
            this.mAdView.stopLoading();
            this.mAdView.destroy();
            this.mAdView = null;
        }
    }
}
