/*
 * Drives one ad network adaptor through a single load-and-display cycle for a host RentavikView.
 * start() rejects an expired creative, creates an AdaptorListener and runs a background task that
 * parses the creative's third-party parameters. Back on the main thread the task adds extra
 * parameters, starts the adaptor transaction, installs the listener and stores the adaptor's live
 * or precached view, wrapped, in a ViewHolder. Outcomes return through handleSuccessToLoad and
 * notifyFailed, which end the transaction and report to the ad listener and to the queue lifecycle
 * listener together with the collected FailedToShow entries. Display either swaps the view into
 * the parent on the main looper or opens a fullscreen overlay, and show and click tracking go
 * through TrackRequestSender. The ad listener, parent, lifecycle listener and response saver are
 * dereferenced on these paths without null checks, so they have to be set before start().
 */
package com.rentavik.lib.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.HierarchyAwareLayout;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenOverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickRequest;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.network.beans.TrackShowRequest;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.SafeAsyncTask;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.LastRentavikError;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Also acts as the overlay listener for the fullscreen container that showComponent opens, so
 * overlay show and close events are forwarded to the ad listener.
 */
class AdaptorController implements IAdaptorController, OverlayContainer.IOverlayListener {
    /**
     * Logger instance.
     */
    final static LoggerExt LOG = LoggerExt.getInstance();
    /**
     * Every lifecycle call (destroy, pause, resume, stop) is forwarded to this adaptor.
     */
    final IRentavikAdaptor mAdaptor;
    /**
     * Called directly from start, click and the notify paths, so it must be set first through
     * setBursltlyAdListener.
     */
    private IInternalRentavikAdListener mRentavikListener;
    /**
     * Assigned once, in the constructor through setRentavikViewId, which also derives mTag from
     * it.
     */
    private String mRentavikViewId;
    private final Context mContext;
    /**
     * State of the current adaptor controller.
     */
    private ComponentState mCurrentState;
    /**
     * Volatile so that a destroy() is seen by the ViewSwitcher posted to the main looper and by
     * the parsing task's callback; once true, views are no longer added and the parsed result is
     * dropped.
     */
    volatile boolean mDestroyed;
    /**
     * Entries build up between outcomes; notifyFailed and notifySuccessfullyShowed hand a copy to
     * the lifecycle listener and then clear this list.
     */
    private List<FailedToShow> mFailedToShow;
    /**
     * Is this adaptor controller request interstitial. Interstitials does
     * not supports as banners. Linked with handleAsBanner flow.
     */
    boolean mIsInterstitial;
    /**
     * Whether this controller was created to precache an ad.
     */
    boolean mIsPrefetchRequest;
    /**
     * Receives the copied failed list on each outcome and is asked to start autorefresh when the
     * response carries a session length.
     */
    private IComponentQueueLifecycleListener mLifeCycleListener;
    /**
     * The last parsed parameters, kept so handleErrorFlow can log the response that caused an
     * exception.
     */
    ResponseObject mParams;
    /**
     * Host view; the first non-null value passed to setParent stays for the controller's lifetime.
     */
    RentavikView mParent;
    /**
     * Cached from the adaptor at construction and used as the name in every listener callback and
     * in mTag.
     */
    String mNetworkName;
    /**
     * Instance of TAG to print.
     */
    String mTag;
    /**
     * Both tracking requests are created once and filled with device data in the constructor.
     */
    private final TrackClickRequest mTrackClickRequest;
    private final TrackShowRequest mTrackShowRequest;
    /**
     * Holds two slots, a live ad view and a precached ad view; readers prefer the precached one
     * when it is set.
     */
    private final ViewHolder mViewHolder;
    /**
     * Created per tag in setRentavikViewId and flushed with logAll when a transaction ends or
     * parsing succeeds.
     */
    Utils.DebugWrapper mDebugger;
    /**
     * Copied into the parsed parameters in beginTransaction, only when non-empty.
     */
    private Map<String, String> mClientTargetParams;
    /**
     * Put into the parsed parameters under the network name in beginTransaction.
     */
    private Map<String, ?> mCustomNetworkParams;
    /**
     * Created in start() only when the creative has not expired; stop() and click() rely on it.
     */
    AdaptorListener mAdaptorListener;

    /**
     * Bound to the main looper, so the view switch runs on the UI thread whatever thread
     * showComponent is called from.
     */
    private final Handler mUiThread;
    private TrackRequestSender mTrackRequestSender;
    /**
     * Shared across all controllers to produce ids for views added to the parent.
     */
    private final static SecureRandom SECURE_RANDOM = new SecureRandom();

    private ResponseSaver<ResponseBean> mResponseSaver;

    /**
     * Copies the adaptor and context from the config, prepares the tracking requests, seeds the
     * component state from the config, then sets the view id.
     */
    AdaptorController(final ControllerConfig config) {
        mAdaptor = config.getAdaptor();
        mContext = config.getContext();
        mUiThread = new Handler(Looper.getMainLooper());
        mViewHolder = new ViewHolder();
        mTrackShowRequest = new TrackShowRequest();
        {
            // The braces only limit the scope of each local named data.
            final TrackShowRequest.Request data = mTrackShowRequest.getData();
            data.setUserAgentInfo(Utils.getUserAgent(mContext));
            data.setApplicationVersion(Utils.getApplicationVersionName());
        }
        mTrackClickRequest = new TrackClickRequest();
        {
            final TrackClickRequest.Request data = mTrackClickRequest.getData();
            data.setEncDevId(Utils.encryptedDeviceId(mContext));
        }
        mFailedToShow = new ArrayList<FailedToShow>();
        mNetworkName = mAdaptor.getNetworkName();
        // The sender must exist before setRentavikViewId, which forwards the view id to it.
        mTrackRequestSender = new TrackRequestSender(this);
        createControllerState(config);
        setRentavikViewId(config.getRentavikViewId());
    }

    /**
     * The response, creative data and request data stored here are what getCurrentAdData,
     * getFullResponse and addComponentToFailedCollector read later.
     */
    private void createControllerState(final ControllerConfig config) {
        mCurrentState = new ComponentState();
        mCurrentState.setFullResponse(config.getResponseBean());
        mCurrentState.setResponseData(config.getCreativeData());
        mCurrentState.setRequestData(config.getRequestData());
    }

    @Override
    public void click() {
        mRentavikListener.adNetworkWasClicked(mNetworkName);
        sendTrackClickRequest(mAdaptorListener.getClickRedirectUrl());
        checkFullscreen();
    }

    private void checkFullscreen() {
        // Only a destination type equal to the None value triggers the close; other destination
        // types leave any fullscreen activity open.
        if (DestinationType.None.getValue().equals(getCurrentAdData().getDestType())) {
            // if fullscreen mode was forcibly enabled by server side (custom fullscreen/zipbannder)
            // then we should took care about closing it.
            final Activity activity;
            if (RentavikFullscreenActivity.sActiveActivity != null
                    // important to call get() once.
                    && (activity = RentavikFullscreenActivity.sActiveActivity.get()) != null) {
                activity.finish();
            }
        }
    }

    /**
     * Does nothing when no creative data is present; otherwise records the request's publisher and
     * zone along with the creative id.
     */
    void addComponentToFailedCollector() {
        // Add componentId to list of components which was failed to show.
        final ResponseBean.ResponseData currentAdData = getCurrentAdData();
        if(currentAdData != null) {
            final RequestData requestData = mCurrentState.getRequestData();
            mFailedToShow.add(new FailedToShow(requestData.getPublisher(), requestData.getZone(), currentAdData.getCrid()));
        }
    }

    /**
     * With precachedFailed true the ad listener gets failedToDisplayAds and the lifecycle listener
     * is not called; with false the lifecycle listener receives a copy of the failed list, so
     * clearing it afterwards leaves the receiver's list unchanged.
     */
    void notifyFailed(final boolean precachedFailed) {
        mDebugger.logAll();
        mAdaptor.endTransaction(IRentavikAdaptor.TransactionCode.CODE_FAILED);
        // banner listener. controller can care only about adaptor
        mRentavikListener.failedToLoad(mNetworkName);
        if (!precachedFailed) {
            mLifeCycleListener.failedToShow(new ArrayList<FailedToShow>(mFailedToShow));
        } else {
            // pre-cached ad expired
            mRentavikListener.failedToDisplayAds();
        }
        mFailedToShow.clear();
    }

    private boolean bannerShown() {
        return !isInterstitial();
    }

    /**
     * Equivalent to mIsInterstitial || forceInterstitial(); for example mIsInterstitial false with
     * creative flag 1 gives true, flag 0 gives false, and mIsInterstitial true gives true without
     * reading the creative at all, because the first && short-circuits.
     */
    private boolean isInterstitial() {
        return (handleAsBanner() && forceInterstitial()) || !handleAsBanner();
    }

    private boolean handleAsBanner() {
        return !mIsInterstitial;
    }

    private boolean forceInterstitial() {
        // A null flag or any value other than 1 means the creative is not forced to show as an
        // interstitial.
        final Integer isInterstital = getCurrentAdData().getIsInterstital();
        return isInterstital != null && isInterstital.intValue() == 1;
    }

    private void notifySuccessfullyShowed() {
        // A banner takes the parent's banner slot when none is registered or when another
        // network's banner is in it, clearing the parent's views first; a banner from the same
        // network leaves the registered controller in place. Interstitials register in their own
        // slot.
        final IAdaptorController displayedComponent = mParent.getDisplayedBannerController();
        if (bannerShown()) {
            // submit as displayed if possible
            if (displayedComponent != null) {
                if (!getNetworkName().equals(displayedComponent.getNetworkName())) {
                    // detach ad from parent
                    displayedComponent.hideComponent();
                    mParent.setDisplayedBannerController(this);
                }
            } else {
                mParent.setDisplayedBannerController(this);
            }
        } else {
            // notify new interstitial
            mParent.setDisplayedInterstitialController(this);
        }
        // didLoad is reported before the view is put on screen; the transaction is then ended and
        // the lifecycle listener gets the failures collected before this success.
        mRentavikListener.didLoad(mNetworkName, isInterstitial());
        showComponent();

        mDebugger.logAll();
        mAdaptor.endTransaction(IRentavikAdaptor.TransactionCode.CODE_SUCCESS);
        mLifeCycleListener.successToshow(new ArrayList<FailedToShow>(mFailedToShow));
        mFailedToShow.clear();
    }

    @Override
    public IRentavikAdaptor getAdaptor() {
        return mAdaptor;
    }

    @Override
    public void destroy() {
        // by default this flag is false
        mDestroyed = true;
        // The flag is set before the adaptor is destroyed, so pending UI work already sees the
        // controller as gone.
        mAdaptor.destroy();
    }

    @Override
    public void pause() {
        mAdaptor.pause();
    }

    @Override
    public void resume() {
        mAdaptor.resume();
    }

    /**
     * Holds the controller weakly so a posted switch does not keep a discarded controller alive.
     * It prefers the precached view, clears the parent, adds the chosen view and records it as the
     * live view; the precached slot is emptied even when neither view exists.
     */
    private static class ViewSwitcher implements Runnable {
        private final Reference<AdaptorController> mController;

        ViewSwitcher(final AdaptorController controller) {
            mController = new WeakReference<AdaptorController>(controller);
        }

        @Override
        public void run() {
            final AdaptorController controller = mController.get();
            if (controller == null || controller.mDestroyed) {
                return;
            }
            final ViewHolder viewHolder = controller.mViewHolder;
            final View precachedView = viewHolder.getPrecachedAdView();
            final View adView = viewHolder.getAdView();
            final View activeView = precachedView != null ? precachedView : adView;
            if (activeView != null) {
                controller.hideComponent();
                controller.addComponentToParent(activeView);
                viewHolder.setAdView(activeView);
            }
            viewHolder.setPrecachedAdView(null);
        }
    }

    @Override
    public void hideComponent() {
        // Removes every child of the parent, not only this controller's view, which is how another
        // network's banner is removed when this one takes over.
        mParent.removeAllViews();
    }

    @Override
    public void showComponent() {
        // Prefetch controllers and controllers requested as interstitials show nothing here. A
        // normal banner is switched in on the UI thread, while a server-forced interstitial wraps
        // the view in a fullscreen overlay that uses the creative's showtime and reports back to
        // this controller.
        if (!mIsPrefetchRequest && handleAsBanner()) {
            if (!forceInterstitial()) {
                mUiThread.post(new ViewSwitcher(this));
            } else {
                final View view = getView();
                if (view != null) {
                    AdaptorCustomFullscreen adaptorCustom = new AdaptorCustomFullscreen(mContext);
                    adaptorCustom.addView(view);
                    FullscreenOverlayContainer<?> fullscreenBanner
                    = new FullscreenOverlayContainer(adaptorCustom, mNetworkName);
                    fullscreenBanner.setInterstitialShowtime(getCurrentAdData().getInterstitialShowtime());
                    fullscreenBanner.setOverlayListener(this);
                    fullscreenBanner.showOverlayed();
                    // The overlay container is kept as the view's tag, so the view carries a
                    // reference to it.
                    view.setTag(fullscreenBanner);
                } else {
                    LOG.logError(mTag, "View to show as cusom interstitial is null. This could be cased by invalid success notification from ad network.");
                }
            }
        }
    }

    /**
     * Same preference as ViewSwitcher: the precached view if present, otherwise the live view,
     * which may also be null.
     */
    View getView() {
        final View precachedAdView = mViewHolder.getPrecachedAdView();
        return precachedAdView != null ? precachedAdView : mViewHolder.getAdView();
    }

    /**
     * Adds the view only when the parent exists, the view is non-null and the controller is not
     * destroyed; otherwise the view is dropped and an error is logged.
     */
    void addComponentToParent(final View component) {
        if (mParent != null && component != null && !mDestroyed) {
            // give the view a random non-negative id
            component.setId(Math.abs(SECURE_RANDOM.nextInt()));
            mParent.addView(component);
        } else {
            LOG.logError(mTag, "Parent or component view is NULL or has been destroyed! Can not add component "
                         + " to parent.");
        }
    }

    @Override
    public void showPrecachedAd() {
        final ResponseBean.ResponseData currentAdData = getCurrentAdData();
        if (Utils.isAdExpired(currentAdData)) {
            LOG.logDebug(mTag, "Cached ad expired!");
            notifyFailed(true);
            mParent.setLastError(LastRentavikError.CACHE_EXPIRED);
            mViewHolder.setPrecachedAdView(null);
        } else {
            saveCookies();
            final IRentavikAdaptor.RentavikAdType adType = mAdaptor.getAdType();
            notifySuccessfullyShowed();
            if (adType == IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE) {
                mAdaptor.showPrecachedInterstitialAd();
            } else {
                sendTrackShowRequest();
            }
        }
    }

    /**
     * Stores the creative's cookie value through CookieManager.
     */
    private void saveCookies() {
        if (mCurrentState != null) {
            CookieManager.saveCookies(getCurrentAdData().getCookie());
        }
    }

    @Override
    public void setBursltlyAdListener(final IInternalRentavikAdListener rentavikListener) {
        Assert.assertNotNull("Rentavik listener can not be null", rentavikListener);
        mRentavikListener = rentavikListener;
    }

    void sendTrackShowRequest() {
        mTrackRequestSender.onShow();
    }

    private void sendTrackClickRequest(final String url) {
        mTrackRequestSender.onClick(url);
    }

    @Override
    public String getViewId() {
        return mRentavikViewId;
    }


    /**
     * Empty here; subclasses can override it to react to a click tracking result.
     */
    protected void defaultPostClickCallback(TrackClickResult responseBean) {
    }

    @Override
    public void setParent(final RentavikView parent) {
        // parent is set only once
        if (mParent == null) {
            Assert.assertNotNull("Parent can not be null", parent);
            mParent = parent;
        }
    }

    @Override
    public void setClientTargetParams(Map<String, String> clientTargetParams) {
        mClientTargetParams = clientTargetParams;
    }

    @Override
    public void setCustomNetworkParams(Map<String, ?> customNetworkParams) {
        mCustomNetworkParams = customNetworkParams;
    }

    @Override
    public ResponseBean.ResponseData getCurrentAdData() {
        return mCurrentState.getResponseData();
    }

    @Override
    public String toString() {
        final ResponseBean.ResponseData responseData = getCurrentAdData();
        final String str = "\n" + mTag + " crid is " + (responseData != null ? responseData.getCrid() : "undefined yet")
                + "AdaptorController [mAdaptor=" + mAdaptor
                + ", mRentavikListener=" + mRentavikListener
                + ", mRentavikViewId=" + mRentavikViewId + ", mContext="
                + mContext + ", mCurrentState=[" + mCurrentState + "], mDestroyed="
                + mDestroyed + ", mFailedToShow=" + mFailedToShow
                + ", mIsInterstitial=" + mIsInterstitial
                + ", mIsPrefetchRequest="
                + mIsPrefetchRequest + ", mLifeCycleListener="
                + mLifeCycleListener + ", mParams=" + mParams
                + ", mParent=" + mParent
                + ", mNetworkName=" + mNetworkName + ", TAG=" + mTag
                + ", mTrackClickRequest=" + mTrackClickRequest
                + ", mTrackShowRequest=" + mTrackShowRequest
                + ", mViewHolder=" + mViewHolder + "]";
        return str;
    }

    @Override
    public void setLifeCycleListener(IComponentQueueLifecycleListener lcListener) {
        mLifeCycleListener = lcListener;
    }

    @Override
    public boolean isPrefetchRequest() {
        return mIsPrefetchRequest;
    }

    @Override
    public void setPrefetchedRequest(boolean isPrefetchedRequest) {
        mIsPrefetchRequest = isPrefetchedRequest;
    }

    IComponentQueueLifecycleListener getLifeCycleListener() {
        return mLifeCycleListener;
    }

    /**
     * Saves only when the saver allows it and the creative comes from a third-party SDK. The
     * response's data array is replaced with just this creative, so the saved response holds one
     * entry; this also changes the ResponseBean held in mCurrentState.
     */
    private void saveSuccessResponse() {
        if (mResponseSaver.isAllowedToSave()) {
            final ResponseBean rBean = getFullResponse();
            final ResponseBean.ResponseData currentData = getCurrentAdData();
                if(Utils.isThirdPartySDK(currentData)) {
                    rBean.setData(new ResponseBean.ResponseData[]{currentData});
                    mResponseSaver.saveLastResponse(rBean);
                }
        }
    }

    /**
     * The response is saved first in both cases. A prefetch success only announces the precache,
     * while a live success saves cookies, sends show tracking and then displays.
     */
    void handleSuccessToLoad() {
        saveSuccessResponse();
        if (isPrefetchRequest()) {
            // this component has been created
            // for precached ad. lets test if they are precached
            // and send UI callbacks
            handleSuccessToPrecache();
        } else {
            saveCookies();
            sendTrackShowRequest();
            notifySuccessfullyShowed();
        }
    }

    void handleSuccessToPrecache() {
        LOG.logInfo(mTag, "Component was created in prefetch mode. It will not be shown until request next ad.");
        mRentavikListener.didPrecacheAd(mNetworkName);
    }

    /**
     * Adds targeting params under "clientTargetingParams", custom params under the network name
     * and a hardware acceleration override when Utils returns one, then starts the adaptor
     * transaction with them. A null response throws IllegalStateException, which the parsing
     * task's catch turns into an error flow.
     */
    void beginTransaction(
            final ResponseObject response) {
        mParams = response;
        if (response != null) {
            if (mClientTargetParams != null && mClientTargetParams.size() > 0) {
                response.put("clientTargetingParams", mClientTargetParams);
            }
            if (mCustomNetworkParams != null) {
                LOG.logInfo(mTag, "Set custom adapter parameters for network: {0}", mNetworkName);
                response.put(mNetworkName, mCustomNetworkParams);
            }
            Boolean forceHardwareAccelerationTo = Utils.forceHardwareAccelerationTo(mCurrentState.getResponseData());
            if(forceHardwareAccelerationTo != null) {
                response.put("OverrideHardwareAccelerationTo", forceHardwareAccelerationTo);
            }
            mAdaptor.startTransaction(response);
        } else {
            throw new IllegalStateException("Error parsing server paramters");
        }
    }

    /**
     * Parses the creative's third-party SDK parameters off the main thread, then continues the
     * load chain in onPostExecute. The weak reference lets the controller be collected while
     * parsing; a collected controller makes both steps return early.
     */
    static class ParseParamsAsyncTask extends SafeAsyncTask<ResponseObject>{
        private final Reference<AdaptorController> mController;

        ParseParamsAsyncTask(final AdaptorController comp) {
            mController = new WeakReference<AdaptorController>(comp);
        }

        @Override
        protected ResponseObject performInBackground() {
            final AdaptorController comp = mController.get();
            if (comp == null) {
                return null;
            }
            super.performInBackground();

            return Utils.fromJson(Utils.get3rdPartySdkParams(comp.getCurrentAdData().getParms()));
        }

        @Override
        protected void onPostExecute(ResponseObject result) {
            final AdaptorController controller = mController.get();
            if (controller == null) {
                return;
            }
            if(!controller.mDestroyed) {
                // Order matters: componentState is put into the parameters before the adaptor's
                // startTransaction sees them, and the listener is installed after it. A null
                // result never reaches isContinueProcessing, because beginTransaction throws and
                // the catch reports it.
                controller.fillUpWithCurrentResponseData(result);
                try {
                    controller.beginTransaction(result);
                    controller.setAdaptorListener();
                    if(controller.isContinueProcessing(result)) {
                        controller.mDebugger.logAll();
                        handleServerResponse(controller);
                    } else {
                        LOG.logError(controller.mTag, "Parsed response is null or parameters for this network are incorrect.");
                        controller.mAdaptorListener.failedToLoad(controller.mNetworkName, controller.mIsInterstitial, "Unsupported operation");
                        controller.mParent.setLastError(LastRentavikError.ERROR_PROCESSING_PARAMS);
                    }
                } catch (final Throwable exc) {
                    // Any Throwable from the steps above, including the parent-check
                    // IllegalStateException in handleServerResponse, ends in this error flow.
                    handleErrorFlow(controller, exc);
                }
            }
            else {
                LOG.logWarning(controller.mTag, "Old Rentavik View has been destroyed so safely skip rest of lifecycle.");
            }
        }
    }

    /**
     * Makes the controller's ComponentState available to the adaptor inside its parameter map.
     */
    protected void fillUpWithCurrentResponseData(ResponseObject result) {
        if(result != null) {
            result.put("componentState", mCurrentState);
        }
    }

    protected void getDataForComponent() {
        // Returns at once; the rest of the load happens in the task's callbacks.
        new ParseParamsAsyncTask(this).execute(new Void[0]);
    }

    /**
     * Returns false for null parameters. Non-null parameters may start autorefresh as a side
     * effect. For a prefetch, UNKNOWN type is rejected, INTERSTITIAL depends on the adaptor
     * supporting interstitial precaching, and other types pass; non-prefetch requests pass
     * whenever the parameters are non-null.
     */
    boolean isContinueProcessing(ResponseObject params) {
        boolean isValid = params != null;
        if (isValid) {
            // check autoRefresh.
            // if parameter init autorefresh here
            initAutorefresh(params);
        }

        if (isValid && mIsPrefetchRequest) {
            final IRentavikAdaptor.RentavikAdType type = mAdaptor.getAdType();

            if (type == IRentavikAdaptor.RentavikAdType.UNKNOWN_AD_TYPE) {
                isValid = false;
                LOG.logInfo(mTag, "Current adaptor does not support precaching"
                            + " because RentavikAdType returned from adaptor is RentavikAdType.UNKNOWN_AD_TYPE.");
            } else {
                if (type == IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE) {
                    isValid = mAdaptor.supports(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL.getCode());
                    if (!isValid) {
                        LOG.logInfo(mTag, "Current adaptor does not support interstitial precaching.");
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Logs the parameters and stack trace, sets ERROR_PROCESSING_PARAMS on the parent and reports
     * a load failure with the exception's message, which can be null.
     */
    static void handleErrorFlow(AdaptorController controller, final Throwable exc) {
        final String stackTrace = Log.getStackTraceString(exc);
        final String params = controller.mParams != null ? controller.mParams.toString() : null;
        LOG.logError(controller.mTag, "Caught an exception while showing ad for {0} component.\nCaused response: {1}",
                     controller.mNetworkName, params);
        LOG.logError(controller.mTag, "Stacktrace : {0}", stackTrace);
        controller.mParent.setLastError(LastRentavikError.ERROR_PROCESSING_PARAMS);
        controller.mAdaptorListener.failedToLoad(controller.mNetworkName, controller.mIsInterstitial, exc.getMessage());
    }


    /**
     * Prefetched interstitials are precached inside the adaptor and store no view. Other
     * prefetches store a wrapped precached view, and live requests store a wrapped new ad view.
     * Each view must be parentless because it is placed into a new wrapper.
     */
    static void handleServerResponse(AdaptorController controller) {
        final IRentavikAdaptor adaptor = controller.mAdaptor;
        final ViewHolder viewHolder = controller.mViewHolder;
        final IRentavikAdaptor.RentavikAdType type = adaptor.getAdType();
        View view = null;
        if (controller.isPrefetchRequest()) {
            if (type == IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE) {
                adaptor.precacheInterstitialAd();
            } else {
                view = adaptor.precacheAd();
                checkHasNoParent(view);
                viewHolder.setPrecachedAdView(wrap(controller, adaptor, view));
            }
        } else {
            view = adaptor.getNewAd();
            checkHasNoParent(view);
            viewHolder.setAdView(wrap(controller, adaptor, view));
        }
    }

    /**
     * A null view stays null, so the ViewHolder slot is cleared rather than filled with an empty
     * wrapper.
     */
    private static ViewGroup wrap(final AdaptorController controller,
            final IRentavikAdaptor adaptor, final View view) {
        return view != null ? new HierarchyAwareLayout(controller.mContext, view, adaptor) : null;
    }

    private static void checkHasNoParent(final View view) throws IllegalStateException {
        if (view != null && view.getParent() != null) {
            throw new IllegalStateException("View MUST NOT have a parent!");
        }
    }
    
    /**
     * The creative-level session length wins. Otherwise the "sessionLength" parameter is used if
     * it is a Number or a numeric String, so "30" gives 30. "abc" throws NumberFormatException,
     * which is logged and gives null, and any other type also gives null.
     */
    private Number getSessionLength(ResponseObject params) {
        final Number sessionLengthGlobal = getCurrentAdData().getSessionLength();
        if (sessionLengthGlobal != null) {
            return sessionLengthGlobal;
        }
        final Object sessionLengthCustomAdRaw = params.get("sessionLength");
        Number sessionLength = null;
        try {
            if (sessionLengthCustomAdRaw instanceof Number) {
                sessionLength = (Number) sessionLengthCustomAdRaw;
            } else if (sessionLengthCustomAdRaw instanceof String) {
                sessionLength = Integer.parseInt((String)sessionLengthCustomAdRaw);
            }
        } catch (final Exception e) {
            LOG.logWarning(mTag, "sessionLength is not a number.");
        }
        return sessionLength;
    }

    /**
     * Runs only for live requests, and only when the value is positive and a lifecycle listener
     * exists. For example 0 or -5 is ignored, and 45.9 starts autorefresh with 45.
     */
    private void initAutorefresh(final ResponseObject params) {
        if (!mIsPrefetchRequest) {
            final Number autorefresh = getSessionLength(params);
            final IComponentQueueLifecycleListener lifeCycleListener = getLifeCycleListener();
            if (autorefresh != null && autorefresh.intValue() > 0 && lifeCycleListener != null) {
                LOG.logInfo(mTag, "Session length presents in response: {0}. Overriding current autorefresh state...",
                        autorefresh);
                lifeCycleListener.startAutorefreshByParam(autorefresh.intValue());
            }
        }
    }

    void setAdaptorListener() {
        mAdaptor.setAdaptorListener(mAdaptorListener);
    }

    @Override
    public void start() {
        LOG.logInfo(mTag, "Server has passed an {0} advertise...", mNetworkName);
        mRentavikListener.attemptingToLoad(mNetworkName);
        LOG.logInfo(mTag, "Try to get data for this component if any...");
        final ResponseBean.ResponseData response = getNotExpiredResponseData();
        if (response != null) {
            mAdaptorListener = new AdaptorListener(this);
            LOG.logInfo(mTag, response.toString());
            getDataForComponent();
        } else {
            // ad expired -> fail and clean cached state
            notifyFailed(getFullResponse().isIsLoadedFromCache());
            mCurrentState.clearState();
        }
    }

    /**
     * When the creative has expired and the response was loaded from cache, the saved response is
     * deleted before null is returned.
     */
    private ResponseBean.ResponseData getNotExpiredResponseData() {
        ResponseBean.ResponseData responseData = getCurrentAdData();
        if (Utils.isAdExpired(responseData)) {
            LOG.logDebug(mTag, "Ad expired {0}.", responseData);
            if(getFullResponse().isIsLoadedFromCache()) {
                mResponseSaver.deleteLastResponse();
            }
            responseData = null;
        }
        return responseData;
    }

    @Override
    public void stop() {
        if (mAdaptorListener != null) {
            mAdaptorListener.forceStop();
        }
        mAdaptor.stop();
    }

    @Override
    public String getNetworkName() {
        return mAdaptor.getNetworkName();
    }


    /**
     * Builds a tag such as "v1 adaptor controller -> netA" for view id v1 and network netA. It
     * reads mNetworkName and mTrackRequestSender, so the constructor has to set both before
     * calling it.
     */
    private void setRentavikViewId(String rentavikViewId) {
        mRentavikViewId = rentavikViewId;
        mTag = rentavikViewId + " adaptor controller -> " + mNetworkName;
        mDebugger = Utils.DebugWrapper.getDebugger(mTag);
        mTrackRequestSender.setRentavikViewId(rentavikViewId);
    }

    private ResponseBean getFullResponse(){
        return mCurrentState.getFullResponse();
    }

    @Override
    public IInternalRentavikAdListener getBursltlyAdListener() {
        return mRentavikListener;
    }

    TrackShowRequest getTrackShowRequest() {
        return mTrackShowRequest;
    }

    TrackClickRequest getTrackClickRequest() {
        return mTrackClickRequest;
    }

    ComponentState getCurrentState() {
        return mCurrentState;
    }

    Context getContext() {
        return mContext;
    }

    @Override
    public void setResponseSaver(ResponseSaver<ResponseBean> responseSaver) {
        mResponseSaver = responseSaver;
    }

    @Override
    public void onShowOverlay() {
        mRentavikListener.onShowFullscreen(new IRentavikAdaptorListener.FullscreenInfo(mNetworkName));
    }

    @Override
    public void onCloseOverlay() {
        mRentavikListener.onHideFullscreen(new IRentavikAdaptorListener.FullscreenInfo(mNetworkName));
    }
}
