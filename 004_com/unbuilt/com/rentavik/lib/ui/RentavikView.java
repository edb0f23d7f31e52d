package com.rentavik.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.rentavik.lib.component.AdaptorCache;
import com.rentavik.lib.component.ComponentFactory;
import com.rentavik.lib.component.ComponentQueue;
import com.rentavik.lib.component.ComponentQueueElement;
import com.rentavik.lib.component.FailedToShow;
import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.preinitialize.PreinitializeManager;
import com.rentavik.lib.currency.CurrencyManager;
import com.rentavik.lib.exception.UiExceptionHandlerManager;
import com.rentavik.lib.exception.UnhandledExceptionDumpWrapper;
import com.rentavik.lib.network.DownloadTrackingManager;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.persistance.IRentavikState;
import com.rentavik.lib.persistance.StateFactory;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.ProjectProperties;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RentavikView is a View which shows Rentavik ads. It can be declared in a
 * layout file or created programmatically as the example below shows.
 * <code>
 * LinearLayout container = new LinearLayout(context);
 * container.setGravity(Gravity.BOTTOM);
 * container.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
 *                                            LayoutParams.FILL_PARENT));
 * RentavikView banner = new RentavikView(context);
 * banner.setRentavikAdListener(new IRentavikAdListener() {
 *   public void startRequestToServer() {
 *   }
 *   public void requestThrottled(int msecBeforeNextRequest) {
 *   }
 *   public void failedToLoad(String networkName) {
 *   }
 *   public void failedToDisplayAds() {
 *   }
 *   public void finishRequestToServer() {
 *   }
 *   public void didLoad(String networkName, boolean interstitial) {
 *   }
 *   public void didPrecacheAd(String networkName) {
 *   }
 *   public void attemptingToLoad(String networkName) {
 *   }
 *   public void adNetworkWasClicked(String networkName) {
 *   }
 *   public void adNetworkPresentFullScreen(String networkName) {
 *   }
 *   public void adNetworkDismissFullScreen(String networkName) {
 *   }
 * });
 * LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
 *                                        LayoutParams.WRAP_CONTENT);
 * container.addView(banner, params);
 * banner.sendRequestForAd();
 * </code>
 */
public class RentavikView extends LinearLayout {

    private static final int MILIS = 1000;
    private static final int REQUEST_THROTTLE = 10 * MILIS;

    static LoggerExt sLog;
    private static AtomicInteger sBannerCount = new AtomicInteger(0);
    String mRentavikViewId;
    final Context mContext;

    private IRentavikState mState;

    /** Actual configuration for request to server. */
    RequestData mRequestData;
    /** XML attributes from layout file. */
    AttributeSet mAttributes;
    /** Last internal time when request was sent. */
    long mLastSentTime;
    /** Set of components which failed to show. */
    Set<FailedToShow> mFailedToShowComponents;
    /** Whether rentavik view was pressed. */
    boolean mIsPressed;
    /** Whether touch events must be disabled. */
    volatile boolean mIsTouchDisabled;
    /** Latest optional listener set by client. */
    IRentavikAdListener mClientListener;
    /**
     * Interval in millis after which refresh happens automatically. Zero if
     * no client-side interval is set.
     */
    int mRefreshInterval;
    /** Interval for session length returned by server. */
    int mServerSideRefreshInterval;
    /** Whether view is paused and autorefresh must be suspended or not. */
    volatile boolean mIsPaused;
    /** Whether Bursty view has been hidden by calling onHideActivity() method. */
    volatile boolean mIsHidden;
    /** Handler for scheduling autorefresh. */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** Cached response from server for fecthing components on app launch */
    ResponseBean mLastResponse;
    /** Tells whether current request has been sent for precache */
    boolean mPrecacheRequest;
    /** Tells whether precache request was successfully finished*/
    volatile boolean mPrecacheRequestSuccessfullyFinished;
    /** Tells if this is the first attempt to send the request */
    boolean mFirstStart = true;

    /** Auto refresher implementation. */
    private final Autorefresh mRefresher = new Autorefresh(this);
    /** Inner wrapper for user lister to prevent exceptions from his code. */
    final IRentavikAdListener mInnerWrapper = new BursltyListenerWrapper();

    /** Some lock object to be used in synchronized block. */
    final Object mLock = new Object();
    /**
     * Task which is here just to have possibility of cancelling active request
     * to server.
     */
    private AbortableAsyncTask<?> mCurrentRequest;
    /** Current queue which is in execution state. */
    private ComponentQueue mCurrentQueue;
    /** Currently active component. */
    IAdaptorController mActiveComponent;
    /** Component which is currently displayed. */
    private IAdaptorController mDisplayedComponent;
    /**
     * If destroy method was called or not. If this flag is set to true than
     * everybody with access to this instance of view are trying to prevent
     * any performing of actions with main thread.
     * Important! Rentavik view instance can not be used (actually executed but
     * there will be no effect or no result will be returned) any more if this
     * flag is true.
     */
    private volatile boolean mIsDestroyed;

    /**
     * Whether interstitial currently is present or not.
     */
    boolean mIsInterstitialPresents;
    /**
     * Name of current displayed interstitial, blank string if no interstitial
     * currently is presented.
     */
    String mInterstitialNetworkName;
    /** Self reference for current view instance. */
    final RentavikView mSelf = this;

    /**
     * Basic constructor for banner. See details in class description.
     * @param context
     *   Context of activity which wants to show Rentavik Ad.
     * @param attributeset
     *   Set of attributes. You may already have them if you are creating banner
     *   via XML or may take <code>null</code> in case if you're creating banner
     *   programmatically.
     */
    public RentavikView(final Context context, final AttributeSet attributeset) {
        super(context, attributeset);
        mContext = context;
        mAttributes = attributeset;
        setClipChildren(false);
        setClipToPadding(false);
        setFocusableInTouchMode(true);
        setGravity(Gravity.CENTER);
        // The count is raised in every constructor; destroy() lowers it, and at more than one
        // banner each view needs its own id.
        increaseBannerCount();
        initializeView(context);
        mFailedToShowComponents = new HashSet<FailedToShow>(10);
        mRequestData = new RequestData();
        configureRequestData(context);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view,
                    final boolean hasWindowFocus) {
                Animation animation;
                if (hasWindowFocus) {
                    // Focus dims the banner to 0.8 alpha and losing it restores full alpha;
                    // fill-after keeps the end value.
                    animation = new AlphaAnimation(1f, 0.8f);
                } else {
                    animation = new AlphaAnimation(0.8f, 1f);
                }
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                mSelf.startAnimation(animation);
            }
        });
        DownloadTrackingManager.getInstance()
            .sendDTRequestIfNeeded(context);
    }

    /**
     * Basic constructor for banner. See details in class description.
     * @param activity
     *   Activity which wants to show Rentavik Ad.
     */
    public RentavikView(final Activity activity) {
        this(activity, null);
    }

    /** @param context Context. */
    private void initializeView(final Context context) {
        ProjectProperties.initProperties(getContext());
        if (sLog == null) {
            sLog = LoggerExt.getInstance();
        }
        // Each view starts with the shared default id; its state is keyed by that id until
        // setRentavikViewId changes it.
        mRentavikViewId = "RentavikViewSingleInstanceId";
        Utils.initCCSString(getContext());
        // TODO check for memory leak
        Utils.setApplicationContext(context);
        UiExceptionHandlerManager.init();
        RequestManager.initRquestManager(context);
        RequestManager.addToNetworkStateWatcher(this);
        CurrencyManager.initManager(context);
        HostsProviderManager.init(context);
        mState = StateFactory
            .getStateObject(1,
                    mRentavikViewId, context);
        CookieManager.initCookieManager(context);
    }

    /** @param context Context.*/
    private void configureRequestData(final Context context) {
        RequestData.Request req = mRequestData.getData();
        req.setUserAgentInfo(Utils.getUserAgent(context));
        req.setBundleId(context.getPackageName());
        req.setDeviceId(Utils.getDeviceId(context));
        req.setEncDevId(Utils.encrypedDevicetId(context));
        req.setAndroidId(Utils.encryptedAndroidId(context));
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        sLog.logDebug(mRentavikViewId, "Has focus : {0}",
                String.valueOf(hasFocus));
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Creates listener for queue which performs switch of components and
     * refreshing.
     * @return
     *   Listener for queue.
     */
    private ComponentQueue.IQueueComponentListener createQueueListener() {
        return new RentavikViewQueueListener(this);
    }

    private void restoreState() {
        mState.restoreState();
        String pub = mState.getPublisherId();
        if (pub != null) {
            mRequestData.setPublisher(pub);
        }
        String zone = mState.getZoneId();
        if (zone != null) {
            mRequestData.setZone(zone);
        }
        // Intervals are restored in millis, the unit they were saved in.
        mRefreshInterval = mState.getRefreshInterval();
        mServerSideRefreshInterval = mState.getServerSideRefreshInterval();
        mIsPaused = mState.isPaused();
        mLastResponse = mState.getLastResponseBean();
    }

    private void saveState() {
        // Nothing is saved until zone and publisher are both known, so a restore never yields half
        // a configuration.
        if ((mRequestData.getZone() == null)
                || (mRequestData.getPublisher() == null)) {
            return;
        }
        mState.setPaused(mIsPaused);
        mState.setRefreshInterval(mRefreshInterval);
        mState.setServerSideRefreshInterval(mRefresher
                .getServerSideSessionLength());
        mState.setZoneId(mRequestData.getZone());
        mState.setPublisherId(mRequestData.getPublisher());
        mState.setLastResponseBean(mLastResponse);
        mState.saveState();
    }

    /**
     * Static method for getting SDK version.
     * @return Current version.
     */
    public static String getSDKVersion() {
        return Constants.SDK_VERSION;
    }

    /**
     * Sets interval after which request will be automatically sent to server
     * again. To fall back to server-side session length use
     * {@link #resetDefaultSessionLife}.
     *
     * Values below the request throttle (10000 millis) are raised to it.
     *
     * @param seconds
     *   Interval in seconds.
     * @see #resetDefaultSessionLife
     */
    public void setDefaultSessionLife(final int seconds) {
        /* Interval is kept in millis internally. */
        int millis = seconds * MILIS;
        // Example: 5 seconds becomes 5000 ms, below 10000, so it is raised to 10000; 30 becomes
        // 30000 and is kept.
        if (millis >= REQUEST_THROTTLE) {
            mRefreshInterval = millis;
        } else {
            mRefreshInterval = REQUEST_THROTTLE;
            sLog.logWarning(mRentavikViewId,
                    "Interval can not be less than {0} millis! "
                        + "It was set to {0} millis.",
                    String.valueOf(REQUEST_THROTTLE));
        }
    }

    /**
     * Cancellation of default session length which means that fixed interval
     * will be overridden by session length specified by server side.
     * @see #setDefaultSessionLife
     * @see #getDefaultSessionLife
     */
    public void resetDefaultSessionLife() {
        mRefreshInterval = 0;
    }

    /**
     * Getting current default session length.
     * @return Current default session length in seconds.
     * @see #setDefaultSessionLife
     * @see #resetDefaultSessionLife
     */
    public int getDefaultSessionLife() {
        // Integer division; the interval is kept in millis, so 15000 returns 15.
        return mRefreshInterval / MILIS;
    }

    /**
     * Method which start by itself request to server with data set in your
     * RentavikView instance.
     *
     * If an ad was precached by {@link #precacheAd()}, it is shown instead
     * of making a new request.
     */

    public void sendRequestForAd() {
        if (mIsDestroyed) {
            sLog.logWarning(mRentavikViewId,
                    "Can not make request for new Ad because "
                        + "this old Rentavik View banner instance has been "
                        + "destroyed by calling destroy() "
                        + "method. "
                        + "Skip call.");
            return;
        }
        // A precache call leaves the paused state alone so it does not switch autorefresh back on.
        if (!mPrecacheRequest) {
            mIsPaused = false;
            mState.setPaused(false);
        }
        /* Precached ad is shown only if something was precached and this is not a precache call. */
        if ((mActiveComponent == null || !mPrecacheRequestSuccessfullyFinished)
                || mPrecacheRequest) {
            if (!isTooEarly()) {
                notifyAboutToRequest();
                /*
                 * If banner was recreated but there is last response which is
                 * suitable for results - use it. For a precache call a new
                 * request to server is made instead.
                 */
                if (mFirstStart && mLastResponse != null && !mPrecacheRequest) {
                    sLog.logDebug(mRentavikViewId,
                    "Executing main queue from saved response...");
                    mFirstStart = false;
                    startMainQueue(mLastResponse, false);
                } else {
                    mFirstStart = false;
                    if (isValidConfiguration(this)) {
                        mMainHandler.removeCallbacks(mRefresher);
                        // A new precache replaces an earlier precached ad, so the old adaptor
                        // transaction is ended as cancelled before the new request starts.
                        if (mPrecacheRequest && mActiveComponent != null
                                && mPrecacheRequestSuccessfullyFinished) {
                            mActiveComponent.getAdaptor().endTransaction(
                                    IRentavikAdaptor.TransactionCode.CODE_CANCELLED);
                        }
                        startRequest();
                    }
                }
            }
        } else {
            if (mActiveComponent != null && mPrecacheRequestSuccessfullyFinished
                && !mPrecacheRequest) {
                notifyAboutToRequest();
                // The flag is cleared before showing so a second call makes a real request instead
                // of showing the same precached ad again.
                mPrecacheRequestSuccessfullyFinished = false;
                mActiveComponent.setPrefetchedRequest(false);
                mActiveComponent.showPrecachedAd();
            }
        }
    }

    /**
     * Will notify client listener only.
     */
    void notifyAboutToRequest() {
        mInnerWrapper.startRequestToServer();
    }

    /**
     * Makes request to server and loads ad to memory. The ad must be
     * presented to user by calling method {@link #sendRequestForAd()}.
     * @see #sendRequestForAd
     * @see #setPaused
     * @see #isAutorefreshMode
     */
    public void precacheAd() {
        sLog.logDebug(mRentavikViewId, "Starting precache request...");
        mPrecacheRequest = true;
        sendRequestForAd();
        mPrecacheRequest = false;
    }

    /**
     * Cancels current request to server if there is one.
     */
    private void abortCurrentRequest() {
        if (mCurrentRequest != null) {
            sLog.logInfo(mRentavikViewId, "Cancelling previous request to "
                + "rentavik server...");
            mCurrentRequest.abortRequest();
            mCurrentRequest = null;
        }
    }

    /**
     * Cancelles execution of current mCurrentQueue.
     */
    private void abortCurrentQueue() {
        if (mCurrentQueue != null) {
            mCurrentQueue.stopQueue();
            sLog.logInfo(mRentavikViewId, "Queue execution stopped.");
            mCurrentQueue = null;
        }
    }

    /** Makes request to server. */
    private void startRequest() {
        // State is saved before each request so a recreated banner can restore zone, publisher,
        // intervals and the last response.
        saveState();
        prepareRequest();
        // The send time is stamped before the request goes out, so the throttle counts from the
        // attempt even if it fails.
        mLastSentTime = SystemClock.elapsedRealtime();
        // Cancel previous request
        abortCurrentRequest();
        mCurrentRequest = RequestManager
            .makeAdRequest(new RequestManager.RequestDataObject(
                        Constants.SINGLE_AD_URI,
                        mRequestData,
                        mRentavikViewId,
                        new RequestCallback(this),
                        ResponseBean.class));
    }

    /**
     * Make request instance being filled with data.
     */
    private void prepareRequest() {
        String id = Utils.generateUID();
        mRequestData.getData().setId(id);
        mRequestData.getData().setRvCR(
                Utils.getFailedIds(mFailedToShowComponents));
        RequestManager.ConnectionInfo connectionInfo = RequestManager.getConnectionInfo();
        mRequestData.getData().setCct(connectionInfo.getCode());
        mRequestData
            .getData()
            .setCctDetailed(connectionInfo.getSubtipeName());
    }

    /** @param elementsToCreate Queue elements built from server response. */
    void startMainQueue(final Collection<ComponentQueueElement> elementsToCreate,
            boolean isResponseFresh) { //NOPMD
        if (!mIsDestroyed) {
            if (!elementsToCreate.isEmpty()) {
                mCurrentQueue = new ComponentQueue(elementsToCreate,
                        mRequestData, mSelf, mAttributes);
                mCurrentQueue.setRentavikAdListener(mInnerWrapper);
                mCurrentQueue.setFaildToShowCollector(mFailedToShowComponents);
                mCurrentQueue.setComponentChangeListener(createQueueListener());
                mCurrentQueue.execute();
            } else {
                // A saved response that yields nothing is kept untouched; only a fresh empty
                // response drops the cached response and the failed list and reports failure.
                if (isResponseFresh) {
                    mLastResponse = null;
                    mFailedToShowComponents.clear();
                    mInnerWrapper.failedToDisplayAds();
                }
            }
        } else {
            sLog.logInfo(mRentavikViewId, "No sense in parsing server response"
            + " because old banner has been destroyed.");
        }
        // The precache flag is always cleared here, whether the queue ran, was empty or the view
        // was destroyed.
        mPrecacheRequest = false;
    }

    /** @param responseBean Response from server with data. */
    @Deprecated
    void startMainQueue(final ResponseBean responseBean,
                                boolean isResponseFresh) {  //NOPMD
        if (!mIsDestroyed) {
            Collection<ComponentQueueElement> elementsToCreate =
                ComponentFactory.getComponents(
                        mContext, mRentavikViewId, responseBean);
            if (!elementsToCreate.isEmpty()) {
                mCurrentQueue = new ComponentQueue(elementsToCreate,
                        mRequestData, mSelf, mAttributes);
                mCurrentQueue.setRentavikAdListener(mInnerWrapper);
                mCurrentQueue.setFaildToShowCollector(mFailedToShowComponents);
                mCurrentQueue.setComponentChangeListener(createQueueListener());
                mCurrentQueue.execute();
            } else {
                if (isResponseFresh) {
                    mLastResponse = null;
                    mFailedToShowComponents.clear();
                    mInnerWrapper.failedToDisplayAds();
                }
            }
        } else {
            sLog.logInfo(mRentavikViewId, "No sense in parsing server response"
            + " because old banner has been destroyed.");
        }
        mPrecacheRequest = false;
    }

    /**
     * Restarts request with previous data if server`s response was not handled
     * properly.
     */
    void restartRequest(boolean isPrefetch) {
        mPrecacheRequest = isPrefetch;
        sLog.logInfo(mRentavikViewId, "Restarting request to server with "
                + "previous data, because of "
                + "previous response could not be handled.");
        startRequest();
    }

    /**
     * Implementation of auto refresh.
     */
    private static class Autorefresh implements Runnable {
        /**
         * A weak reference lets the view be collected while a refresh is still posted on the main
         * handler.
         */
        private final WeakReference<RentavikView> mBview;
        /** Interval for session length returned by server. */
        private int mServerSideSessionLength;
        /**
         * Create autorefresh runner for given view.
         * @param bview Rentavik View.
         */
        private Autorefresh(final RentavikView bview) {
            mBview = new WeakReference<RentavikView>(bview);
        }

        @Override
        public void run() {
            final RentavikView bView = mBview.get();
            // The view may be gone by the time the delayed refresh runs; then nothing is sent.
            if (bView == null) {
                return;
            }
            bView.sLog.logInfo(bView.mRentavikViewId,
                    "Sending autorefresh request...");
            bView.notifyAboutToRequest();
            // Autorefresh skips the throttle check in sendRequestForAd and sends at once.
            bView.startRequest();
        }

        private int getServerSideSessionLength() {
            return mServerSideSessionLength;
        }

        private void setServerSideSessionLength(final int serverSideSessionLength) {
            this.mServerSideSessionLength = serverSideSessionLength;
        }
    }

    /** Implementation of listener for queue components changes. */
    private static class RentavikViewQueueListener implements
        ComponentQueue.IQueueComponentListener {

        private final WeakReference<RentavikView> mBview;
        private boolean prefetchRequest;

        /**
         * Create queue change listener for given Rentavik view.
         * @param bview Rentavik view.
         */

        private RentavikViewQueueListener(final RentavikView bview) {
            mBview = new WeakReference<RentavikView>(bview);
           // The precache flag is fixed when the listener is created, so restarts and new
           // components keep the mode of the request that built the queue.
           prefetchRequest = bview.mPrecacheRequest;
        }

        @Override
        public void rerequestServer() {
            RentavikView bView = mBview.get();
            if (bView == null) {
                return;
            }
            if (!bView.mIsDestroyed) {
                bView.restartRequest(prefetchRequest);
            }
        }

        @Override
        public void scheduleRequest(final int newSessionLength) {
            RentavikView bView = mBview.get();
            if (bView == null) {
                return;
            }
            if (!bView.mIsDestroyed) {
                /*
                 * Session length comes in seconds and is kept in millis.
                 */
                bView.mServerSideRefreshInterval = newSessionLength * MILIS;
            }
        }

        @Override
        public void componentChanged(final IAdaptorController newComponent) {
            RentavikView bView = mBview.get();
            if (bView == null) {
                return;
            }
            bView.mActiveComponent = newComponent;
            bView.mActiveComponent.setPrefetchedRequest(prefetchRequest);
        }
    }

    /**
     * Inner wrapper for IRentavikAdListener which is the one performing
     * next actions:
     * 1) mapping of the coming events - NOTE! To work properly it's necessary
     *    that this wrapper was set to ComponentQueue before making it executing
     * 2) fixing if Ad is an interstitial Ad or not
     * 3) logging of exceptions which may occures in client`s IRentavikAdListener
     * 4) refreshing logic
     */
    private class BursltyListenerWrapper implements IRentavikAdListener {

        BursltyListenerWrapper() {
        }

        @Override
        public void failedToLoad(final String networkName) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER",
                    "failedToLoad({0})", networkName);
            // A failed load ends the request for the client, but no refresh is scheduled here,
            // unlike didLoad and failedToDisplayAds.
            finishRequestToServer();
            if (null != mClientListener) {
                try {
                    mClientListener.failedToLoad(networkName);
                } catch (Throwable exception) { //NOPMD
                    log(exception);
                }
            }
        }

        @Override
        public void didLoad(final String networkName,
                                    final boolean interstitial) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER",
                    "didLoad({0},{1})", networkName, String
                        .valueOf(interstitial));
            finishRequestToServer();
            // A successful display starts a new failed list, so later requests no longer report
            // earlier failures.
            mFailedToShowComponents.clear();
            // The next refresh is scheduled before the client is told, so an exception in client
            // code cannot stop autorefresh.
            startDelayedRequest();
            if (null != mClientListener) {
                try {
                    mClientListener.didLoad(networkName, interstitial);
                } catch (Throwable exception) { //NOPMD
                    log(exception);
                }
            }
            // An interstitial load also counts as a full-screen presentation, which sets the
            // interstitial flags.
            if (interstitial) {
                adNetworkPresentFullScreen(networkName);
            }
        }

        @Override
        public void adNetworkWasClicked(final String networkName) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER",
                    "adNetworkWasClicked({0})", networkName);
            if (null != mClientListener) {
                try {
                    mClientListener.adNetworkWasClicked(networkName);
                } catch (Throwable exception) { //NOPMD
                    log(exception);
                }
            }
        }

        @Override
        public void attemptingToLoad(final String networkName) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER",
                    "attemptingToLoad({0})", networkName);
            // The handler is bound to the active component while it loads and is removed in
            // finishRequestToServer.
            UiExceptionHandlerManager.registerHandler(
                    new UnhandledExceptionDumpWrapper(mActiveComponent));
            if (null != mClientListener) {
                try {
                    mClientListener.attemptingToLoad(networkName);
                } catch (Throwable exception) { //NOPMD
                    log(exception);
                }
            }
        }

        @Override
        public void requestThrottled(final int timeInMsec) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER",
                    "requestThrottled({0})", String.valueOf(timeInMsec));
            if (null != mClientListener) {
                try {
                    mClientListener.requestThrottled(timeInMsec);
                } catch (Throwable exception) { //NOPMD
                    log(exception);
                }
            }
        }

        @Override
        public void failedToDisplayAds() {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "failedToDisplayAds()");
            finishRequestToServer();
            startDelayedRequest();
            if (null != mClientListener) {
                try {
                    mClientListener.failedToDisplayAds();
                } catch (Throwable exception) { //NOPMD
                    log(exception);
                }
            }
        }

        @Override
        public void didPrecacheAd(String networkName) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "didPrecacheAd({0})", networkName);
            finishRequestToServer();
            // The flag is set after finishRequestToServer; once true, the next sendRequestForAd
            // shows this ad instead of making a request.
            mPrecacheRequestSuccessfullyFinished = true;
            if (null != mClientListener) {
                try {
                    mClientListener.didPrecacheAd(networkName);
                } catch (Throwable exception) { //NOPMD
                    log(exception);
                }
            }
        }

        @Override
        public void finishRequestToServer() {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "finishRequestToServer()");
            UiExceptionHandlerManager.cleanUp();
            if (null != mClientListener) {
                try {
                    mClientListener.finishRequestToServer();
                } catch (Throwable exception) { //NOPMD
                    log(exception);
                }
            }
        }

        @Override
        public void startRequestToServer() {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "startRequestToServer()");
            if (null != mClientListener) {
                try {
                    mClientListener.startRequestToServer();
                } catch (Throwable exception) { //NOPMD
                    log(exception);
                }
            }
        }

        @Override
        public void adNetworkDismissFullScreen(final String networkName) {
            mIsInterstitialPresents = false;
            mInterstitialNetworkName = "";
            sLog.logDebug(mRentavikViewId + " INNER LISTENER",
                    "adNetworkDismissFullScreen({0})", networkName);
            if (null != mClientListener) {
                try {
                    mClientListener.adNetworkDismissFullScreen(networkName);
                } catch (Throwable exception) { //NOPMD
                    log(exception);
                }
            }
        }

        @Override
        public void adNetworkPresentFullScreen(final String networkName) {
            mInterstitialNetworkName = networkName;
            mIsInterstitialPresents = true;
            sLog.logDebug(mRentavikViewId + " INNER LISTENER",
                    "adNetworkPresentFullScreen({0})", networkName);
            if (null != mClientListener) {
                try {
                    mClientListener.adNetworkPresentFullScreen(networkName);
                } catch (Throwable exception) { //NOPMD
                    log(exception);
                }
            }

        }

        /**
         * @param exception
         *            Exception.
         */
        private void log(final Throwable exception) {
            sLog.logError(mRentavikViewId,
                    "Client`s IRentavikAdListener has thrown"
                            + " an uncaught exception! Exception is: ");
            sLog.logThrowable(mRentavikViewId, exception);
        }

    }

    /**
     * Method which must be called in order to hide rentavik banner. It saves
     * state, stops current request, queue and autorefresh and pauses the
     * displayed component. Has no effect on a banner destroyed by
     * {@link #destroy()} or already hidden.
     *
     * @see #onShowActivity()
     */
    public void onHideActivity() {
        if (mIsDestroyed) {
            sLog.logWarning(mRentavikViewId,
                    "Can not execute onHideActivity on"
                    + " destroyed or hidden RentavikView banner.");
        }
        else {
            // A repeated hide is ignored so state is not saved twice and the paused component is
            // not paused again.
            if (!mIsHidden) {
                mIsHidden = true;
                saveState();
                sLog.logDebug(mRentavikViewId, "Hiding {0} banner... "
                        + "Stopping autorefresh thread...", mRentavikViewId);
                abortCurrentRequest();
                abortCurrentQueue();
                // All tasks tagged with this view id are aborted, not only the tracked current
                // request.
                AbortableAsyncTask.abortAllRequests(mRentavikViewId);
                mMainHandler.removeCallbacks(mRefresher);

                if (mDisplayedComponent != null) {
                    mDisplayedComponent.pause();
                }
            } else {
                sLog.logWarning(mRentavikViewId,
                        "skipping onHideActivity on hidden RentavikView banner.");
            }
        }
    }

    /**
     * Method which must be called in order to show rentavik banner.
     * @see #onHideActivity()
     * @see #onShowActivity()
     */
    public void onShowActivity() {
        if (!mIsDestroyed) {
            // On the first start the view is not hidden yet, and it must still restore state and
            // resume.
            if (!mIsHidden && !mFirstStart) {
                sLog.logWarning(mRentavikViewId,
                "skipping onShowActivity on shown RentavikView banner.");
            } else {
                mIsHidden = false;
                sLog.logDebug(mRentavikViewId, "{0} coming foreground...", mRentavikViewId);
                restoreState();
                // Reapplying the restored flag restarts the delayed refresh when the banner was
                // not paused.
                setPaused(mIsPaused);
                if (mIsInterstitialPresents) {
                    // An interstitial still marked present on return is treated as dismissed, so
                    // the client gets the event and the flags reset.
                    mInnerWrapper.adNetworkDismissFullScreen(mInterstitialNetworkName);
                }
                if (mDisplayedComponent != null) {
                    mDisplayedComponent.resume();
                }
            }
        } else {
            sLog.logWarning(mRentavikViewId,
                    "Can not execute onShowActivity on destroyed RentavikView banner.");
        }
    }

    /**
     * Method which must be called in order to destroy banner completely and
     * without possibility to restore it to life. In case of
     * destroying such banner it is nesessary to create new instance of banner
     * <code>RentavikView</code> and add it to the layout container.
     */
    public void destroy() {
        synchronized (mLock) {
            removeAllViews();
            // removeAllViews runs before the check, so even a second destroy call clears the
            // children.
            if (!mIsDestroyed) {
                sLog.logInfo(mRentavikViewId,
                        "Destroying rentavik banner with {0} id...",
                        mRentavikViewId);
                mIsDestroyed = true;
                AdaptorCache.get(mRentavikViewId).clearCache();
                AbortableAsyncTask.abortAllRequests(mRentavikViewId);
                RequestManager.removeFromNetworkStateWatcher(this);
                // The shared request manager and watchers are shut down only when this is the last
                // live banner; the count is decreased after this check, so 1 means only this one.
                if (getBannerCount() == 1) {
                    RequestManager.shutdown(getContext());
                    UiExceptionHandlerManager.cleanUp();
                    SdCardWatchingService.stopWatching();
                    AbortableAsyncTask.abortAllRequests("IP list request");
                    AbortableAsyncTask.abortAllRequests("DT manager");
                }
                // State is cleared and dropped, so getters must check mIsDestroyed first to avoid
                // a null state.
                mState.clearState();
                mState = null;
                abortCurrentRequest();
                abortCurrentQueue();
                mMainHandler.removeCallbacks(mRefresher);
                // The handler is nulled so startDelayedRequest can see that the view is gone.
                mMainHandler = null;
                mActiveComponent = null;
                decreaseBannerCount();
                sLog.logInfo(mRentavikViewId,
                        "Destroyed rentavik banner with {0} id...", mRentavikViewId);
                } else {
                    sLog.logWarning(mRentavikViewId,
                            "Can not destroy banner view {0} because "
                                + "it has been already destroyed.", mRentavikViewId);
                }
        }
    }


    /**
     * Sets publisher id used in requests to Rentavik server. A
     * <code>null</code> value is rejected.
     *
     * @param publisherId
     *            Publisher id.
     */
    public void setPublisherId(final String publisherId) {
        if (publisherId == null) {
            sLog.logError(mRentavikViewId,
                    "Can not set null publisher id!");
            return;
        }
        mRequestData.setPublisher(publisherId);
    }

    /**
     * Get publisher ID stored in the banner state.
     * @return
     *   Publisher ID or <code>null</code> if banner was destroyed.
     * @see #setPublisherId(String)
     * @see #getZoneId()
     * @see #setZoneId(String)
     */
    public String getPublisherId() {
        if (mIsDestroyed) {
            sLog.logWarning(mRentavikViewId,
                    "Can not get publisher id from destroyed"
                    + " RentavikView instance!");
            return null;
        }
        return mState.getPublisherId();
    }

    /**
     * Set zone ID for Rentavik Ad. A <code>null</code> value is rejected.
     * @param zoneId
     *            As string representation of full name of zone.
     * @see #setPublisherId(String)
     * @see #getZoneId()
     * @see #getPublisherId()
     */
    public void setZoneId(final String zoneId) {
        if (zoneId == null) {
            sLog.logError(mRentavikViewId,
                    "Can not set null zone id!");
            return;
        }
        mRequestData.setZone(zoneId);
    }

    /**
     * Getting zone id stored in the banner state.
     * @return
     *   Zone id or <code>null</code> if banner was destroyed.
     * @see #setZoneId(String)
     * @see #setPublisherId(String)
     * @see #getPublisherId()
     */
    public String getZoneId() {
        if (mIsDestroyed) {
            sLog.logWarning(mRentavikViewId,
                    "Can not get zone id from destroyed"
                    + " RentavikView instance!");
            return null;
        }
        return mState.getZoneId();
    }

    /**
     * Validation of configuration before making actual request to server.
     * @param bView Rentavik view.
     * @return If configuration is valid or not.
     */
    private static boolean isValidConfiguration(final RentavikView bView) {
        RequestData requestData = bView.mRequestData;
        String publisherId = requestData.getPublisher();
        String zoneId = requestData.getZone();
        if (!Utils.isValidRequestParam(publisherId)) {
            sLog.logError(
                    bView.mRentavikViewId,
                    "Can not make request to server! "
                            + "Publisher id ''{0}''"
                            + "is not a valid publisher id. Set another!",
                    publisherId);
            return false;
        } else if (!Utils.isValidRequestParam(zoneId)) {
            sLog.logError(
                    bView.mRentavikViewId,
                    "Can not make request to server! "
                            + "Zone id ''{0}''"
                            + "is not a valid zone id. Set another!", zoneId);
            return false;
        }
        // The id is compared by reference with the literal; it matches only while the default id
        // from initializeView is still in place.
        if (getBannerCount() > 1
                && bView.mRentavikViewId == "RentavikViewSingleInstanceId") {
            sLog.logError(
                    bView.mRentavikViewId,
                    "Can not send request for ad! "
                            + "RentavikView is in the mutiple banner mode therefore "
                            + "before each request rentavikViewId must be set "
                            + "for each of existing BursltyView instances!");
            return false;
        }

        return true;
    }

    /**
     * Checks if enough time passed from last time refresh - request must not be
     * send before 10 seconds gone.
     * @return True if it is too early to make request.
     */
    private boolean isTooEarly() {
        final long currentTime = SystemClock.elapsedRealtime();
        final long spendTime = currentTime - mLastSentTime;
        // Positive while throttled: 4000 ms after a send gives 10000 - 4000 = 6000 ms left, which
        // is what the listener receives as the wait.
        final int timeLeft = (int) (REQUEST_THROTTLE - spendTime);
        // Elapsed realtime is used so a change of the wall clock does not shorten or extend the 10
        // second gap; on a fresh view mLastSentTime is 0, so the first request passes.
        if (spendTime < REQUEST_THROTTLE) {
            sLog
                    .logInfo(
                            mRentavikViewId,
                            "Can not send request because its too early. "
                                    + "Wait for {0} milliseconds before sending again...",
                            String.valueOf(timeLeft));
            mInnerWrapper.requestThrottled(timeLeft);
            return true;
        } else {
            sLog.logInfo(mRentavikViewId,
                    "Sending new request to {0} with "
                            + "publisher id :''{1}'' and zone id : ''{2}''...",
                    Constants.PRIMARY_HOST, mRequestData.getPublisher(),
                    mRequestData.getZone());
            return false;
        }
    }

    /**
     * Set pub targeting params. Here application may set his own parameter
     * string which will be included into request to Rentavik server.
     * @param params Parameters string.
     */
    public void setPubTargetingParams(final String params) {
        if (params == null) {
            sLog.logError(mRentavikViewId,
                    "Can not set null as custom targeting parameters!");
        } else {
            mRequestData.setPubTargeting(params);
        }
    }

    /**
     * Sets Rentavik Ad action listener.
     * @param listener
     *            listener for Ad action.
     */
    public void setRentavikAdListener(final IRentavikAdListener listener) {
        if (listener != null) {
            // A null listener is ignored, so once set a listener cannot be removed this way.
            mClientListener = listener;
        }
    }

    /**
     * Returns previously set Rentavik Ad action listener if it has been set.
     * @return
     *   Rentavik Ad action listener.
     */
    public IRentavikAdListener getRentavikAdListener() {
        return mClientListener;
    }

    /**
     * Getting adaptor controller of the currently displayed ad.
     * @return
     *   Adaptor controller or null if none is set.
     */
    public IAdaptorController getDisplayedAdaptorController() {
        return mDisplayedComponent;
    }

    /**
     * Sets adaptor controller of the currently displayed ad.
     * @param initializedInstance
     *            Adaptor controller.
     */
    public void setDisplayedAdaptorController(final IAdaptorController initializedInstance) {
        this.mDisplayedComponent = initializedInstance;
    }

    /** @return Whether auto-refresh is paused or not. */
    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * Pause/resume switcher for auto-refresh.<br/>
     * The flag is also written to the banner state.
     * @param isPaused Whether auto-refresh should be paused or continued.
     */
    public void setPaused(final boolean isPaused) {
        if (!mIsDestroyed) {
            mIsPaused = isPaused;
            mState.setPaused(isPaused);
            if (mIsPaused) {
                sLog.logDebug(mRentavikViewId,
                        "Rentavik view {0} has been paused.", mRentavikViewId);
                // Pausing also drops any request in flight, not only the scheduled refresh.
                abortCurrentRequest();
                mMainHandler.removeCallbacks(mRefresher);
            } else {
                sLog.logDebug(mRentavikViewId,
                        "Rentavik view {0} has been resumed.", mRentavikViewId);
                // Resuming restarts the countdown from zero; time waited before the pause is not
                // counted.
                startDelayedRequest();
            }
        } else {
            sLog.logWarning(mRentavikViewId,
                    "Can not pause/unpause destroyed RentavikView instance!");
        }
    }

    /**
    * Tells whether autorefresh mode <br/>
    * is enabled or not.
    */
    public boolean isAutorefreshMode() {
        // Only the client interval counts; a server interval alone does not make this true.
        return mRefreshInterval != 0;
    }

    /**
     * Pre-initialization of adaptor with given class name and parameters.
     * @param className Full name of adaptor class to preinitialize.
     * @param adaptorParams parameters from adaptor section parameters field
     */
    public static synchronized void preinitializeNetwork(String className, Map<String, ?> adaptorParams) {
        PreinitializeManager.preinitializeAdaptor(className, adaptorParams);
    }

    /**
     * Use this method in order to add crParms to a request. The String format has to follow the convention:
	 * "key1=value1&key2=value2"
	 * @param crParms - cr param as a key value pairs separated by &
     */
    public void setCrParms(String crParms) {
    	if (crParms == null) {
            sLog.logError(mRentavikViewId, "Can not set null as crParms!");
        } else {
            mRequestData.setCrParms(crParms);
        }
    }


    /**
     * Schedules autorefresh using server-side interval if present, otherwise
     * the client-side one. Does nothing when paused, hidden or destroyed.
     */
    public void startDelayedRequest() {
        synchronized (mLock) {
            /*
             * Countdown for refreshing must be stopped if rentavik view was
             * paused. It must be restarted from the beginning when view will be
             * unpaused.
             * In case of destroyed banner any request to refresh the banner
             * won't be send as well.
             */
           if (mIsPaused || mIsHidden || mMainHandler == null) {
                if (mRefreshInterval > 0) {
                    sLog.logInfo(mRentavikViewId,
                    "Can not continue. Rentavik is paused or hidden.");
                }
                return;
            }
          if (!mIsDestroyed) {
                int interval = mRefreshInterval;
                // The server interval wins over the client interval, and it is used for one
                // schedule only: it is reset right after, so the next refresh falls back to the
                // client value unless the server sends a new one.
                if (mServerSideRefreshInterval > 0) {
                    interval = mServerSideRefreshInterval;
                }
                // The server value is copied to the refresher before the reset so saveState can
                // still store it.
                mRefresher.setServerSideSessionLength(mServerSideRefreshInterval);
                // Zero means no interval from either side, so nothing is scheduled and autorefresh
                // stays off.
                if (interval > 0) {
                    scheduleRefresh(interval);
                    resetServerSideInterval();
                }
            } else {
                sLog.logInfo(mRentavikViewId,
                        "Old burslty view has been destroyed. Skip delayed request for it.");
            }
        }
    }

    /**
     * Drops the server-side refresh interval.
     */
    void resetServerSideInterval() {
        mServerSideRefreshInterval = 0;
    }

    /**
     * Schedules autorefresh after given interval, replacing any previously
     * scheduled one.
     * @param refreshInterval Interval in millis.
     */
    void scheduleRefresh(final int refreshInterval) {
        sLog.logInfo(mRentavikViewId, "Scheduling refresh... Rerequest in {0} millis.",
                String.valueOf(refreshInterval));
        // Removing first keeps at most one pending refresh, so repeated scheduling does not stack
        // requests.
        mMainHandler.removeCallbacks(mRefresher);
        mMainHandler.postDelayed(mRefresher, refreshInterval);
    }

    /** @return Identifier of the banner. */
    public String getRentavikViewId() {
        return mRentavikViewId;
    }

    /**
     * Sets identifier of this RentavikView instance. Needed when several
     * RentavikView instances are used at once. The id can be set only once per
     * instance; further calls are ignored. A <code>null</code> value is
     * rejected.
     *
     * @param rentavikViewId
     *            Rentavik view identifier.
     */
    public void setRentavikViewId(final String rentavikViewId) {
        if (rentavikViewId == null) {
            // The message is logged under the null id passed in, not the view id.
            sLog.logError(rentavikViewId, "Can not set null rentavik view id!");
        } else if (mRentavikViewId == "RentavikViewSingleInstanceId") {
                mRentavikViewId = rentavikViewId;
                // A new id needs its own state object, because state is stored per view id.
                mState = StateFactory.getStateObject(
                        1, rentavikViewId,
                        mContext);
        } else {
            sLog.logWarning(mRentavikViewId,
                    "Rentavik view id should be set only once per instance. Skipped.");
        }
    }

    @Override
    public String toString() {
        return getRentavikViewId();
    }

    /**
     * Getting count of banner instances which were created and not destroyed.
     * @return
     *   Total active RentavikView instances.
     */
    public static int getBannerCount() {
        return sBannerCount.get();
    }

    /** decrement count of currently active banner instances. */
    private static void decreaseBannerCount() {
        sBannerCount.decrementAndGet();
    }

    /** increment count of currently active banner instances. */
    private static void increaseBannerCount() {
        sBannerCount.incrementAndGet();
    }

    /**
     * Sets log level of the SDK logger.
     * @param logLevel Log level.
     */
    public static void setLogLevel(final int logLevel) {
       if (sLog == null) {
           sLog = LoggerExt.getInstance();
       }
       sLog.setLogLevel(logLevel);
    }

    /**
     * Wrapper of main callback which receives request to Rentavik server results.
     */
    private static class RequestCallback extends DefaultRequestCallback<ResponseBean> {

        private final WeakReference<RentavikView> mRentavikView;
        private final boolean mPrecacheRequest;

        private Collection<ComponentQueueElement> mQueueElements;


        private RequestCallback(RentavikView view) {
            // Weak reference so that the callback does not keep the view alive
            mRentavikView = new WeakReference<RentavikView>(view);
            // The precache flag is copied when the request is made, because the view field may
            // change before the answer arrives.
            mPrecacheRequest = view.mPrecacheRequest;
        }


        @Override
        public void onSuccessInBackground(final ResponseBean processResult) {
            RentavikView bView = mRentavikView.get();

            if (bView == null) {
                return;
            }

            // TODO check, if we really need to compute it in background
            mQueueElements = ComponentFactory
                    .getComponents(bView.getContext(), bView.getRentavikViewId(),
                            processResult);

            // The response is stored here so a recreated banner can start its queue from it
            // without a new request.
            bView.mLastResponse = processResult;
            CookieManager.saveCookies(processResult.getCookie());
        }


        @Override
        public void onSuccessUi(final ResponseBean param) {
            RentavikView bView = mRentavikView.get();

            if (bView == null) {
                logGarbageCollected();
                return;
            }

            // The flag taken when the request was made is put back, so the queue treats this
            // answer as the kind of request that asked for it.
            bView.mPrecacheRequest = mPrecacheRequest;
            bView.startMainQueue(mQueueElements, true);
        }


        @Override
        public void onFailUi(final ResponseBean param) {
            RentavikView bView = mRentavikView.get();

            if (bView == null) {
                logGarbageCollected();
                return;
            }

            sLog.logError(bView.mRentavikViewId, "Malformed server response!");
            // A malformed answer does not count as a display failure; it only schedules the next
            // refresh.
            bView.startDelayedRequest();
        }


        @Override
        public void onNoConnection() {
            RentavikView bView = mRentavikView.get();

            if (bView == null) {
                logGarbageCollected();
                return;
            }

            bView.mInnerWrapper.failedToDisplayAds();
        }


        private static void logGarbageCollected() {
            sLog.logError("RequestCallbackl", "Rentavik view instance has been "
                    + "garbage collected. Skip response processing.");
        }
    }


}
