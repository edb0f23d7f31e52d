/*
 * Adapts the Millennial ad SDK to the library's adaptor contract for both banner and interstitial
 * placements. checkParameters loads server parameters into a MillennialConfigurator, and every
 * request builds a fresh exception-guarded view from that configuration. Banners get a lifecycle
 * adaptor and MillennialListener attached, start loading with callForAd and come back inside a
 * ClickAwareWrapper. Interstitials are configured and checked for a ready ad, then either fetched
 * or displayed, and no view is returned. The mIsPrecacheRequest flag, set before each request,
 * decides whether a ready interstitial is shown at once or held for showPrecachedInterstitialAd.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.millennialmedia.android.MMAdView;

import java.util.Map;
import java.util.Random;

/**
 * Millennial network adaptor
 *
 */
final class MillennialAdaptor extends AbstractAdaptor {

    /**
     * An wrapper for MMAdView, help to prevent crashes at destroying Views.
     */
    private static class ClickSafeMillennial extends MMAdView {
        private static final String TAG = "ClickSafeMillennial";

        /**
         * Creates the view.
         *
         * @param context
         *            - The Activity the view is running in.
         * @param apid
         *            - Millennial application id.
         * @param adType
         *            - Millennial ad type code.
         * @param refreshInterval
         *            - refresh interval passed to Millennial.
         */
        ClickSafeMillennial(Activity context, String apid, String adType, int refreshInterval) {
            super(context, apid, adType, refreshInterval);
        }

        /**
         * {@inheritDoc} Wrapped with try/catch block.
         * @see android.view.View#onTouchEvent(android.view.MotionEvent)
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // An exception from the SDK's touch handling is logged and the event is reported as
            // consumed by returning true, so it does not travel further up the view tree.
            try {
                return super.onTouchEvent(event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        /**
         * {@inheritDoc} Wrapped with try/catch block.
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public void onClick(View v) {
            // onClick has no return value, so a failure is only logged.
            try {
                super.onClick(v);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
            }
        }

        /**
         * {@inheritDoc} Wrapped with try/catch block.
         * @see android.view.View#onTrackballEvent(android.view.MotionEvent)
         */
        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            try {
                return super.onTrackballEvent(event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        /**
         * {@inheritDoc} Wrapped with try/catch block.
         * @see android.view.View#onInterceptTouchEvent(android.view.MotionEvent)
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        /**
         * {@inheritDoc} Wrapped with try/catch block.
         * @see android.view.KeyEvent.Callback#onKeyDown(int,
         *android.view.KeyEvent)
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            try {
                return super.onKeyDown(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        /**
         * {@inheritDoc} Wrapped with try/catch block.
         * @see android.view.KeyEvent.Callback#onKeyMultiple(int, int,
         *android.view.KeyEvent)
         */
        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            try {
                return super.onKeyMultiple(keyCode, repeatCount, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        /**
         * {@inheritDoc} Wrapped with try/catch block.
         * @see android.view.View#onKeyPreIme(int, android.view.KeyEvent)
         */
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            try {
                return super.onKeyPreIme(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        /**
         * {@inheritDoc} Wrapped with try/catch block.
         * @see android.view.KeyEvent.Callback#onKeyUp(int,
         *android.view.KeyEvent)
         */
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            try {
                return super.onKeyUp(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        /**
         * {@inheritDoc} Wrapped with try/catch block.
         * @see android.view.KeyEvent.Callback#onKeyShortcut(int,
         *android.view.KeyEvent)
         */
        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            try {
                return super.onKeyShortcut(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        void discard() {
            // A null window token means the view is not attached to a window, so
            // onDetachedFromWindow is called by hand to let the view release itself; an attached
            // view is left to the normal detach path.
            if (getWindowToken() == null) {
                onDetachedFromWindow();
            }
        }
    }

    /**
     * Shared by all adaptors; createComponent draws view ids from 0 to 999 with it, so two views
     * can get the same id.
     */
    private static final Random RANDOM = new Random();

    /**
     * Registered Network name
     */
    static final String NETWORK_NAME = "millennial";

    /**
     * The view from the latest getNewAd; it is discarded and replaced on each new request.
     */
    private ClickSafeMillennial mView;
    final MillennialConfigurator mConfigurator;
    /**
     * Interstitial loaded by precacheInterstitialAd and waiting for showPrecachedInterstitialAd;
     * null once it is shown, discarded or replaced.
     */
    private ClickSafeMillennial mInterstitialCachedView;
    /**
     * Read by requestInterstitial and by MillennialListener.MMAdCachingCompleted: when true, a
     * ready interstitial only reports didLoad and is not displayed.
     */
    boolean mIsPrecacheRequest;

    /**
     * Creates the adaptor for the given view id.
     *
     * @param context
     * @param viewId
     */
    MillennialAdaptor(Context context, String viewId) {
        super(context, viewId);
        mTag = viewId + " MillennialAdaptor";
        mConfigurator = new MillennialConfigurator(mTag);
    }

    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        // Validation happens inside the configurator; any IllegalArgumentException it throws is
        // passed on to the caller.
        mConfigurator.initConfigurator(paramsFromServer);
    }

    private ClickSafeMillennial createComponent() {
        // The cast requires the adaptor's context to be an Activity, otherwise a
        // ClassCastException is thrown; app id and ad type code come from the configurator, so
        // checkParameters must have run first.
        ClickSafeMillennial millennial =
                new ClickSafeMillennial((Activity) getContext(),
                        mConfigurator.getAppId(), mConfigurator.getAdTypeCode(), -1);
        millennial.setIgnoresDensityScaling(mConfigurator.isIgnoreDensity());
        millennial.setId(RANDOM.nextInt(1000));
        return millennial;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        // The answer follows the configurator's interstitial flag, which initConfigurator derives
        // from the ad type and MillennialListener can later switch to true on an overlay launch.
        return mConfigurator.isInterstitial() ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public View getNewAd() {
        return getNewAd(false);
    }

    private View getNewAd(boolean precache) {
        // Set the precache flag first; precacheAd passes true, getNewAd passes false.
        mIsPrecacheRequest = precache;
        // Both the previous view and any held interstitial are discarded before a new view is
        // made, so a fresh request throws away an interstitial still waiting to be shown.
        discardView(mView);
        discardView(mInterstitialCachedView);
        mInterstitialCachedView = null;
        mView = createComponent();
        // An interstitial has no view to place in the layout, so null is returned and the outcome
        // arrives only through the listener callbacks.
        if (mConfigurator.isInterstitial()) {
            requestInterstitial(mView);
            return null;
        }
        // Each request gets its own lifecycle adaptor wrapping a listener that holds this adaptor
        // only weakly.
        MillenialLifecycleAdaptor bannerLifecycle = new MillenialLifecycleAdaptor(new MillennialListener(this, mTag), getViewId());
        setBannerLifecycle(bannerLifecycle);
        mView.setListener(bannerLifecycle);
        // Loading starts here, but the wrapped view is returned at once, before any result from
        // the SDK.
        mView.callForAd();
        return wrap(mView);
    }

    private static void discardView(ClickSafeMillennial view) {
        if (view != null) {
            view.discard();
        }
    }

    private View wrap(View view) {
        ViewGroup.LayoutParams resolveParameters = getLayoutParamsResolver().resolveParameters();
        // Height is forced to WRAP_CONTENT whatever the resolver gave; width and the other fields
        // stay as resolved.
        resolveParameters.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(resolveParameters);
        ViewGroup clickAwareWrapper = new ClickAwareWrapper(getContext(),
                getAdaptorListener(), getViewId(), NETWORK_NAME);
        clickAwareWrapper.addView(view);
        return clickAwareWrapper;
    }

    @Override
    public View precacheAd() {
        mIsPrecacheRequest = true;
        // Takes the same path as getNewAd, so it also discards any interstitial held in
        // mInterstitialCachedView.
        return getNewAd(true);
    }

    @Override
    public void precacheInterstitialAd() {
        mIsPrecacheRequest = true;
        // Unlike getNewAd, this leaves mView alone and only replaces the held interstitial.
        discardView(mInterstitialCachedView);
        mInterstitialCachedView = createComponent();
        requestInterstitial(mInterstitialCachedView);
    }

    private void requestInterstitial(MMAdView view) {
        // Ad type, targeting meta values and location are applied before the listener is attached
        // and the ad is checked.
        mConfigurator.configure(view);
        // The conversion tracker starts only when the server map carried a goalId.
        if (mConfigurator.getGoalId() != null) {
            view.startConversionTrackerWithGoalId(mConfigurator.getGoalId());
        }
        MillenialLifecycleAdaptor millenialLifecycleAdaptor = new MillenialLifecycleAdaptor(new MillennialListener(this, mTag), getViewId());
        setInterstitialLifecycle(millenialLifecycleAdaptor);
        view.setListener(millenialLifecycleAdaptor);
        // If check() reports no ad ready, fetch() starts loading and the result comes back through
        // the listener; if an ad is ready, didLoad is reported at once and the ad is displayed
        // unless this is a precache.
        if (!view.check()) {
            view.fetch();
        } else {
            getAdaptorListener().didLoad(NETWORK_NAME, true);
            if (!mIsPrecacheRequest) {
                view.display();
            }
        }
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // Does nothing when no interstitial is held; the reference is dropped after display, so
        // each precached ad is shown at most once through this method.
        if (mInterstitialCachedView != null) {
            getAdaptorListener().didLoad(NETWORK_NAME, true);
            mInterstitialCachedView.display();
            mInterstitialCachedView = null;
        }
    }

    @Override
    public boolean supports(String action) {
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        discardView(mView);
        mView = null;
        discardView(mInterstitialCachedView);
        mInterstitialCachedView = null;
        // With the ad type cleared, getAdTypeCode and configure throw NullPointerException until
        // checkParameters runs again.
        mConfigurator.setAdType(null);
    }

}
