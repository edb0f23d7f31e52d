package com.rentavik.lib.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.HierarchyAwareLayout;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenOverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.AdaptorVersion;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickRequest;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.network.beans.TrackShowRequest;
import com.rentavik.lib.network.beans.UserAgentInfo;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.SafeAsyncTask;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.service.ServerConfigurationService;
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

class AdaptorController implements IAdaptorController, OverlayContainer.IOverlayListener,
        ServerConfigurationService.IServerConfigurable {

    static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String FLAG_GESTURE_DEBUG = "gestureDebug";
    private static final String GESTURE_ON_FLAG = "on";

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private final Handler mUiThread;
    /**
     * Reference to embedder.
     */
    RentavikView mParent;

    /**
     * Current interacting ad network data. Source user interaction or reloading.
     */
    private ComponentState mCurrentState;

    /**
     * Signalise that associated with this component rentavik ad view has been destroyed.
     */
    volatile boolean mDestroyed;

    /**
     * Flag to identify component.
     */
    boolean mIsInterstitial;

    /**
     * Flag signalise that this request has only for precache mode.
     */
    boolean mIsPrefetchRequest;

    /**
     * Network adaptor.
     */
    final IRentavikAdaptor mAdaptor;

    /**
     * Holder of the current and precached ad views.
     */
    private final ViewHolder mViewHolder;

    private final IAdaptorFactory mFactory;
    private final TrackShowRequest mTrackShowRequest;
    private final TrackClickRequest mTrackClickRequest; 

    /**
     * Listener to notify Rentavik SDK about results.
     */
    private IInternalRentavikAdListener mRentavikListener;
    /**
     * Listener for result of associated ad component.
     */
    AdaptorListener mAdaptorListener;
    /**
     * Up-to-date server parameters.
     */
    ResponseObject mParams;
    private final Context mContext;

    /**
     * Ad network wrapper name.
     */
    String mNetworkName;

    private Map<String, String> mClientTargetParams;
    private Map<String, ?> mCustomNetworkParams;

    private TrackRequestSender mTrackRequestSender;
    private IComponentQueueLifecycleListener mLifeCycleListener;
    private String mRentavikViewId;
    private List<FailedToShow> mFailedToShow;
    /**
     * Use unified tag for logging. Set after rentavik ad view id is set. 
     */
    String mTag;
    /**
     * Use to handle all debug cases for current controller. Set after rentavik ad view id is set.
     */
    Utils.DebugWrapper mDebugger;
    /**
     * Saver for network response.
     */
    private ResponseSaver<ResponseBean> mResponseSaver;

    private boolean mIsDebugGestureOn;

    /**
     * Constructs AdaptorController for network adaptor.
     */
    AdaptorController(ControllerConfig config) {
        mAdaptor = config.getAdaptor();
        mContext = config.getContext();
        mFactory = config.getFactory();
        // Adaptor and SDK versions are registered in the user agent data once per controller
        // construction.
        final AdaptorVersion version = new AdaptorVersion(getNetworkName(), mFactory.getAdaptorVersion(), mFactory.getSdkVersion());
        UserAgentInfo.addAdaptorInfo(version);
        mUiThread = new Handler(Looper.getMainLooper());

        mViewHolder = new ViewHolder();

        mTrackShowRequest = new TrackShowRequest();
        final TrackShowRequest.Request trackData = mTrackShowRequest.getData();
        trackData.setUserAgentInfo(Utils.getUserAgent(mContext));
        trackData.setApplicationVersion(Utils.getApplicationVersionName());

        mTrackClickRequest = new TrackClickRequest();
        final TrackClickRequest.Request data = mTrackClickRequest.getData();
        data.setEncDevId(Utils.encryptedDeviceId(mContext));

        // intialize save of components which failed to show
        mFailedToShow = new ArrayList<FailedToShow>();

        final String networkName = config.getCreativeData().getFeedName();
        // The feed name from the creative overrides the adaptor's own name. Logging tags and
        // tracking use this name, while equals, hashCode and getNetworkName use the adaptor's
        // name.
        mNetworkName = networkName != null ? networkName : mAdaptor.getNetworkName();
        mTrackRequestSender = new TrackRequestSender(this);

        // The state must exist before setRentavikViewId and anything that reads the current ad
        // data.
        createControllerState(config);

        // This also builds mTag and mDebugger, so it must run after mNetworkName and
        // mTrackRequestSender are set.
        setRentavikViewId(config.getRentavikViewId());

        ServerConfigurationService.addRecipient(this);
    }

    private void createControllerState(ControllerConfig config) {
        mCurrentState = new ComponentState();
        mCurrentState.setFullResponse(config.getResponseBean());
        mCurrentState.setResponseData(config.getCreativeData());
        mCurrentState.setRequestData(config.getRequestData());
    }

    /**
     * User interacted with creative.
     * @see IAdaptorController#click()
     */
    public void click() {
        mRentavikListener.adNetworkWasClicked(mNetworkName);
        sendTrackClickRequest(mAdaptorListener.getClickRedirectUrl());
        // With no destination type, a click closes the active Rentavik fullscreen activity, if it
        // still exists.
        if (DestinationType.None.getValue().equals(getCurrentAdData().getDestType())) {
            Activity activeFullscreen = null;
            if (RentavikFullscreenActivity.sActiveActivity != null && (activeFullscreen = RentavikFullscreenActivity.sActiveActivity.get()) != null) {
                activeFullscreen.finish();
            }
        }
    }

    void addComponentToFailedCollector() {
        final ResponseBean.ResponseData currentAdData = getCurrentAdData();
        if (currentAdData != null) {
            final RequestData requestData = mCurrentState.getRequestData();
            mFailedToShow.add(new FailedToShow(requestData .getPublisher(), requestData.getZone(), currentAdData.getCrid()));
        }
    }

    /**
     * Handle all part for ad component (ad network wrapper) which could not return valid data
     * of show itself.
     * 
     * @param precachedFailed defines which error has been occurred: precache or showing
     */
    void notifyFailed(boolean precachedFailed) {
        mDebugger.logAll();
        // The transaction is ended before listeners are notified, so listeners see the adaptor
        // already finished.
        mAdaptor.endTransaction(IRentavikAdaptor.TransactionCode.CODE_FAILED);
        mRentavikListener.failedToLoad(mNetworkName);
        // if error occurred while precacheing no need to set last error
        if (!precachedFailed) {
            // A copy of the list is passed because mFailedToShow is cleared right after this call.
            mLifeCycleListener.failedToShow(new ArrayList<FailedToShow>(mFailedToShow));
        } else {
            // report errors precache to publishers listener
            mRentavikListener.failedToDisplayAds();
        }
        // clean up missed list.
        this.mFailedToShow.clear();
    }

    private boolean bannerShown() {
        return !isInterstitial();
    }

    /**
     * Convinient method to check whether Interstitial to show or display as fullscreen.
     * @return <ul>
     *      <li><code>true</code> to handle created ad as Interstitial</li>
     *      <li><code>false</code>to handle created ad as Banner</li>
     *      </ul>
     */
    private boolean isInterstitial() {
        // Truth table: a controller not flagged interstitial is handled as interstitial only when
        // the server forces it (isInterstital == 1); a controller flagged interstitial is always
        // handled as interstitial.
        return handleAsBanner() && forceInterstitial() || !handleAsBanner();
    }

    private boolean handleAsBanner() {
        return !mIsInterstitial;
    }

    private boolean forceInterstitial() {
        // A null flag counts as "not forced", so a missing value keeps banner handling. Any value
        // other than 1 also means not forced.
        final Integer isInterstital = getCurrentAdData().getIsInterstital();
        return isInterstital != null && isInterstital.intValue() == 1;
    }

    /**
     * Handler notify successfully got banner/interstitial ad to show.
     */
    private void notifySuccessfullyShowed() {
        if (bannerShown()) {
            // remove current displayed banner and set at embedder
            mParent.setDisplayedBannerController(this);
        } else {
            // remove current displayed interstitial and set at embedder
            mParent.setDisplayedInterstitialController(this);
        }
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

    /**
     * Marks this controller as destroyed and uses {@link #mAdaptor} to notify about its destruction.
     * @see IAdaptorController#destroy()
     */
    public void destroy() {
        mDestroyed = true;

        mAdaptor.destroy();
    }

    /**
     * Calls {@link IRentavikAdaptor#pause()} for the adaptor.
     */
    public void pause() {
        mAdaptor.pause();
    }

    /**
     * Calls {@link IRentavikAdaptor#resume()} for the adaptor.
     */
    public void resume() {
        mAdaptor.resume();
    }

    /**
     * Handle view creation in main application thread. Displays ad view in it's container.
     */
    private static class ViewSwitcher implements Runnable {

        private final Reference<AdaptorController> mController;

        ViewSwitcher(AdaptorController controller) {
            mController = new WeakReference<AdaptorController>(controller);
        }

        /*(non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            final AdaptorController controller = mController.get();
            // The weak reference plus the destroyed check stop a delayed UI post from touching a
            // controller or view that is gone.
            if (controller != null && !controller.mDestroyed) {
                final ViewHolder viewHolder = controller.mViewHolder;
                // if ad was precached then precached view must be used as actual displayed ad view
                final View precachedAdView = viewHolder.getPrecachedAdView();
                final View adView = viewHolder.getAdView();
                // A precached view takes priority over the normal ad view, matching getView().
                final View activeView = precachedAdView != null ? precachedAdView : adView;
                if (activeView != null) {
                    // The old ad is removed from the parent before the new layout is added, so the
                    // parent only ever holds one ad view.
                    controller.hideComponent();

                    // This cast holds because handleServerResponse stores only views wrapped by
                    // wrap(), which builds a HierarchyAwareLayout.
                    final HierarchyAwareLayout layout = (HierarchyAwareLayout)activeView;
                    if(controller.isDebugGestureOn()){
                        layout.setIsDebugGestureOn(true);
                        final DebugView button = new DebugView(layout.getContext(), controller);
                        button.setVisibility(View.GONE);
                        button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        layout.addDebugView(button);
                    }

                    controller.addComponentToParent(layout);

                    viewHolder.setAdView(activeView);
                }
                // for both if we handle precached ad view or show new created view reset precache one
                viewHolder.setPrecachedAdView(null);
            }
        }
    }

    void addComponentToParent(final View component) {
        if (mParent != null && component != null && !mDestroyed) {
            // Math.abs of Integer.MIN_VALUE stays negative, so the id can rarely be negative. The
            // random id gives each added ad view a distinct id within the parent.
            component.setId(Math.abs(SECURE_RANDOM.nextInt()));
            mParent.addView(component);
        } else {
            LOG.logError(mTag, "Parent or component view is NULL or has been destroyed! Can not add component  to parent.");

        }

    }

    @Override
    public void hideComponent() {
        this.mParent.removeAllViews();
    }

    /**
     * Executes all actions required to show current banner.
     */
    @Override
    public void showComponent() {
        // Only non-prefetch banner-mode controllers display anything here. Prefetched components
        // wait for showPrecachedAd, and true interstitials are displayed by the adaptor itself.
        if (!mIsPrefetchRequest && handleAsBanner()) {
            if (!forceInterstitial()) {
                mUiThread.post(new ViewSwitcher(this));
            } else {
                // A banner-mode controller whose creative forces interstitial is shown in a
                // fullscreen overlay instead of being added to the banner parent.
                final View fullscreen = getView();
                if (fullscreen != null) {
                    final AdaptorCustomFullscreen adaptorCustom = new AdaptorCustomFullscreen(mContext);
                    adaptorCustom.addView(fullscreen);
                    final FullscreenOverlayContainer<?> container = new FullscreenOverlayContainer<>(adaptorCustom, mNetworkName);
                    container.setInterstitialShowtime(getCurrentAdData().getInterstitialShowtime());
                    container.setOverlayListener(this);
                    container.showOverlayed();
                    // The overlay container is stored in the view's tag so it can be reached later
                    // from the view.
                    fullscreen.setTag(container);
                } else {
                    LOG.logError(mTag, "View to show as cusom interstitial is null. This could be cased by invalid success notification from ad network.");
                }
            }
        }
    }

    View getView() {
        final View precachedView = mViewHolder.getPrecachedAdView();
        return precachedView != null ? precachedView : mViewHolder.getAdView();
    }

    /**
     * To show actual ad should be used stored in this controller precached view.
     * @see IAdaptorController#showPrecachedAd()
     */
    @Override
    public void showPrecachedAd() {
        // An expired precached ad is reported as a precache failure, recorded as CACHE_EXPIRED on
        // the parent, and its view dropped so it is never shown.
        if (Utils.isAdExpired(getCurrentAdData())) {
            LOG.logDebug(mTag, "Cached ad expired!" );
            notifyFailed(true);
            mParent.setLastError(LastRentavikError.CACHE_EXPIRED);
            mViewHolder.setPrecachedAdView(null);
        } else {
            saveCookies();
            final IRentavikAdaptor.RentavikAdType adType = mAdaptor.getAdType();
            // The controller is registered as displayed before an interstitial is shown. A banner
            // sends its show tracking only after the view switch has been posted.
            notifySuccessfullyShowed();
            // Precached interstitials are shown by the adaptor itself and send no show tracking
            // here. Banners send it from this controller.
            if (adType == IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE) {
                mAdaptor.showPrecachedInterstitialAd();
            } else {
                sendTrackShowRequest();
            }
        }
    }

    private void saveCookies() {
        if (mCurrentState != null) {
            CookieManager.saveCookies(getCurrentAdData().getCookie());
        }
    }

    @Override
    public void setBursltlyAdListener(IInternalRentavikAdListener rentavikListener) {
        Assert.assertNotNull("Rentavik listener can not be null", rentavikListener); //$NON-NLS-1$
        this.mRentavikListener = rentavikListener;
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
     * Default implementation of callback on send track click request.
     * @param responseBean track click response.
     */
    protected void defaultPostClickCallback(final TrackClickResult responseBean) {
    }

    @Override
    public void setParent(RentavikView parent) {
        // The parent can be set only once. Later calls are ignored, even with a different view.
        if (this.mParent == null) {
            Assert.assertNotNull("Parent can not be null", parent); //$NON-NLS-1$
            this.mParent = parent;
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

    private Boolean mIsInterstitialMode;

    @Override
    public void setInterstitialMode(boolean isInterstitial) {
        // A boxed Boolean is used so that "never set" (null) adds no interstitial-mode parameter
        // to the transaction.
        mIsInterstitialMode = isInterstitial;
    }

    @Override
    public ResponseBean.ResponseData getCurrentAdData(){
        return mCurrentState.getResponseData();
    }

    @Override
    public String toString() {
        final ResponseBean.ResponseData responseData = getCurrentAdData();
        final StringBuilder builder = new StringBuilder("\n"); //$NON-NLS-1$
        builder.append(mTag);
        builder.append(" crid is ");
        builder.append(responseData != null ? responseData.getCrid() : "undefined yet");
        builder.append("[" //$NON-NLS-1$
                + "mAdaptor=" + mAdaptor + ", mRentavikListener=" + mRentavikListener + ", mRentavikViewId=" + mRentavikViewId //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + ", mContext=" + mContext + " mDestroyed=" + mDestroyed + ", mFailedToShow=" + mFailedToShow //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + ", mIsInterstitial=" + mIsInterstitial + ", mIsPrefetchRequest=" + mIsPrefetchRequest //$NON-NLS-1$ //$NON-NLS-2$
                + ", mLifeCycleListener=" + mLifeCycleListener + ", mParent=" + mParent //$NON-NLS-1$ //$NON-NLS-2$
                + ", mTrackClickRequest=" + mTrackClickRequest + ", mTrackShowRequest="
                + mTrackShowRequest + ", mViewHolder=" + mViewHolder + "]"); //$NON-NLS-1$ //$NON-NLS-2$
        return builder.toString();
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

    /**
     * Utility method to avoid IAdaptorController type castings.
     * @return controller notified object.
     */
    IComponentQueueLifecycleListener getLifeCycleListener() {
        return mLifeCycleListener;
    }

    private void saveSuccessResponse() {
        if (mResponseSaver.isAllowedToSave()) {
            final ResponseBean rBean = getFullResponse();
            final ResponseBean.ResponseData currentData = getCurrentAdData();
            if (Utils.isThirdPartySDK(currentData)) {
                // Only the current creative is kept in the saved response, replacing the full data
                // array. The shared response bean is changed in place.
                rBean.setData(new ResponseBean.ResponseData[] {currentData});
                mResponseSaver.saveLastResponse(rBean);
            }
        }
    }
    /**
     * The response is saved first, before branching, so both the prefetch path and the show path
     * persist it.
     */
    void handleSuccessToLoad() {
        saveSuccessResponse();
        if (isPrefetchRequest()) {
            handleSuccessToPrecache();
        } else {
            saveCookies();
            notifySuccessfullyShowed();
            sendTrackShowRequest();
        }
    }

    /**
     * Handler that must be invoked by subclasses whey it notified about successfully pre-caching current component.
     */
    void handleSuccessToPrecache() {
        LOG.logInfo(mTag, "Component was created in prefetch mode. It will not be shown until request next ad.");
        mRentavikListener.didPrecacheAd(mNetworkName);
    }

    /**
     * Configure current adaptor with latest data and perform all other dependent on it manipulations.
     * Starts its work.
     * @param params latest parameters to start adaptor work.
     */
    void beginTransaction(ResponseObject params) {
        // mParams is assigned before the null check so handleErrorFlow can log it even when
        // parsing failed.
        mParams = params;
        if (mParams != null) {
            // set latest request parameters
            if(mClientTargetParams != null && mClientTargetParams.size() > 0) {
                params.put("clientTargetingParams", mClientTargetParams);
            }
            if(mCustomNetworkParams != null) {
                LOG.logInfo(mTag, "Set custom adapter parameters for network: {0}", mNetworkName );
                params.put(mNetworkName, mCustomNetworkParams);
            }
            if(mIsInterstitialMode != null ){
                params.put("isCodeValueInterstitial", mIsInterstitialMode);
                LOG.logInfo(mTag, "Set iterstitial mode {0} for network: {1}", mIsInterstitialMode, mNetworkName );
            }
            final String[] adSize = mCurrentState.getRequestData().getData().getAdSize();
            // An ad size is passed only when exactly one is requested. With several sizes or none,
            // the adaptor gets no size hint.
            if(adSize != null && adSize.length == 1) {
                params.put("adSizeCodeValue", adSize[0]);
                LOG.logInfo(mTag, "Set ad size {0} for network: {1}", adSize[0], mNetworkName );
            }
            final Boolean forceHardwareAccelerationTo = Utils.forceHardwareAccelerationTo(mCurrentState.getResponseData());
            if (forceHardwareAccelerationTo != null) {
                params.put("OverrideHardwareAccelerationTo", forceHardwareAccelerationTo);
            }
    
            // start transaction must be called only when all possible parameters are written
            mAdaptor.startTransaction(params);
        } else {
            // A null result from JSON parsing ends up here. The caller's catch turns this into
            // handleErrorFlow and a failed load.
            throw new IllegalStateException("Error parsing server paramters");
        }
    }

    /**
     * Task to handle time-consuming operation of parsing parameters of ad network
     * from json format to ResponseObject instance.
     */
    static class ParseParamsAsyncTask extends SafeAsyncTask<ResponseObject> {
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
            // The weak reference is checked before the superclass work, so a collected controller
            // skips parsing entirely.
            super.performInBackground();

            return Utils.fromJson(Utils.get3rdPartySdkParams(comp.getCurrentAdData().getParms()));
        }

        @Override
        protected void onPostExecute(ResponseObject result) {
            final AdaptorController controller = mController.get();
            if (controller == null) {
                return;
            }
            if (!controller.mDestroyed) {
                // The component state and context are put into the params before beginTransaction,
                // so the adaptor receives them in startTransaction.
                controller.fillUpWithCurrentResponseData(result);
                try {
                    controller.beginTransaction(result);
                    // The listener is set after startTransaction and before any ad is requested in
                    // handleServerResponse.
                    controller.setAdaptorListener();
                    // next steps will be performed if everything is ok with server parameters only
                    if (controller.isContinueProcessing(result)) {
                        controller.mDebugger.logAll();
                        handleServerResponse(controller);
                    } else {//server parmas does't define any operations to perform or parsing error occurred
                        LOG.logError(controller.mTag, "Parsed response is null or parameters for this network are incorrect.");
                        // An invalid or unsupported response is reported through the adaptor
                        // listener as a failed load, not by throwing.
                        controller.mAdaptorListener.failedToLoad(controller.mNetworkName, controller.mIsInterstitial, "Unsupported operation");
                        controller.mParent.setLastError(LastRentavikError.ERROR_PROCESSING_PARAMS);
                    }
                } catch (Throwable exc) {
                    handleErrorFlow(controller, exc);
                }
            } else {
                LOG.logWarning(controller.mTag, "Old Rentavik View has been destroyed so safely skip rest of lifecycle.");
            }
        }
    }

    protected void fillUpWithCurrentResponseData(final ResponseObject result) {
        if (result != null) {
            result.put("componentState", mCurrentState);
            result.put("context", getContext());
        }
    }

    protected void getDataForComponent() {
        new AdaptorController.ParseParamsAsyncTask(this).execute();
    }

    /**
     * Check whether current iteration of component creation should be continued.
     * @param params valid parameters for captain response data.
     * @return <ul>
     *      <li> <code>true</code> if params for current network are valid and now possible to create component</li>
     *      <li> <code>false</code> if at least one param  from params does not allow to create component.
     *      e.g. updated autorefresh feature.</li>
     *      </ul>
     */
    boolean isContinueProcessing(final ResponseObject params) {
        boolean isValid = params != null;
        if (isValid) {
            // Autorefresh is set up as a side effect of validation, and only for non-prefetch
            // requests (see initAutorefresh).
            initAutorefresh(params);
            // In prefetch mode the adaptor must report a known ad type. An interstitial type must
            // also explicitly support precaching. Any other known type passes.
            if (mIsPrefetchRequest) {
                final IRentavikAdaptor.RentavikAdType type = mAdaptor.getAdType();
                if (type == IRentavikAdaptor.RentavikAdType.UNKNOWN_AD_TYPE) {
                    isValid = false;
                    LOG.logInfo(mTag,
                            "Current adaptor does not support precaching because RentavikAdType returned from adaptor is RentavikAdType.UNKNOWN_AD_TYPE.");
                } else if (type == IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE) {
                    // this is precache mode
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
     * Handle all events for exception occurred at component start.
     * @param exc exception caused incorrect component work.
     */
    static void handleErrorFlow(AdaptorController controller, Throwable exc) {
        final String stackTrace = Log.getStackTraceString(exc);
        final String params = controller.mParams != null ? controller.mParams.toString() : null;
        LOG.logError(controller.mTag, "Caught an exception while showing ad for {0} component.\nCaused response: {1}",
                controller.mNetworkName, params);
        LOG.logError(controller.mTag, "Stacktrace : {0}", stackTrace);
        controller.mParent.setLastError(LastRentavikError.ERROR_PROCESSING_PARAMS);
        controller.mAdaptorListener.failedToLoad(controller.mNetworkName, controller.mIsInterstitial, exc.getMessage());
    }

    /**
     * Request new component from adaptor according to appropriate rentavik ad type.
     */
    static void handleServerResponse(AdaptorController controller) {
        final IRentavikAdaptor adaptor = controller.mAdaptor;
        final ViewHolder viewHolder = controller.mViewHolder;
        final IRentavikAdaptor.RentavikAdType type = adaptor.getAdType();
        View oldAdView = null;
        if (controller.isPrefetchRequest()) {
            if (type == IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE) {
                // precaching work done in following method
                adaptor.precacheInterstitialAd();
            } else {
                // For banner precache the returned view is held as the precached view until
                // showPrecachedAd. A null view leaves no precached view.
                oldAdView = adaptor.precacheAd();

                // Adaptor views must come without a parent, because they are re-parented into a
                // HierarchyAwareLayout. Otherwise an IllegalStateException goes to
                // handleErrorFlow.
                checkHasNoParent(oldAdView);
                viewHolder.setPrecachedAdView(wrap(controller, adaptor, oldAdView));
            }
        } else {
            oldAdView = adaptor.getNewAd();

            checkHasNoParent(oldAdView);

            viewHolder.setAdView(wrap(controller, adaptor, oldAdView));
        }
    }

    private static ViewGroup wrap(AdaptorController controller, IRentavikAdaptor adaptor, View oldAdView) {
        return oldAdView != null ? new HierarchyAwareLayout(controller.mContext, oldAdView, adaptor) : null;
    }

    /**
     * Utility method intended to check that input <code>View</code> has no parent. 
     * <p/>
     * Used for {@link IRentavikAdaptor#precacheAd()} and {@link IRentavikAdaptor#getNewAd()} methods
     * result view.
     * @param oldAdView view to check has no parent.
     * @throws IllegalStateException if specified view has parent.
     */
    private static void checkHasNoParent(View oldAdView) throws IllegalStateException {
        if (oldAdView != null && oldAdView.getParent() != null) {
            throw new IllegalStateException("View MUST NOT have a parent!");
        }
    }

    private Number getSessionLength(ResponseObject params) {
        Number sessionLength = null;
        // A session length in the ad data takes priority over the per-network "sessionLength"
        // parameter.
        Number sessionLengthGlobal = getCurrentAdData().getSessionLength();
        if (sessionLengthGlobal != null) {
            return sessionLengthGlobal;
        }
        final Object sessionLengthCustomAdRaw = params.get("sessionLength");
        try {
            if (sessionLengthCustomAdRaw instanceof Number) {
                sessionLength = (Number)sessionLengthCustomAdRaw;
            } else if (sessionLengthCustomAdRaw instanceof String) {
                // The custom value may be a Number or a numeric String, such as "30" giving 30.
                // Anything unparsable logs a warning and yields null, so autorefresh is left
                // unchanged.
                sessionLength = Integer.parseInt((String)sessionLengthCustomAdRaw);
            }
        } catch (Exception e) {
            LOG.logWarning(mTag, "sessionLength is not a number.");
        }
        return sessionLength;
    }

    private void initAutorefresh(ResponseObject params) {
        if (!mIsPrefetchRequest) {
            final Number autorefresh = getSessionLength(params);
            final IComponentQueueLifecycleListener lifeCycleListener = getLifeCycleListener();
            // Only positive lengths restart autorefresh. Zero, negative or missing values keep the
            // current autorefresh state.
            if (autorefresh != null && autorefresh.intValue() > 0 && lifeCycleListener != null) {
                LOG.logInfo(mTag, "Session length presents in response: {0}. Overriding current autorefresh state...", autorefresh); //$NON-NLS-1$
                lifeCycleListener.startAutorefreshByParam(autorefresh.intValue());
            }
        }
    }

    void setAdaptorListener() {
        mAdaptor.setAdaptorListener(mAdaptorListener);
    }

    @Override
    public void start() {
        LOG.logInfo(mTag, "Server has passed an {0} advertise...", mNetworkName );
        mRentavikListener.attemptingToLoad(mNetworkName);
        LOG.logInfo(mTag, "Try to get data for this component if any...");
        // check whether non-expired data exist for current request data
        final ResponseBean.ResponseData response = getNotExpiredResponseData();
        if (response != null) {
            mAdaptorListener = new AdaptorListener(this);
            LOG.logInfo(mTag, response.toString());
            getDataForComponent();
        } else {// handle failure to load ad due to not existence of appropriated component
            // The failure is reported as a precache failure when the full response was loaded from
            // cache. Otherwise it is reported as a show failure to the lifecycle listener.
            notifyFailed(getFullResponse().isIsLoadedFromCache());
            mCurrentState.clearState();
        }
    }

    /**
     * Retrieve response data for current request which is stored ir this controller or persisted in DB
     * and wasn't expired yet.
     * @return <ul>
     *      <li><code>null</code> if response data does not exist</li>
     *      <li>response data that hasn't expired yet</li>
     *      </ul>
     */
    @SuppressWarnings("boxing")
    private ResponseBean.ResponseData getNotExpiredResponseData() {
        ResponseBean.ResponseData responseData = getCurrentAdData();
        if (Utils.isAdExpired(responseData)) {
            LOG.logDebug(mTag, "Ad expired {0}.", responseData);
            // Only a cached response is deleted from storage on expiry. A fresh server response is
            // never persisted, so there is nothing to delete.
            if (getFullResponse().isIsLoadedFromCache()) {
                mResponseSaver.deleteLastResponse();
            }
            responseData = null;
        }
        return responseData;
    }

    /**
     * Stops adaptor listener and adaptor.
     */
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
     * Sets Rentavik ad view id. By this way set tag for this controller used for logging and debugging.
     * @param rentavikViewId identifier of the Rentavik view
     */
    private void setRentavikViewId(final String rentavikViewId) {
        mRentavikViewId = rentavikViewId;
        mTag = mRentavikViewId+" adaptor controller -> "+mNetworkName;
        mDebugger = Utils.DebugWrapper.getDebugger(mTag);
        mTrackRequestSender.setRentavikViewId();
    }

    /**
     * @return fill full response which associated wit this controller or which has been loaded from DB
     */
    private ResponseBean getFullResponse() {
        return mCurrentState.getFullResponse();
    }

    @Override
    public IInternalRentavikAdListener getBursltlyAdListener() {
        return mRentavikListener;
    }

    @Override
    public TrackShowRequest getTrackShowRequest() {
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
        mRentavikListener.onShowFullscreen(new IRentavikAdaptorListener.FullscreenInfo(mNetworkName, true));
    }

    @Override
    public void onCloseOverlay() {
        mRentavikListener.onHideFullscreen(new IRentavikAdaptorListener.FullscreenInfo(mNetworkName, true));
    }

    /* (non-Javadoc)
     * @see com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable#configure(java.util.Map)
     */
    @Override
    public void configure(Map<String, Object> configurationData) {
        final String gestureState = (String) configurationData.get(FLAG_GESTURE_DEBUG );
        LOG.logDebug(mTag, "New value for gestureState: {0}", gestureState);
        // Any value other than "on", including a missing one, turns the debug gesture off.
        setIsDebugGestureOn(GESTURE_ON_FLAG.equals(gestureState));
    }

    /* (non-Javadoc)
     * @see com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable#isConstantRecepient()
     */
    @Override
    public boolean isConstantRecepient() {
        return false;
    }

    public boolean isDebugGestureOn() {
        return mIsDebugGestureOn;
    }

    public void setIsDebugGestureOn(final boolean isDebugGestureOn) {
        mIsDebugGestureOn = isDebugGestureOn;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getViewId() == null) ? 0 : getViewId().hashCode());
        result = prime * result + ((getNetworkName() == null) ? 0 : getNetworkName().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final AdaptorController other = (AdaptorController) obj;
        if (getViewId() == null) {
            if (other.getViewId() != null)
                return false;
        } else if (!getViewId().equals(other.getViewId()))
            return false;
        if (getNetworkName() == null) {
            if (other.getNetworkName() != null)
                return false;
        } else if (!getNetworkName().equals(other.getNetworkName()))
            return false;
        return true;
    }

    public IAdaptorFactory getFactory() {
        return mFactory;
    }

}
