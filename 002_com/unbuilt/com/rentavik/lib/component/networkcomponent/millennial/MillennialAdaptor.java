/*
 * Drives Millennial ads for one ad slot, serving either banners or interstitials depending on the
 * configurator's ad type. Each new request throws away both the live view and any cached
 * interstitial, then builds a fresh MMAdView subclass. Banners are started straight away and
 * returned inside a click-aware wrapper. Interstitials return no view; they are fetched or shown
 * through requestInterstitial. A separate precache path fills mInterstitialCachedView, which
 * showPrecachedInterstitialAd later displays once. The shared mIsPrecacheRequest flag decides
 * whether an interstitial that is already loaded is shown at once or held back.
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
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;
import com.millennialmedia.android.MMAdView;

import java.util.Map;
import java.util.Random;

final class MillennialAdaptor extends AbstractAdaptor {
    static final String NETWORK_NAME = "millennial";

    private static final Random RANDOM = new Random();

    /**
     * Posts the fullscreen-shown callback after this delay instead of immediately.
     */
    private DelayedCallbackExecutor mExecutor = new DelayedCallbackExecutor(1000l);

    /**
     * Encapsulated and configured instance of {@link MillennialConfigurator}
     */
    final MillennialConfigurator mConfigurator;

    /**
     * The view of the most recent getNewAd or precacheAd request.
     */
    private ClickSafeMillennial mView;
    /**
     * Interstitial loaded ahead of time; non-null only between precacheInterstitialAd and either
     * showPrecachedInterstitialAd or the next new-ad request.
     */
    private ClickSafeMillennial mInterstitialCachedView;

    /**
     * Field for determine precache mode of current request. Must be true for precacheable interstitials.
     */
    boolean mIsPrecacheRequest;

    /**
     * Every input handler below catches exceptions from the SDK view, logs them, and returns true,
     * so the event counts as consumed instead of crashing the app.
     */
    private static class ClickSafeMillennial extends MMAdView {
        private static final String TAG = ClickSafeMillennial.class.getSimpleName();
        ClickSafeMillennial(Activity activity, String pubId, String adType, int refreshInterval) {
            super(activity, pubId, adType, refreshInterval);
        }

        /**
         * Runs the detach cleanup by hand only when the view has no window token, i.e. it is not
         * attached; attached views get this call from the framework.
         */
        void discard() {
            if (getWindowToken() == null) {
                onDetachedFromWindow();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            try {
                super.onClick(v);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            try {
                return super.onTrackballEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return true;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            try {
                return super.onKeyDown(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return true;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            try {
                return super.onKeyMultiple(keyCode, repeatCount, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return true;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            try {
                return super.onKeyPreIme(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            try {
                return super.onKeyUp(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return true;
        }

        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            try {
                return super.onKeyShortcut(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return true;
        }
    }
    
    /**
     * The tag combines the ad view id with the class name so log lines from several slots can be
     * told apart.
     */
    MillennialAdaptor(final Context context, final String adViewUid) {
        super(context, adViewUid);
        mTag = adViewUid + " MillennialAdaptor";

        mConfigurator = new MillennialConfigurator(mTag);
    }

    @Override
    protected void checkParameters(final Map<String, ?> parms) throws IllegalArgumentException {
        // Parsing is delegated; any invalid or missing setting surfaces as the configurator's
        // IllegalArgumentException.
        mConfigurator.initConfigurator(parms);
    }

    private ClickSafeMillennial createComponent() {
        // The context must be an Activity, otherwise the cast throws ClassCastException; -1 is
        // passed as the refresh interval.
        ClickSafeMillennial view = new ClickSafeMillennial(((Activity)getContext()), mConfigurator.getAppId(),
                mConfigurator.getAdTypeCode(), -1);
        view.setIgnoresDensityScaling(mConfigurator.isIgnoreDensity());
        // nextInt(1000) gives an id from 0 to 999.
        view.setId(RANDOM.nextInt(1000));
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mConfigurator.isInterstitial() ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getNetworkName() {
        return "millennial";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View doGetNewAd() {
        // Both old views are dropped first, so an interstitial precached earlier is lost once a
        // fresh request starts.
        discardView(mView);
        discardView(mInterstitialCachedView);
        mInterstitialCachedView = null;

        mView = createComponent();
        if (mConfigurator.isInterstitial()) {
            requestInterstitial(mView);
            // Interstitials have no view to place; results arrive through the lifecycle listener.
            return null;
        }
        final MillennialLifecycleAdaptor lc = new MillennialLifecycleAdaptor(new MillennialListener(this, mTag),
                getViewId());
        // The listener is installed before callForAd so the load callbacks for this request are
        // routed.
        setBannerLifecycle(lc);
        mView.setListener(lc);
        mView.callForAd();

        return wrap(mView);
    }

    private static void discardView(ClickSafeMillennial view) {
        if(view != null) {
            view.discard();
        }
    }

    /**
     * Keeps the resolved width but forces the height to wrap the ad's content.
     */
    private View wrap(View view) {
        ViewGroup.LayoutParams layoutParams = getLayoutParamsResolver().resolveParameters();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        view.setLayoutParams(layoutParams);
        ViewGroup wrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), "millennial");
        wrapper.addView(view);
        return wrapper;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getNewAd() {
        // Cleared before the request, so a live interstitial request shows its ad when ready.
        mIsPrecacheRequest = false;
        return super.getNewAd();
    }

    @Override
    public View precacheAd() {
        // Same request flow as getNewAd, but a loaded interstitial is held instead of displayed.
        mIsPrecacheRequest = true;
        return super.getNewAd();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void precacheInterstitialAd() {
        // Builds a separate view so the current banner or interstitial in mView is not disturbed.
        mIsPrecacheRequest = true;
        discardView(mInterstitialCachedView);
        mInterstitialCachedView = createComponent();

        requestInterstitial(mInterstitialCachedView);
    }

    private void requestInterstitial(MMAdView view) {
        // Applies the configurator's settings only on this interstitial path; banners skip it.
        mConfigurator.configure(view);

        String goalId = mConfigurator.getGoalId();
        if (goalId != null) {
            view.startConversionTrackerWithGoalId(goalId);
        }

        MillennialLifecycleAdaptor lc = new MillennialLifecycleAdaptor(new MillennialListener(this, mTag),
                getViewId());
        // Registered before fetch or display so callbacks from this view are handled.
        setInterstitialLifecycle(lc);
        view.setListener(lc);

        // check() false means nothing is loaded yet, so fetch and wait for the listener; true
        // means an ad is ready now.
        if (!view.check()) {
            view.fetch();
        } else {
            // ad is already ready to show
            getAdaptorListener().didLoad(NETWORK_NAME, true);
            // For a precache request the ready ad stays in the view until
            // showPrecachedInterstitialAd.
            if (!mIsPrecacheRequest) {
                setHardwareAcceleration(view);
                view.display();
            }
        }
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // Without a cached view this does nothing, so a second call after showing is ignored until
        // another precache.
        if (mInterstitialCachedView != null) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    getAdaptorListener().shownFullscreen(MillennialListener.FULLSCREEN_INFO);
                }
            });
            setHardwareAcceleration(mInterstitialCachedView);
            mInterstitialCachedView.display();
            // Cleared after display so the same interstitial is shown only once.
            mInterstitialCachedView = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supports(String feature) {
        // support everything
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // Views are discarded after the base cleanup, and the ad type is reset so the configurator
        // holds no type from this session.
        super.destroy();
        discardView(mView);
        mView = null;
        discardView(mInterstitialCachedView);
        mInterstitialCachedView = null;
        mConfigurator.setAdType(null);
    }

}
