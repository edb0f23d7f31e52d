/*
 * Connects the Jumptap SDK's banner and interstitial views to the adaptor framework. doGetNewAd
 * builds either a banner view or, through handleInterstitial, an interstitial, using settings that
 * mConfigurator fills from the server parameters passed to checkParameters. Each SDK view is
 * wrapped in a subclass that reports VISIBLE until attached and logs exceptions from input
 * handlers instead of letting them propagate. The private isWindowVisible flag is then forced to
 * true and the private loadUrlIfVisible method is invoked, both by reflection. SDK events reach a
 * JumptapListener, wrapped in a JumptapLifecycleAdaptor, which forwards them to the adaptor's
 * listener. Interstitials are shown by launching JumptapActivity through ActivtyLauncher, with
 * static fields here and in JumptapActivity tracking the launch.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenOverlayContainer;
import com.rentavik.lib.network.request.RequestManager;
import com.jumptap.adtag.JtAdInterstitial;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * This is the adaptor for the Jumptap network
 *
 * @see JumptapAdaptorFactory
 */
final class JumptapAdaptor extends AbstractAdaptor implements IActivityLauncherSource {

    /**
     * Forwards SDK events for one view to the owning adaptor's listener. The adaptor is held
     * through a WeakReference, so every forwarding callback first checks that it still exists and,
     * if it was collected, only logs a warning.
     */
    private static class JumptapListener implements JtAdViewListener {

        private final WeakReference<JumptapAdaptor> mAdaptor;
        
        /**
         * Passed with load, failure, click and expand reports so the listener can tell
         * interstitial events from banner events. In onNewAd it also decides whether the ad is
         * shown at once.
         */
        private final boolean mIsInterstitial;

        /**
         * Set by onExpand and cleared by onContract, so a contract event with no expand before it
         * is ignored. For example, expand then contract gives one onCollapse, and a second
         * contract gives nothing.
         */
        private boolean mWasExpanded;

        /**
         * Main-looper handler used to post a showing FullscreenOverlayContainer, which is a
         * Runnable, so that it runs on the main thread.
         */
        private Handler mHandler;

        /**
         * Banner form: delegates with the interstitial flag false.
         */
        JumptapListener(JumptapAdaptor adaptor) {
            this(adaptor, false);
            mHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * Weak reference made here; the caller in doGetNewAd or handleInterstitial keeps no other
         * link from listener to adaptor.
         */
        JumptapListener(JumptapAdaptor adaptor, boolean isIndterstitial) {
            mAdaptor = new WeakReference<JumptapAdaptor>(adaptor);
            mIsInterstitial = isIndterstitial;
            mHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onFocusChange(JtAdView parent, int adNumber, boolean gotFocus) {
        }

        /**
         * Acts only while JumptapActivity is recorded in its static field. It finishes that
         * activity and clears the field, so a repeated dismiss does nothing, then reports
         * dismissedFullscreen with the shared FULLSCREEN_INFO.
         */
        @Override
        public void onInterstitialDismissed(JtAdView parent, int adNumber) {
            if (JumptapActivity.sJumptapActivity != null) {
                JumptapActivity.sJumptapActivity.finish();
                JumptapActivity.sJumptapActivity = null;
                final JumptapAdaptor adaptor = mAdaptor.get();
                if (adaptor != null) {
                    adaptor.getAdaptorListener().dismissedFullscreen(FULLSCREEN_INFO);
                } else {
                    LOG.logWarning(TAG, "Jumptap adaptor was garbage collected. Can not continue from onInterstitialDismissed");
                }
            }
        }

        /**
         * The SDK's numeric code is only embedded in the failure text, for example "Jumptap error
         * code: 3".
         */
        @Override
        public void onAdError(JtAdView parent, int adNumber, int errorCode) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "Jumptap error code: " + errorCode);
            } else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected. Can not continue from onAdError");
            }
        }

        @Override
        public void onNoAdFound(JtAdView parent, int adNumber) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "No ad found.");
            } else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected. Can not continue from onNoAdFound");
            }
        }

        /**
         * Always reports didLoad first. For an interstitial loaded through doGetNewAd, where the
         * precache flag was reset to false, it then reports the fullscreen as shown and launches
         * the activity. A precached interstitial waits for showPrecachedInterstitialAd instead.
         */
        @Override
        public void onNewAd(JtAdView parent, int adNumber, String adType) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
                if (mIsInterstitial && !adaptor.mConfigurator.isPrecacheInterstitial()) {
                    adaptor.getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
                    adaptor.showActivity();
                }
            } else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected. Can not continue from onNewAd");
            }
        }

        @Override
        public void onBannerClicked(JtAdView parent, int adNumber) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().adWasClicked(NETWORK_NAME, mIsInterstitial);
            } else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected. Can not continue from onBannerClicked");
            }
        }

        /**
         * When the view's tag is a FullscreenOverlayContainer, a showing container is posted to
         * the main thread and a non-showing one produces nothing. The listener's onHide is called
         * only for views without such a tag.
         */
        @Override
        public void onHide(JtAdView parent, int adNumber) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                final Object tag = parent.getTag();
                if (tag instanceof FullscreenOverlayContainer) {
                    final FullscreenOverlayContainer<?> customFullscreen = (FullscreenOverlayContainer<?>) tag;
                    if (customFullscreen.isShowing()) {
                        mHandler.post(customFullscreen);
                    }
                } else {
                    adaptor.getAdaptorListener().onHide(adaptor.getNetworkName());
                }
            } else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected. Can not continue from onHide");
            }
        }

        /**
         * An activity opened by the ad is reported as a fullscreen being shown.
         */
        @Override
        public void onLaunchActivity(JtAdView parent, int adNumber) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
            } else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected. Can not continue from onLaunchActivity");
            }
        }

        @Override
        public void onReturnFromActivity(JtAdView parent, int adNumber) {
        }

        @Override
        public void onBeginAdInteraction(JtAdView parent, int adNumber) {
        }

        @Override
        public void onEndAdInteraction(JtAdView parent, int adNumber) {
        }

        @Override
        public void onExpand(JtAdView parent, int adNumber) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().onExpand(adaptor.getNetworkName(), mIsInterstitial);
                mWasExpanded = true;
            } else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected. Can not continue from onExpand");
            }
        }

        /**
         * Mirrors onHide: a tagged overlay container is posted if showing, otherwise onCollapse is
         * reported. mWasExpanded is cleared only when the adaptor still exists.
         */
        @Override
        public void onContract(JtAdView parent, int adNumber) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (mWasExpanded) {
                if (adaptor != null) {
                    final Object tag = parent.getTag();
                    if (tag instanceof FullscreenOverlayContainer) {
                        final FullscreenOverlayContainer<?> customFullscreen = (FullscreenOverlayContainer<?>) tag;
                        if (customFullscreen.isShowing()) {
                            mHandler.post(customFullscreen);
                        }
                    } else {
                        adaptor.getAdaptorListener().onCollapse(adaptor.getNetworkName());
                    }
                    mWasExpanded = false;
                } else {
                    LOG.logWarning(TAG, "Jumptap adaptor was garbage collected. Can not continue from onHide");
                }
            }
        }
    }

    /**
     * Banner view subclass used by doGetNewAd.
     */
    private static class RentavikJtAdWrapper extends JtAdView {

        private static final String TAG = "RentavikJtAdWrapper";

        /**
         * True between onAttachedToWindow and onDetachedFromWindow, which getVisibility reads.
         */
        private boolean mAttached;

        RentavikJtAdWrapper(Context context, JtAdWidgetSettings widgetSettings) throws JtException {
            super(context, widgetSettings);
        }

        @Override
        public int getVisibility() {
            // Before the view is attached to a window, any visibility check sees VISIBLE whatever
            // the real state, as happens during the load started in doGetNewAd before the view is
            // returned. Once attached, the real value is returned.
            return mAttached ? super.getVisibility() : View.VISIBLE;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            // While RequestManager reports offline, a change to VISIBLE is not passed to the SDK
            // view, but changes to hidden states still are. While online, every change is passed
            // on.
            if (!RequestManager.isOnline()) {
                if (View.VISIBLE != visibility) {
                    super.onWindowVisibilityChanged(visibility);
                }
            } else {
                super.onWindowVisibilityChanged(visibility);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            mAttached = true;
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            mAttached = false;
            super.onDetachedFromWindow();
        }

        /**
         * This and each input handler below share one pattern: an exception thrown inside the SDK
         * view is logged with its stack trace and the event is reported as consumed by returning
         * true.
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

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            try {
                return super.onKeyDown(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            try {
                return super.onKeyMultiple(keyCode, repeatCount, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            try {
                return super.onKeyPreIme(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            try {
                return super.onKeyUp(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            try {
                return super.onKeyShortcut(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

    }

    /**
     * Interstitial counterpart with the same visibility override and exception guards. It does not
     * filter onWindowVisibilityChanged and does not override onTouchEvent.
     */
    private static class RentavikInterstitialJtAdWrapper extends JtAdInterstitial {

        /**
         * Separate log tag so that exceptions from interstitial input can be told apart from
         * banner ones.
         */
        private static final String TAG = "RentavikInterstitialJtAdWrapper";

        private boolean mAttached;

        RentavikInterstitialJtAdWrapper(Context context, JtAdWidgetSettings widgetSettings) throws JtException {
            super(context, widgetSettings);
        }

        @Override
        public int getVisibility() {
            return mAttached ? super.getVisibility() : View.VISIBLE;
        }

        @Override
        protected void onAttachedToWindow() {
            mAttached = true;
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            mAttached = false;
            super.onDetachedFromWindow();
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            try {
                return super.onTrackballEvent(event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            try {
                return super.onKeyDown(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            try {
                return super.onKeyMultiple(keyCode, repeatCount, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            try {
                return super.onKeyPreIme(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            try {
                return super.onKeyUp(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }

        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            try {
                return super.onKeyShortcut(keyCode, event);
            } catch (Exception exception) {
                LOG.logWarning(TAG, Log.getStackTraceString(exception));
                return true;
            }
        }
    }

    /**
     * Shared with JumptapListener, whose static context has no mTag.
     */
    static final String TAG = "JumptapAdaptor";

    static final String NETWORK_NAME = "jumptap";

    /**
     * A single FullscreenInfo instance is reused for every shown and dismissed report from this
     * network.
     */
    static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO = new IRentavikAdaptorListener.FullscreenInfo(NETWORK_NAME);

    /**
     * Set to the launching adaptor in beforeLaunch; within this class it is cleared only in
     * onActivityNotFound.
     */
    static JumptapAdaptor sJumptapAdaptor;

    /**
     * jump tap interstitial view
     */
    JtAdInterstitial mInterstitialView;

    /**
     * Object for getting configuration from the server side
     */
    private final JumptapConfigurator mConfigurator;

    /**
     * Created with this adaptor as its IActivityLauncherSource, whose methods are implemented at
     * the end of this class. It is set to null by destroy.
     */
    private ActivtyLauncher mMLauncher;

    /**
     * constructor
     *
     * @param context  current context
     * @param viewId the id for the view that will host the advert
     */
    JumptapAdaptor(Context context, String viewId) {
        super(context, viewId);
        // Log tag that prefixes the view id, so "top" gives "top JumptapAdaptor".
        mTag = viewId + " " + JumptapAdaptor.class.getSimpleName();
        mConfigurator = new JumptapConfigurator();
        mMLauncher = new ActivtyLauncher(this, getContext()).setNetworkName(NETWORK_NAME);
    }

    /**
     * All checking and storing of server parameters is delegated to the configurator. The settings
     * that configure writes later come from this state, so this call has to happen before a load.
     */
    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        mConfigurator.initConfigurator(paramsFromServer);
    }

    /**
     * Helper method used to get the ad
     *
     * @param jtView jumptap view
     */
    private void getAd(final JtAdView jtView) {
        // Starts the SDK load by invoking its private loadUrlIfVisible method. If the method is
        // missing or throws, the error is only logged and nothing is reported to the adaptor
        // listener here.
        try {
            Method method;
            // Looked up on JtAdView.class itself, so the same lookup works for the interstitial
            // wrapper, which is a JtAdView subclass.
            method = JtAdView.class.getDeclaredMethod("loadUrlIfVisible");  //$NON-NLS-1$
            method.setAccessible(true);
            method.invoke(jtView);
        } catch (Exception e) {
            LOG.logError(mTag, "Can not invoke or find 'loadUrlIfVisible' in JtAdView class. Will fail by timeout.");
        }
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        // The ad type follows the server configuration, not which view was last built.
        return mConfigurator.isInterstitial()? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE :IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    /**
     * Clearing the precache flag makes onNewAd show an interstitial as soon as it loads. The
     * interstitial branch returns null because nothing is embedded, while the banner branch
     * returns its view. Any exception is reported through failedToLoad, which also returns null.
     */
    @Override
    protected View doGetNewAd() {
        mConfigurator.setPrecacheInterstitial(false);
        try {
            if (mConfigurator.isInterstitial()) {
                handleInterstitial();
            } else {
                final JtAdWidgetSettings widgetSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
                mConfigurator.configure(widgetSettings);
                final JtAdView jtView = new RentavikJtAdWrapper(getContext(), widgetSettings);
                // The listener is registered before getAd starts the load, so that events from the
                // load reach it.
                final JumptapLifecycleAdaptor jumptapLifecycleAdaptor = new JumptapLifecycleAdaptor(new JumptapListener(this), getViewId());
                setBannerLifecycle(jumptapLifecycleAdaptor);
                jtView.setAdViewListener(jumptapLifecycleAdaptor);
                //fix for banner displaying
                fixWindowVisibility(jtView);
                getAd(jtView);
                return jtView;
            }
        } catch (Exception exception) {
            getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(), Log.getStackTraceString(exception));
        }
        return null;
    }

    /**
     * Applies hardware-acceleration settings to the stored interstitial view before the launcher
     * starts JumptapActivity.
     */
    void showActivity() {
        setHardwareAcceleration(mInterstitialView);
        mMLauncher.launchActivity();
    }

    /**
     * Sets the SDK's private isWindowVisible field to true by reflection. Unlike getAd, a failure
     * is rethrown, so the calling load path reports failedToLoad.
     */
    private void fixWindowVisibility(final JtAdView jtView) throws Exception {
        try {
            final Field field = JtAdView.class.getDeclaredField("isWindowVisible");
            field.setAccessible(true);
            field.set(jtView, Boolean.TRUE);
        } catch (Exception e) {
            LOG.logError(mTag, "Could not change visibility of JtAdView.isWindowVisible field. Can not proceed this view. Fail.");
            throw e;
        }
    }

    /**
     * Shared by doGetNewAd and precacheInterstitialAd, which differ only in the precache flag they
     * set before calling it. The view is stored in mInterstitialView before loading so that
     * showActivity and showPrecachedInterstitialAd can reach it.
     */
    private void handleInterstitial() throws Exception {
        JtAdWidgetSettings widgetSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
        mConfigurator.configure(widgetSettings);
        // Set after configure, so this value replaces any show time the configurator wrote.
        widgetSettings.setInterstitialshowTime(20);
        final JtAdInterstitial jtView = new RentavikInterstitialJtAdWrapper(getContext(), widgetSettings);
        fixWindowVisibility(jtView);
        mInterstitialView = jtView;
        final JumptapLifecycleAdaptor jumptapLifecycleAdaptor = new JumptapLifecycleAdaptor(new JumptapListener(this, true), getViewId());
        setInterstitialLifecycle(jumptapLifecycleAdaptor);
        jtView.setAdViewListener(jumptapLifecycleAdaptor);
        getAd(jtView);
    }

    /**
     * With the precache flag true, onNewAd only reports didLoad and does not show the ad. Any
     * exception from building or loading is reported as an interstitial load failure with its
     * stack trace.
     */
    @Override
    public void precacheInterstitialAd() {
        mConfigurator.setPrecacheInterstitial(true);
        String cause = "";
        try {
            handleInterstitial();
        } catch (Exception e) {
            cause = Log.getStackTraceString(e);
            getAdaptorListener().failedToLoad(NETWORK_NAME, true, cause);
        }
    }

    /**
     * Does nothing if no interstitial view was built. Otherwise it reports didLoad and a
     * fullscreen shown, then launches the activity; it does not check that onNewAd ever arrived.
     */
    @Override
    public void showPrecachedInterstitialAd() {
        if (mInterstitialView != null) {
            final IRentavikAdaptorListener adaptorListener = getAdaptorListener();
            adaptorListener.didLoad(NETWORK_NAME, true);
            adaptorListener.shownFullscreen(FULLSCREEN_INFO);
            showActivity();
        }
    }

    /**
     * Returns whatever getNewAd returns, with no separate precache state for banners.
     */
    @Override
    public View precacheAd() {
        return getNewAd();
    }

    /**
     * Claims support for every feature string, including null.
     */
    @Override
    public boolean supports(String feature) {
        return true;
    }

    /**
     * The base cleanup runs first. Dropping the launcher afterwards means showActivity must not be
     * called after destroy.
     */
    @Override
    public void destroy() {
        super.destroy();
        mInterstitialView = null;
        mMLauncher = null;
    }


    /**
     * Runs before the launch. It publishes this adaptor in the static field and marks
     * JumptapActivity as showing, which makes isAllowedToLaunch return false until the flag is
     * reset.
     */
    @Override
    public void beforeLaunch() {
        sJumptapAdaptor = this;
        JumptapActivity.sIsShowingNow = true;
    }

    @Override
    public Intent getIntent() {
        // Built on the application context rather than the adaptor's own context.
        return new Intent(getContext().getApplicationContext(), JumptapActivity.class);
    }

    /**
     * False while any JumptapActivity is marked as showing, whichever adaptor launched it.
     */
    @Override
    public boolean isAllowedToLaunch() {
        return !JumptapActivity.sIsShowingNow;
    }

    /**
     * Reports the failure with the interstitial flag taken from the current configuration.
     */
    @Override
    public void onFailToLaunch(String causeMessage) {
        getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(), causeMessage);
    }

    @Override
    public void onSuccesToLaunch() {
    }

    /**
     * Undoes what beforeLaunch set, so that a later launch is allowed again.
     */
    @Override
    public void onActivityNotFound(String activityNotFoundFailMessage) {
        JumptapActivity.sIsShowingNow = false;
        sJumptapAdaptor = null;
    }
}
