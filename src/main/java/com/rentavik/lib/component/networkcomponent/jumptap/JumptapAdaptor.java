/*
 * Connects Jumptap banner and interstitial views to the adaptor interface. A banner request builds
 * a wrapped JtAdView, sets a private visibility field and a private loader method by reflection,
 * and returns the view. An interstitial request instead stores the view in mInterstitialView and
 * returns null. JumptapListener turns SDK callbacks into adaptor listener calls, and shows a
 * freshly loaded interstitial at once unless the configurator's precache flag is set. To show an
 * interstitial, beforeLaunch hands this adaptor to JumptapActivity through the static
 * sJumptapAdaptor and sets JumptapActivity.sIsShowingNow; the activity takes the stored view and
 * clears both references.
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

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Also acts as the source for its own ActivtyLauncher, which opens JumptapActivity to show
 * interstitials.
 */
final class JumptapAdaptor extends AbstractAdaptor implements IActivityLauncherSource {
    /**
     * Class name for logging.
     */
    /* package */static final String TAG = JumptapAdaptor.class.getSimpleName();
    /* package */static final String NETWORK_NAME = "jumptap";
    /* package */static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO = new IRentavikAdaptorListener.FullscreenInfo(NETWORK_NAME, true);

    /* package */ static JumptapAdaptor sJumptapAdaptor = null;


    /**
     * Holds the parameters parsed in checkParameters and the precache flag; read by getAdType, the
     * request paths and JumptapListener.onNewAd.
     */
    private final JumptapConfigurator mConfigurator;

    /**
     * Should be null in any case except we want to show an interstitial
     */
    /* package */JtAdInterstitial mInterstitialView;

    /**
     * Built with this adaptor as its source and the network name; destroy sets it to null.
     */
    private ActivtyLauncher mMLauncher;

    JumptapAdaptor(Context context, String rentavikViewId) {
        super(context, rentavikViewId);
        // Log tag prefixed with the view id, e.g. id "main" gives "main JumptapAdaptor".
        mTag = rentavikViewId + " " + TAG;
        mConfigurator = new JumptapConfigurator();
        mMLauncher = new ActivtyLauncher(this, getContext()).setNetworkName(NETWORK_NAME);
    }

    @Override
    protected void checkParameters(Map<String, ?> adParams)
            throws IllegalArgumentException {
        // All parameter parsing is delegated to the configurator before any ad is requested.
        mConfigurator.initConfigurator(adParams);
    }

    /**
     * Fast hack to get ad through running internal method from JtAdView instance.
     */
    private void getAd(final JtAdView adView) {
        try {
            // Looked up on JtAdView.class itself, so the wrapper subclasses still find the
            // declared method.
            final Method method = JtAdView.class.getDeclaredMethod("loadUrlIfVisible");
            method.setAccessible(true);
            // Starts loading the ad into the given view; results arrive later through
            // JumptapListener.
            method.invoke(adView);
        }
        catch (final Exception e) {
            //cant get/invoke the method know
            LOG.logError(mTag,
                    "Can not invoke or find 'loadUrlIfVisible' in JtAdView class. Will fail by timeout.");
        }
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        // The configurator's interstitial setting alone decides the ad type.
        return mConfigurator.isInterstitial() ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    protected View doGetNewAd() {

        // Clears the precache flag so that an interstitial loaded through this path is shown as
        // soon as onNewAd fires.
        mConfigurator.setPrecacheInterstitial(/*precacheInterstitial*/false);

        try {

            // Interstitials are never returned as a view; they are stored and later shown in
            // JumptapActivity.
            if (mConfigurator.isInterstitial()) {
                /* ok it is interstitial */
                handleInterstitial();
                return null;
            }

            /* otherwise it is banner */
            final JtAdWidgetSettings widgetSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
            // Applies the parsed parameters to fresh widget settings before the view is built.
            mConfigurator.configure(widgetSettings);

            final JtAdView adView = new RentavikJtAdWrapper(getContext(), widgetSettings);
            // Banner listener, so its callbacks report isInterstitial false.
            adView.setAdViewListener(new JumptapListener(this));

            // Must come before getAd: the private visible flag has to be set before loading, and
            // if reflection fails the exception skips the load and reaches the catch below.
            fixWindowVisibility(adView);
            getAd(adView);
            return adView;
        }
        catch (final Exception e) {
            // Any exception, from the view constructor, reflection or the interstitial path, is
            // reported as a load failure with its stack trace and the method returns null.
            getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(), Log.getStackTraceString(e));
        }
        return null;
    }

    /* package */void showActivity() {
        // Prepares the stored interstitial view before the launcher opens JumptapActivity, which
        // takes that view in onCreate.
        setHardwareAcceleration(mInterstitialView);
        mMLauncher.launchActivity();
    }

    private void fixWindowVisibility(final JtAdView adView) throws Exception {
        /* JtAdView does not handle well situation (ad preloading) when it is removed etc.
         * that is why we have to modify visibility to allow such operations
         */
        try {
            // Writes true into a private JtAdView field by reflection, so the view treats its
            // window as visible even while not shown.
            Field visible = JtAdView.class.getDeclaredField("isWindowVisible");
            visible.setAccessible(true);
            visible.set(adView, true);
        }
        catch (final Exception e) {
            LOG.logError(mTag, "Could not change visibility of JtAdView.isWindowVisible field. Can not proceed this view. Fail.");
            // Rethrown so the caller reports a load failure instead of using a view that may not
            // load.
            throw e;
        }
    }

    /**
     * Creates the interstitial view, stores it and starts loading an ad into it.
     *
     * @throws Exception
     */
    private void handleInterstitial() throws Exception {
        final JtAdWidgetSettings widgetSettings = JtAdWidgetSettingsFactory.createWidgetSettings();
        mConfigurator.configure(widgetSettings);
        // Set the amount of time an interstitial will appear for
        // before it dismisses itself.
        // If this value is <= 0, the interstitial
        // will not automatically call dismiss()
        widgetSettings.setInterstitialshowTime(20);

        // Wrapper that reports itself visible while detached and catches exceptions thrown by
        // input handlers.
        final JtAdInterstitial interstitialView = new RentavikInterstitialJtAdWrapper(getContext(), widgetSettings);
        // Throws on reflection failure, so nothing is stored in mInterstitialView in that case.
        fixWindowVisibility(interstitialView);

        // Stored before loading so that showActivity, showPrecachedInterstitialAd and
        // JumptapActivity can reach the view.
        mInterstitialView = interstitialView;
        // Interstitial listener: its callbacks report isInterstitial true and may show the ad on
        // load.
        mInterstitialView.setAdViewListener(new JumptapListener(this, true));
        getAd(mInterstitialView);
    }

    @Override
    public void precacheInterstitialAd() {
        // With the flag set, onNewAd only reports didLoad; showing waits for
        // showPrecachedInterstitialAd.
        mConfigurator.setPrecacheInterstitial(/*precacheInterstitial*/true);
        String errorMsg = "";
        try {
            handleInterstitial();
        }
        catch (final Exception e) {
            errorMsg = Log.getStackTraceString(e);
            // Failure is reported to the listener as an interstitial failure with the stack trace.
            getAdaptorListener().failedToLoad(NETWORK_NAME, true, errorMsg);
        }
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // If no view is stored, nothing happens and no listener call is made.
        if (mInterstitialView != null) {
            final IRentavikAdaptorListener listener = getAdaptorListener();
            // The listener hears didLoad, then shownFullscreen, before the activity is launched.
            listener.didLoad(NETWORK_NAME, /*isInterstitialAd*/true);
            listener.shownFullscreen(FULLSCREEN_INFO);
            showActivity();
        }
    }

    @Override
    public View precacheAd() {
        // Goes through the base getNewAd, the same path as a normal request.
        return getNewAd();
    }

    @Override
    public boolean supports(String capability) {
        // Answers true for every capability string.
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Drops the stored interstitial and the launcher after the base cleanup.
        mInterstitialView = null;
        mMLauncher = null;
    }

    /**
     * Banner subclass that reports itself visible while detached, forwards visibility changes only
     * in some cases, and turns exceptions from input handlers into logged warnings.
     */
    private static class RentavikJtAdWrapper extends JtAdView {
        private static final String TAG = RentavikJtAdWrapper.class.getSimpleName();

        /**
         * Tracks whether the view is attached to a window; it drives getVisibility.
         */
        private boolean mAttached = false;

        RentavikJtAdWrapper(Context context, JtAdWidgetSettings settings) throws JtException {
            super(context, settings);
        }

        @Override
        public int getVisibility() {

            // While detached it always reports VISIBLE, e.g. a detached view set to GONE still
            // answers VISIBLE.
            return mAttached ? super.getVisibility() : View.VISIBLE;
        }

        @Override
        protected void onWindowVisibilityChanged(final int visibility) {
            // When RequestManager reports offline, only changes to a non-visible state are passed
            // on; a change to VISIBLE is dropped. Online, every change is forwarded.
            if (!RequestManager.isOnline()) {
                if (View.VISIBLE != visibility) {
                    super.onWindowVisibilityChanged(visibility);
                }
            }
            else {
                super.onWindowVisibilityChanged(visibility);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            // Set before calling super so any getVisibility call made during attachment already
            // uses the real value.
            mAttached = true;
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Cleared before super, so visibility calls made during detachment answer VISIBLE.
            mAttached = false;
            super.onDetachedFromWindow();
        }

        @Override
        public boolean onTrackballEvent(final MotionEvent event) {
            try {
                // An exception from the SDK handler is logged and the event is treated as handled
                // by returning true; the handlers below follow the same pattern.
                return super.onTrackballEvent(event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(final MotionEvent ev) {
            try {
                return super.onInterceptTouchEvent(ev);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onTouchEvent(final MotionEvent event) {
            try {
                return super.onTouchEvent(event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            try {
                return super.onKeyDown(keyCode, event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event) {
            try {
                return super.onKeyMultiple(keyCode, repeatCount, event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
            try {
                return super.onKeyPreIme(keyCode, event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyUp(final int keyCode, final KeyEvent event) {
            try {
                return super.onKeyUp(keyCode, event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyShortcut(final int keyCode, final KeyEvent event) {
            try {
                return super.onKeyShortcut(keyCode, event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }
    }

    /**
     * Interstitial counterpart of the banner wrapper, with the same attach tracking and guarded
     * key and trackball handlers; it leaves window visibility and onTouchEvent to the parent
     * class.
     */
    private static class RentavikInterstitialJtAdWrapper extends JtAdInterstitial {
        private static final String TAG = RentavikInterstitialJtAdWrapper.class.getSimpleName();

        private boolean mAttached = false;

        RentavikInterstitialJtAdWrapper(Context context, JtAdWidgetSettings settings) throws JtException {
            super(context, settings);
        }

        @Override
        public int getVisibility() {
            // Reports VISIBLE while detached, as in the banner wrapper.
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
        public boolean onTrackballEvent(final MotionEvent event) {
            try {
                // Exceptions are logged and the event is reported as handled, like the remaining
                // handlers.
                return super.onTrackballEvent(event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(final MotionEvent ev) {
            try {
                return super.onInterceptTouchEvent(ev);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            try {
                return super.onKeyDown(keyCode, event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event) {
            try {
                return super.onKeyMultiple(keyCode, repeatCount, event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
            try {
                return super.onKeyPreIme(keyCode, event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyUp(final int keyCode, final KeyEvent event) {
            try {
                return super.onKeyUp(keyCode, event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyShortcut(final int keyCode, final KeyEvent event) {
            try {
                return super.onKeyShortcut(keyCode, event);
            }
            catch (final Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }
    }

    /**
     * Turns Jumptap callbacks into adaptor listener calls. The adaptor is held weakly, and each
     * callback acts only if it is still alive and not stopped; otherwise it logs a warning.
     */
    private static class JumptapListener implements JtAdViewListener {
        /**
         * Weak, so a listener still held by the view does not keep the adaptor alive.
         */
        private final Reference<JumptapAdaptor> mAdaptor;
        private final boolean mIsInterstitial;
        /**
         * Set in onExpand and cleared in onContract; a contract event without an earlier expand
         * does nothing.
         */
        private boolean mWasExpanded;
        /**
         * Bound to the main looper, so overlay containers are always run on the main thread.
         */
        private Handler mHandler;

        JumptapListener(final JumptapAdaptor adaptor) {
            this(adaptor, false);
        }

        JumptapListener(final JumptapAdaptor adaptor, final boolean isInterstitial) {
            mAdaptor  = new WeakReference<JumptapAdaptor>(adaptor);
            mIsInterstitial = isInterstitial;
            mHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onAdError(JtAdView jtAdView, int adCode, int error) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                // The numeric error code is passed on inside the failure message.
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "Jumptap error code: " + error);
            }
            else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected or adaptor stopped. Can not continue from onAdError");
            }
        }

        @Override
        public void onFocusChange(JtAdView jtAdView, int adCode, boolean hasFocus) {
        }

        @Override
        public void onInterstitialDismissed(JtAdView jtAdView, int adCode) {
            // Acts only while JumptapActivity is resumed: it closes the activity and clears the
            // static reference, and only then reports the dismissal.
            if (JumptapActivity.sJumptapActivity != null) {
                JumptapActivity.sJumptapActivity.finish();
                JumptapActivity.sJumptapActivity = null;

                final JumptapAdaptor adaptor = mAdaptor.get();
                if (adaptor != null && !adaptor.isStopped()) {
                    adaptor.getAdaptorListener().dismissedFullscreen(FULLSCREEN_INFO);
                }
                else {
                    LOG.logWarning(TAG, "Jumptap adaptor was garbage collected or adaptor stopped. Can not continue from onInterstitialDismissed");
                }
            }
        }

        @Override
        public void onNewAd(JtAdView jtAdView, int adCode, String adId) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
                // A non-precached interstitial is shown at once; a precached one waits for
                // showPrecachedInterstitialAd.
                if (mIsInterstitial && !adaptor.mConfigurator.isPrecacheInterstitial()) {
                    adaptor.getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
                    adaptor.showActivity();
                }
            }
            else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected or adaptor stopped. Can not continue from onNewAd");
            }
        }

        @Override
        public void onNoAdFound(JtAdView jtAdView, int adCode) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "No ad found.");
            }
            else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected or adaptor stopped. Can not continue from onNoAdFound");
            }
        }

        @Override
        public void onBannerClicked(JtAdView jtAdView, int i) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                adaptor.getAdaptorListener().adWasClicked(NETWORK_NAME, mIsInterstitial);
            }
            else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected or adaptor stopped. Can not continue from onBannerClicked");
            }
        }

        @Override
        public void onBeginAdInteraction(JtAdView jtAdView, int i) {
        }

        @Override
        public void onContract(JtAdView jtAdView, int i) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (mWasExpanded) {
                if (adaptor != null && !adaptor.isStopped()) {
                    // The view's tag decides the path: a showing overlay container is posted to
                    // the main thread as a Runnable, any other tag reports onCollapse.
                    final Object adView = jtAdView.getTag();
                    if (adView instanceof FullscreenOverlayContainer<?>) {
                        FullscreenOverlayContainer<?> container = (FullscreenOverlayContainer<?>)adView;
                        if (container.isShowing()) {
                            mHandler.post(container);
                        }
                    }
                    else {
                        adaptor.getAdaptorListener().onCollapse(NETWORK_NAME);
                    }
                    // Cleared only when the adaptor is alive, so a later contract can still act if
                    // the adaptor was stopped.
                    mWasExpanded = false;
                }
                else {
                    LOG.logWarning(TAG, "Jumptap adaptor was garbage collected or adaptor stopped. Can not continue from onHide");
                }
            }
        }

        @Override
        public void onEndAdInteraction(JtAdView jtAdView, int i) {
        }

        @Override
        public void onExpand(JtAdView jtAdView, int i) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                adaptor.getAdaptorListener().onExpand(NETWORK_NAME, mIsInterstitial);
                // Remembered so the next onContract knows the ad was expanded.
                mWasExpanded = true;
            }
            else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected or adaptor stopped. Can not continue from onExpand");
            }
        }

        @Override
        public void onHide(JtAdView jtAdView, int adCode) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                // Same tag check as onContract, but with no expand state and reporting onHide.
                final Object adView = jtAdView.getTag();
                if (adView instanceof FullscreenOverlayContainer<?>) {
                    FullscreenOverlayContainer<?> container = (FullscreenOverlayContainer<?>)adView;
                    if (container.isShowing()) {
                        mHandler.post(container);
                    }
                }
                else {
                    adaptor.getAdaptorListener().onHide(NETWORK_NAME);
                }
            }
            else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected or adaptor stopped. Can not continue from onHide");
            }
        }

        @Override
        public void onLaunchActivity(JtAdView jtAdView, int i) {
            final JumptapAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isStopped()) {
                // The SDK opening its own activity counts as a fullscreen display for the
                // listener.
                adaptor.getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
            }
            else {
                LOG.logWarning(TAG, "Jumptap adaptor was garbage collected or adaptor stopped. Can not continue from onLaunchActivity");
            }
        }

        @Override
        public void onReturnFromActivity(JtAdView jtAdView, int i) {
        }
    }

    /* Implementation of IActivityLauncherSource interface */

    @Override
    public void beforeLaunch() {
        // Hands this adaptor to JumptapActivity, which reads and clears sJumptapAdaptor in
        // onCreate, and blocks further launches.
        sJumptapAdaptor = this;
        JumptapActivity.sIsShowingNow = true;
    }

    @Override
    public Intent getIntent() {
        // Built on the application context, so launching does not depend on the adaptor's own
        // context.
        return new Intent(getContext().getApplicationContext(), JumptapActivity.class);
    }

    @Override
    public boolean isAllowedToLaunch() {
        // Only one JumptapActivity may be showing; the flag is cleared in its onDestroy or in
        // onActivityNotFound.
        return !JumptapActivity.sIsShowingNow;
    }

    public void onActivityNotFound(final String className) {
        // Undoes beforeLaunch so later launches are allowed again.
        sJumptapAdaptor = null;
        JumptapActivity.sIsShowingNow = false;
    }

    public void onFailToLaunch(final String message) {
        // Reported as a load failure, typed by the configured interstitial setting.
        getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(), message);
    }

    @Override
    public void onSuccesToLaunch() {
    }

}
