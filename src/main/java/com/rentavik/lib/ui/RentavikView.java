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
import android.widget.LinearLayout;

import com.rentavik.lib.component.AdaptorCache;
import com.rentavik.lib.component.ComponentFactory;
import com.rentavik.lib.component.ComponentQueue;
import com.rentavik.lib.component.ComponentQueueElement;
import com.rentavik.lib.component.FailedToShow;
import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.component.IInternalRentavikAdListener;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.TimeTrackData;
import com.rentavik.lib.component.preinitialize.PreinitializeManager;
import com.rentavik.lib.debugging.RentavikDebugBridge;
import com.rentavik.lib.debugging.IDebugBridge;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.downloadtracker.DownloadTrackingManager;
import com.rentavik.lib.constants.RentavikProperties;
import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.debugging.Mapping;
import com.rentavik.lib.exception.UiExceptionHandlerManager;
import com.rentavik.lib.exception.UnhandledExceptionDumpWrapper;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.IAbortableRequest;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.persistance.IRentavikState;
import com.rentavik.lib.persistance.StateFactory;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * This is the main class of API allowing to make requests for ads and to display them.
 * It should be kept for the life time of the Activity where it is shown and informed about
 * the activity being hidden, shown and destroyed.
 */
public class RentavikView extends LinearLayout implements View.OnClickListener {
	/**
	 * Contains reference on all logging interface.
	 */
	static LoggerExt sLog;
	
	/**
	 * Number of milliseconds in one second.
	 */
	private static final int MILIS = 1000;
	
	/**
	 * Set to {@code true} when the debug bridge overrides logging to debug level.
	 */
	private static boolean sOverrideLogging;
	
	/**
	 * Returns the number of currently existing banners.
	 * This information is used to detect multiple banner mode.
	 */
		
	public static int getBannerCount(){
		return sBannerCount.get();
	}
	
	/**
	 * Decrease banner count by one.
	 */
	private static void decreaseBannerCount(){
		sBannerCount.decrementAndGet();
	}
	
	/**
	 * Increase banner count by one.
	 */
	private static void increaseBannerCount(){
		sBannerCount.incrementAndGet();
	}
	/**
	 * Represent apprised number of <code>Rentavik Views</code>.
	 */
	private static AtomicInteger sBannerCount = new AtomicInteger(0);
	
	/**
	 * Provide access to properties or methods that can be overridden by external
	 * Debug Bridge implementation.
	 */
	private IDebugBridge mDebugBridge;

	/**
	 * Handler on the main looper used for scheduling autorefresh requests.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Reference on the last response object
	 */
	ResponseBean mLastResponse;

	/**
	 * The context the view was created with.
	 */
	final Context mContext;
	
	/**
	 *  Request data sent to the Rentavik server.
	 */
	RequestData mRequestData;
	/**
	 * Client defined autorefresh interval in milliseconds. 0 disables autorefresh.
	 */
	
	int mRefreshInterval;
	
	/**
	 * The same as mRefreshInterval, but defined by server side. If set by server
	 * will override ordinary one defined by client code
	 */
	
	int mServerSideRefreshInterval;	

	/**
	 * Own request manager of this view; its response saver keeps the last response of the view.
	 */
	RequestManager mRequestManager;

	/**
	 * Response times of the networks in the current autorefresh session.
	 */
	TimeTrackData mTimeTrackData = new TimeTrackData();

	/**
	 * Client targeting parameters passed to the adaptors of each queue.
	 */
	private final Map<String, String> mClientTargetParams = new HashMap<String, String>();

	/**
	 * Custom parameters per network name passed to the adaptors of each queue.
	 */
	private final Map<String, Map<String, ?>> mCustomNetworkParams = new HashMap<String, Map<String, ?>>();

	/**
	 * Last error and state of this view.
	 */
	private final ErrorAndState mErrorAndState = new ErrorAndState();

	/**
	 * Publisher id the server configuration was started for.
	 */
	private String mConfiguredPublisherId;
	
	/**
	 * Components that failed to show, reported with the next request.
	 */
	Set<FailedToShow> mFailedToShowComponents;
     
	/**
	 * Just reference on the listener passed by Rentavik client.
	 */
	IRentavikAdListener mClientListener;
		
	/**
	 * Adaptor controller that is currently active in the queue.
	 */
	IAdaptorController mActiveComponent;
	/**
	 * Shows whether the view is paused.
	 */
	volatile boolean mIsPaused;
	/**	 
	 * Shows whether the activity with Rentavik view is hidden.
	 */
	volatile boolean mIsHidden;
	/**
	 * Used for setting autorefreshing requests to server avoiding busy-waiting approach.
	 */
	private final Autorefresh mRefresher = new Autorefresh(this);
	/**
	 * Inner listener that wraps the client listener.
	 */
	final IInternalRentavikAdListener mInnerWrapper = new BursltyListenerWrapper();
	/**
	 * Used for saving state of Rentavik view object.
	 */
	private IRentavikState mState;
	/**
	 * Adaptor controller that is displayed right now.
	 */
	private IAdaptorController mDisplayedComponent;

	/**
	 * Adaptor controller that displays an interstitial right now.
	 */
	private IAdaptorController mDisplayedInterstitialComponent;
	
	/**
	 * Just keep reference on attributes passed from XML.
	 */
	AttributeSet mAttributes;
	
	/**
	 * Represent unique id of current Rentavik view banner instance.
	 */
	/*package*/ String mRentavikViewId;
	
	/**
	 * Represent reference on current object. It will be used by sub-module that can not
	 * have reference on current object directly.
	 */
	final RentavikView mSelf = this;
	
	/**
	 * Contains request that is processed at the moment by Request Manager.
	 */
	private IAbortableRequest mCurrentRequest;
	
	/**
	 * Keeps reference on object that is involved into executing current queue at the moment.
	 */
	private ComponentQueue mCurrentQueue;
	
	private static final int REQUEST_THROTTLE = 10 * 1000;
	/**
	 * Lock guarding destruction and scheduling of delayed requests.
	 */
	final Object mLock = new Object();
	/**  
	 * Is <code>true</code> if that is the first request just started after creating a Rentavik view.
	 */
	boolean mFirstStart = true;
	private volatile boolean mIsDestroyed;
	
	/**
	 * Represent time in milliseconds when the last request to Rentavik server was started.
	 */
	long mLastSentTime;
	
	/**
	 * Set to {@code true} if current request to server is precache one.
	 */
	boolean mPrecacheRequest;
	
	/**
	 * Set to {@code true} if some cache request to the current adaptor controller 
	 * has been successfully finished.
	 */
	volatile boolean mPrecacheRequestSuccessfullyFinished;
	
	/**
	 * Set to {@code true} if interstitial advertisement is presented right now.
	 */
	boolean mIsInterstitialPresents;
	
	/**
	 * Represent name of the ad network that displayed interstitial ad.
	 */
	String mInterstitialNetworkName;
	
	/**
	 * Constructs view element in Java code.
	 * @param activity for which launching should provide banner.
	 */
	public RentavikView(Activity activity){
		this(activity, null);
    }
	
	/**
	 * Constructs view element.
	 * @param context The context to run within.
	 * @param attrs Attributes from the XML layout, may be {@code null}.
	 */
	public RentavikView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		mAttributes = attrs;
		setClipChildren(false);
		setClipToPadding(false);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		setGravity(Gravity.CENTER);
		// The count is raised before any initialization, so it includes this view even if later
		// setup throws. destroy lowers it again.
		increaseBannerCount();
		initializeView(context);
		mDebugBridge = new RentavikDebugBridge(this);
		// Starts with capacity 10 and grows if more components fail; entries are cleared on a
		// successful load or a failed full cycle.
		mFailedToShowComponents = new HashSet<FailedToShow>(10);
		mRequestData = new RequestData();
		configureRequestData(context);
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focused banners are dimmed to 80% opacity. Fill-after keeps the end alpha after
				// the animation finishes.
				AlphaAnimation alpha = hasFocus ? new AlphaAnimation(1,0.8f) : new AlphaAnimation(0.8f, 1) ;
				alpha.setFillEnabled(true);
				alpha.setFillAfter(true);
				mSelf.startAnimation(alpha);
			}
		});
		setOnClickListener(this);
		mRequestManager = new RequestManager(context, mRentavikViewId);
		new RentavikViewConfigurator(this).configure(attrs);
	}
	
	/**
	 * Rewritten in order to wrap client sets listener with our own listener wrapper.
	 */
	@Override
	public void setOnClickListener(final OnClickListener l) {
		OnClickListener listener = l;
		// The view's own listener is installed as is. Any other listener is wrapped, which avoids
		// wrapping this view inside its own wrapper.
		if(l != this) {
			listener = new RentavikClickWrapper(this, l);
		}
		super.setOnClickListener(listener);
	}
	
	/**
	 * invoke click actions.
	 */
	@Override
	public void onClick(View v) {
		if(mDisplayedComponent != null) {
			mDisplayedComponent.click();
		}
	}
	
	/**
	 * Initializes the most general things in Rentavik view.
	 * @param context Used for getting resources of current application.
	 */
	private void initializeView(Context context){
		RentavikProperties.initProperties(context);
		// Shared by all banners; it is created once by the first view.
		if(sLog == null) {
			sLog = LoggerExt.getInstance();
		}
		
		// Default id. The identity of this literal is what isValidConfiguration and
		// setRentavikViewId compare against.
		mRentavikViewId = "RentavikViewSingleInstanceId";
		Utils.initCCSString(context);
		Utils.setApplicationContext(context);
		UiExceptionHandlerManager.init();
		RequestManager.initRquestManager(context);
		RequestManager.addToNetworkStateWatcher(this);
		HostsProviderManager.init(context);
		mState = StateFactory.getStateObject(1,		
				mRentavikViewId, context);
		CookieManager.initCookieManager(context);
	}
	
	/**
	 * Configures request data object with fields that will never be changed
	 * during the whole lifecycle of current banner.
	 * @param context The context for getting necessary data.
	 */
	private void configureRequestData(Context context){
		RequestData.Request data = mRequestData.getData();
		data.setUserAgentInfo(Utils.getUserAgent(context));
		data.setBundleId(context.getPackageName());
		data.setDeviceId(Utils.getDeviceId(context));
		data.setEncDevId(Utils.encryptedDeviceId(context));
		data.setAndroidId(Utils.encryptedAndroidId(context));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus){
		sLog.logDebug(this.mRentavikViewId, "Has focus : {0}", hasWindowFocus);
		super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * Creates listener for queue events which gets notified about changed
	 * current active adaptor controller.
	 * 
	 * @return Listener for processing.
	 */
	private ComponentQueue.IQueueComponentListener createQueueListener() {
		return new RentavikViewQueueListener(this);
	}
	
	/**
	 * Extracts all necessary data from storage.
	 */
	private void restoreState() {
		mState.restoreState();
		String pubId = mState.getPublisherId();
		if (pubId != null) {
			mRequestData.setPublisher(pubId);
		}
		String zoneId = mState.getZoneId();
		if (zoneId != null) {
			mRequestData.setZone(zoneId);
			// Only a saved state holds an interval; without one the configured interval stays.
			mRefreshInterval = mState.getRefreshInterval();
		}
		mServerSideRefreshInterval = mState.getServerSideRefreshInterval();
		mIsPaused = mState.isPaused();
		mLastResponse = mState.getLastResponseBean();
	}
	
	/**
	 * Stores data necessary for correct work of Rentavik view into the state object.
	 */
	private void saveState() {
		// Nothing is persisted until both ids are set; without them, restoreState would bring back
		// incomplete data.
		if(mRequestData.getZone() != null && mRequestData.getPublisher() != null) {
			mState.setPaused(mIsPaused);
			mState.setRefreshInterval(mRefreshInterval);
			mState.setServerSideRefreshInterval(mRefresher.getServerSideSessionLength());
			mState.setZoneId(mRequestData.getZone());
			mState.setPublisherId(mRequestData.getPublisher());
			mState.setLastResponseBean(mLastResponse);
			mState.saveState();
		}
	}
	
	/**
	 * Allows to programmatically set interval in which Rentavik view will be rerequested automatically
	 * for new ads.
	 * To disable autorefreshing {@link #resetDefaultSessionLife()} should be executed.
	 * If session life length is less than 10 seconds then 10 seconds are used.
	 * <br>
	 * <b>NOTE :</b> server side session length overrides this one.
	 * @param sessionLife Length of interval between requests, in seconds.
	 */
	public void setDefaultSessionLife(int sessionLife) {
		// Seconds to milliseconds; values under 10 are clamped to REQUEST_THROTTLE. For example, 5
		// gives 5000, which is raised to 10000, and 30 gives 30000. Very large inputs overflow int
		// and come out negative, so they are clamped too.
		int translatedInterval = sessionLife * MILIS;
		if(translatedInterval >= REQUEST_THROTTLE) {
			mRefreshInterval = translatedInterval;
		} else {
			mRefreshInterval = REQUEST_THROTTLE;
			sLog.logWarning(this.mRentavikViewId, "Interval can not be less than {0} millis! It was set to {0} millis.",
					REQUEST_THROTTLE);
		}
	}
	
	/**
	 * Disable client defined refreshing of the ads.
	 */
	public void resetDefaultSessionLife() {
		this.mRefreshInterval = 0;
	}
	
	/**
	 * Allows to get default session length set by user. If nothing set method returns 0.
	 * @return The length of interval in seconds that will be used between two consecutive requests.
	 */
	public int getDefaultSessionLife() {
		// Integer division back to seconds. Set values are multiples of 1000, so they round-trip,
		// for example 30000 gives 30.
		return this.mRefreshInterval / MILIS;
	}
	
    /**
	 * Makes new request to Rentavik server for ad data and send new events directly related with this action.
	 */
	public void sendRequestForAd(){
		if (!mIsDestroyed) {
			if (!mPrecacheRequest) {
				mIsPaused = false;
				mState.setPaused(false);
			}
			// A finished precache is shown directly without contacting the server and without the
			// throttle check. A precache call itself never takes this branch, because
			// mPrecacheRequest is true for it.
			if (mActiveComponent != null && mPrecacheRequestSuccessfullyFinished && !mPrecacheRequest) {
				if(mActiveComponent != null && mPrecacheRequestSuccessfullyFinished) {
					notifyAboutToRequest();
					mPrecacheRequestSuccessfullyFinished = false;
					mActiveComponent.setPrefetchedRequest(false);
					mActiveComponent.showPrecachedAd();
				}
			} else if(!isTooEarly()){
				notifyAboutToRequest();
				// On the first request after creation a persisted response, if one exists, is
				// replayed instead of asking the server. Precache requests always go to the
				// server.
				if (mFirstStart && mLastResponse != null && !mPrecacheRequest) {
					sLog.logDebug(mRentavikViewId, "Executing main queue from saved response...");
					mFirstStart = false;
					startMainQueue(mLastResponse, false);
				} else {
					mFirstStart = false;
					if (isValidConfiguration(this)) {
						// Drops a pending autorefresh so that a manual request and the timer do
						// not both fire a request.
						mMainHandler.removeCallbacks(mRefresher);
						// A new precache request while a precached ad is ready cancels that ad's
						// transaction before asking for a replacement.
						if (mPrecacheRequest && mActiveComponent != null && mPrecacheRequestSuccessfullyFinished) {
							mActiveComponent.getAdaptor().endTransaction(IRentavikAdaptor.TransactionCode.CODE_CANCELLED);
						}
						startRequest();
					} else {
						mPrecacheRequest = false;
					}
				}
			} else {
				mPrecacheRequest = false;
			}
		} else {
			sLog.logWarning(this.mRentavikViewId, "Can not make request for new Ad because this old Rentavik View banner instance"
					+ " has been destroyed by calling destroy() method. Skip call.");
		}
	}
	
	/**
	 * Notifies listener about executing progress of current request.
	 */
	void notifyAboutToRequest() {
		mInnerWrapper.startRequestToServer();
	}

	/**
	 * Makes precache request to Rentavik server.
	 */
	public void precacheAd() {
		sLog.logDebug(mRentavikViewId, "Starting precache request...");
		mPrecacheRequest = true;
		sendRequestForAd();
	}
	
	/**
	 * Aborts current request to Rentavik server if there is one.
	 */
	private void abortCurrentRequest() {
		if (mCurrentRequest != null) {
			sLog.logInfo(mRentavikViewId, "Cancelling previous request to rentavik server...");
			mCurrentRequest.abortRequest();
			mCurrentRequest = null;
		}
	}

	private void abortCurrentQueue() {
		if(mCurrentQueue != null) {
			mCurrentQueue.stopQueue();
			sLog.logInfo(mRentavikViewId, "Queue execution stopped.");
			mCurrentQueue = null;
		}
		
	}
	
	/**
	 * Sends request to Rentavik server for ad data. Debug mapping of publisher and zone ids
	 * is applied, state is saved and previous request is aborted before sending.
	 */
	void startRequest() {
		Mapping mapping = mDebugBridge.getMapping(null);
		if (mapping != null) {
			mRequestData.setPublisher(mapping.getMappedPubId());
			mRequestData.setZone(mapping.getMappedZoneId());
		}
		// State is saved before the request, so a persisted zone, publisher and interval exist
		// even if the process dies mid-request. saveState writes nothing until both zone and
		// publisher are set.
		saveState();
		prepareRequest();
		// Throttling in isTooEarly is measured from this moment. It uses the elapsed-time clock,
		// so wall clock changes do not affect it.
		mLastSentTime = SystemClock.elapsedRealtime();
		// Only one server request is kept per view; a newer request supersedes the previous one.
		abortCurrentRequest();
		startServerConfiguration();
		mCurrentRequest = mRequestManager.makeAdRequest(
				new RequestManager.RequestDataObject<ResponseBean>(UriConstants.SINGLE_AD_URI, mRequestData, mRentavikViewId, 
						new AdRequestCallback(this), ResponseBean.class));
	}

	/**
	 * Starts the server configuration service for the publisher of this view, once per publisher.
	 */
	private void startServerConfiguration() {
		final String publisher = mRequestData.getPublisher();
		if (publisher != null && !publisher.equals(mConfiguredPublisherId)) {
			mConfiguredPublisherId = publisher;
			ServerConfigurationService.initService(mContext, publisher);
		}
	}

	/**
	 * Should be called before sending a request to Rentavik EndPoint. Sets dynamic parameters into request data
	 * structure. e.g. uuid generated each time.
	 */
	private void prepareRequest() {
		String uuid = Utils.generateUID();
		RequestData.Request requestData = mRequestData.getData();
		requestData.setId(uuid);
		requestData.setRvCR(Utils.getFailedIds(mFailedToShowComponents));
		RequestManager.ConnectionInfo info = RequestManager.getConnectionInfo();
		requestData.setCct(info.getCode());
		requestData.setCctDetailed(info.getSubtipeName());
	}

	/**
	 * <p>
	 * Starts new queue from collection with prepared sequential list of components.
	 * </p>
	 * @param elements may not be an empty but must not be {@code null}.
	 * @param fullCycle indicates that refresh full cycle has been performed. It is used
	 * here to notify listener about non success.
	 * 
	 */
	void startMainQueue(final Collection<ComponentQueueElement> elements, final RequestData requestData,
			final Map<String, String> clientTargetParams, boolean fullCycle) {
		if(!mIsDestroyed) {
			if (!elements.isEmpty()) {
				final ComponentQueue queue = new ComponentQueue(elements, requestData, mSelf, mRequestManager.getResponseSaver());
				mCurrentQueue = queue;
				queue.setRentavikAdListener(mInnerWrapper);
				queue.setFaildToShowCollector(mFailedToShowComponents);
				queue.setComponentChangeListener(createQueueListener());
				queue.setExplicitParams(clientTargetParams);
				queue.setCustomNetworkParams(mCustomNetworkParams);
				queue.execute();
			} else {
				// An empty component list only counts as a failure for a fresh server response. An
				// empty replayed saved response is ignored silently.
				if(fullCycle) {
					mLastResponse = null;
					// The saved response and failed ids are dropped, so a failed cycle is not
					// replayed on the next first start.
					mFailedToShowComponents.clear();
					mInnerWrapper.failedToDisplayAds();
				}
			}
		} else {
			sLog.logInfo(this.mRentavikViewId, "No sense in parsing server response because old banner has been destroyed.");
		}
		// Reset on every path, including an empty or destroyed case, so the next ordinary request
		// is not treated as precache.
		mPrecacheRequest = false;
	}
	
	/**
	 * Builds components from the response and starts a new queue with them.
	 * @param fullCycle if {@code true} and no components are available, saved response and failed ids are dropped
	 * and listener is notified about failure.
	 */
	@Deprecated
	void startMainQueue(final ResponseBean bean, boolean fullCycle) {
		if(!mIsDestroyed) {
			final Collection<ComponentQueueElement> elements = ComponentFactory.getComponents(mContext, mRentavikViewId, bean, mRequestData);
			if (!elements.isEmpty()) {
				final ComponentQueue queue = new ComponentQueue(elements, mRequestData, mSelf, mRequestManager.getResponseSaver());
				mCurrentQueue = queue;
				queue.setRentavikAdListener(mInnerWrapper);
				queue.setFaildToShowCollector(mFailedToShowComponents);
				queue.setComponentChangeListener(createQueueListener());
				queue.setExplicitParams(getClientTargetParams());
				queue.setCustomNetworkParams(mCustomNetworkParams);
				queue.execute();
			} else {
				if(fullCycle) {
					mLastResponse = null;
					mFailedToShowComponents.clear();
					mInnerWrapper.failedToDisplayAds();
				}
			}
		} else {
			sLog.logInfo(this.mRentavikViewId, "No sense in parsing server response because old banner has been destroyed.");
		}
		mPrecacheRequest = false;
	}
	
	/**
	 * When response from Rentavik EndPoint could not be handled new request is made
	 * with already saved data.
	 * @param prefetchedRequest {@code true} if the request is a precache one.
	 */
	void restartRequest(boolean prefetchedRequest) {
		mPrecacheRequest = prefetchedRequest;
		sLog.logInfo(mRentavikViewId, 
				"Restarting request to server with previous data, because of previous response could not be handled."); 
		startRequest();
	}

	/**
	 * Use this to stop Rentavik view after closing or hiding the activity. That method will 
	 * abort current request and queue and stop autorefresh.
	 * </br>
	 * <b>NOTE</b> In order to restore all after hiding the activity use {@link #onShowActivity()}
	 */
	public void onHideActivity(){
		if (!mIsDestroyed) {
			if (!mIsHidden) {
				// Set first so that a second hide call is ignored until onShowActivity clears it.
				mIsHidden = true;
				saveState();
				sLog.logDebug(mRentavikViewId, "Hiding {0} banner... Stopping autorefresh thread...", mRentavikViewId);
				abortCurrentRequest();
				abortCurrentQueue();
				// Aborts every request tagged with this view's id, including ones outside
				// mCurrentRequest.
				AbortableAsyncTask.abortAllRequests(this.mRentavikViewId);
				mMainHandler.removeCallbacks(mRefresher);
				mDebugBridge.onHideActivity();
				if(mDisplayedComponent != null) {
					mDisplayedComponent.pause();
				}
			} else {
				sLog.logWarning(this.mRentavikViewId, "skipping onHideActivity on hidden RentavikView banner.");
			}
		} else {
			sLog.logWarning(this.mRentavikViewId, "Can not execute onHideActivity on destroyed or hidden RentavikView banner.");
		}
	}
	
	/**
	 * Use this to start showing Rentavik after it was hidden by {@link #onHideActivity()}.
	 * Must be used in conjunction with {@link #onHideActivity()}.
	 */
	public void onShowActivity(){
		if (!mIsDestroyed) {
			// mFirstStart lets the very first call restore state even though the view was never
			// hidden.
			if (mIsHidden || mFirstStart) {
				mIsHidden = false;
				sLog.logDebug(mRentavikViewId, "{0} coming foreground...", mRentavikViewId);
				restoreState();
				// special book-keeping part for coming from paused state
				setPaused(mIsPaused);
				// An interstitial still marked as shown when returning is taken as dismissed, and
				// the listener is told so.
				if(mIsInterstitialPresents) {
					mInnerWrapper.adNetworkDismissFullScreen(mInterstitialNetworkName);
				}
				if(mDisplayedComponent != null) {
					mDisplayedComponent.resume();	// non-null check is for first start
				}
				mDebugBridge.onShowActivity();
				sOverrideLogging = mDebugBridge.isLoggingOverridden(); 
			} else {
				sLog.logWarning(this.mRentavikViewId, "skipping onShowActivity on shown RentavikView banner.");
			}
		} else {
			sLog.logWarning(this.mRentavikViewId, "Can not execute onShowActivity on destroyed RentavikView banner.");
		}
	}
	
	/**
	 * Destroys this Rentavik View instance. After calling {@code destroy()} the associated Rentavik
	 * view instance is unusable. When the last banner is destroyed shared resources are released as well.
	 * <p>
	 * <b>IMPORTANT</b>: there is no automatic mechanism in Rentavik SDK that will call that method.
	 * </p>
	 * @see #onHideActivity()
	 */
	public void destroy() {
		// Holding mLock keeps startDelayedRequest from posting to the handler while it is being
		// torn down and nulled.
		synchronized (mLock) {
			removeAllViews();
			if(!mIsDestroyed) {
				sLog.logInfo(mRentavikViewId, "Destroying rentavik banner with {0} id...", mRentavikViewId);
				mIsDestroyed = true;
				AdaptorCache.get(mRentavikViewId).clearCache();
				if(mDisplayedComponent != null) {
					mDisplayedComponent.destroy();
				}
				if(mDisplayedInterstitialComponent != null) {
					mDisplayedInterstitialComponent.destroy();
				}
				AbortableAsyncTask.abortAllRequests(mRentavikViewId);
				RequestManager.removeFromNetworkStateWatcher(this);
				// The count still includes this view (it is decreased further below), so 1 means
				// this is the last live banner, and the shared managers and the global request
				// groups are shut down only then.
				if(getBannerCount() == 1){
					RequestManager.shutdown(getContext());
					UiExceptionHandlerManager.cleanUp();
					SdCardWatchingService.stopWatching();
					AbortableAsyncTask.abortAllRequests("IP list request");
					AbortableAsyncTask.abortAllRequests(DownloadTrackingManager.TAG);
				}				
				mState.clearState();
				mState = null;
				abortCurrentRequest();
				abortCurrentQueue();
				mMainHandler.removeCallbacks(mRefresher);
				// After this, any path that reaches scheduleRefresh or setPaused without checking
				// mIsDestroyed would throw; callers guard on mIsDestroyed or on a null handler.
				mMainHandler = null;
				mActiveComponent = null;
				mDebugBridge.destroy();
				decreaseBannerCount();
				sLog.logInfo(mRentavikViewId, "Destroyed rentavik banner with {0} id...", mRentavikViewId);
			} else {
				sLog.logWarning(mRentavikViewId, "Can not destroy banner view {0} because it has been already destroyed.", mRentavikViewId);
			}
		}
	}
	
   /**
	* Returns Rentavik SDK version.
	* @return the string containing version.
	*/
	public static String  getSDKVersion(){
		return Constants.SDK_VERSION;
	}
	
	/**
	 * Set publisher id. No default value is used. Developers must set that directly through the code.
	 * <br><br>
	 * <b>NOTE</b> : If set publisher id is not a valid one there will be no requests to Rentavik server.
	 * @param publisherId The publisher id allocated under the account by Rentavik.
	 * @see #getPublisherId()
	 * @see #setZoneId(String)
	 * @see #getZoneId()
	 */
	public void setPublisherId(String publisherId){
		if (publisherId == null) {
			sLog.logError(mRentavikViewId, "Can not set null publisher id!");
		} else {
			mDebugBridge.setPubId(publisherId);
			mRequestData.setPublisher(publisherId);
		}
	}
	
	/**
	 * Allows to get saved publisher id.
	 * @return saved publisher id or <code>null</code> if the view has been destroyed.
	 * @see #setPublisherId(String)
	 * @see #setZoneId(String)
	 * @see #getZoneId()
	 */
	public String getPublisherId() {
		if(mIsDestroyed ) {
			sLog.logWarning(mRentavikViewId, "Can not get publisher id from destroyed RentavikView instance!");
			return null;
		}
		// Returns the persisted id, which can differ from the value just passed to setPublisherId
		// until the state is saved.
		return mState.getPublisherId();
	}
	
	/**
	 * Set zone id. No default value is used. Developers must set that directly through the code.
	 * <br><br>
	 * <b>NOTE</b> : If set zone id is not a valid one there will be no requests to Rentavik server.
	 * @param zoneId The zone id allocated by Rentavik under the account.  
	 * @see #getZoneId()
	 */
	public void setZoneId(String zoneId){
		if (zoneId == null) {
			sLog.logError(mRentavikViewId, "Can not set null zone id!");
		} else {
			mDebugBridge.setZoneId(zoneId);
			mRequestData.setZone(zoneId);
		}
	}
	
	/**
	 * Allows to get saved zone id.
	 * @return saved zone id or <code>null</code> if the view has been destroyed.
	 * @see #setZoneId(String)
	 */
	public String getZoneId() {
		if(mIsDestroyed ) {
			sLog.logWarning(mRentavikViewId, "Can not get zone id from destroyed RentavikView instance!");
			return null;
		}
		// Returns the persisted id, which can differ from the value just passed to setZoneId until
		// the state is saved.
		return mState.getZoneId();
	}
	
	/**
	 * Checks request data validity. All validation errors are logged.
	 * @param bView The view instance whose request data must be validated.
	 * @return {@code true} only if publisher id and zone id are valid and the view id
	 * is set in multiple banner mode.
	 */
	private static boolean isValidConfiguration(RentavikView bView) {
		RequestData data = bView.mRequestData;
		String publisher = data.getPublisher();
		String zone = data.getZone();
		if (!Utils.isValidRequestParam(publisher)) {
			sLog.logError(bView.mRentavikViewId, "Can not make request to server! "
					+ "Publisher id ''{0}''is not a valid publisher id. Set another!",
					publisher);
			return false;
		}
		if (!Utils.isValidRequestParam(zone)) {
			sLog.logError(bView.mRentavikViewId, "Can not make request to server! "
					+ "Zone id ''{0}''is not a valid zone id. Set another!",
					zone);
			return false;
		}
		// Compares the reference, not the contents, so only the exact literal assigned in
		// initializeView counts as unset; an equal string built elsewhere passes as a custom id.
		// With more than one banner alive, a view still on that default id is refused.
		if (RentavikView.getBannerCount() > 1 && bView.mRentavikViewId == "RentavikViewSingleInstanceId") {
			sLog.logError(bView.mRentavikViewId, "Can not send request for ad! RentavikView is in the mutiple banner mode therefore "
					+ "before each request rentavikViewId must be set for each of existing BursltyView instances!");
			return false;
		}
		return true;
	}
	
	/**
	 * Checks time from the last request to rentavik server if sending new request is possible.
	 * Now the number of milliseconds should be greater than {@link #REQUEST_THROTTLE}.
	 * @return {@code False} if possible to proceed with request and vice versa {@code true}.  
	 */
	private boolean isTooEarly() {
		long currentTime = SystemClock.elapsedRealtime();
		// mLastSentTime starts at 0 and elapsedRealtime counts from boot, so the first request
		// passes unless the device booted less than 10 s ago.
		long diff = currentTime - mLastSentTime;
		// Remaining wait reported to the listener. For example, a request sent 3500 ms after the
		// last one gets 10000 - 3500 = 6500.
		final int interval = (int) (REQUEST_THROTTLE - diff) ;
		if (diff < REQUEST_THROTTLE) {
			sLog.logInfo(mRentavikViewId, "Can not send request because its too early. "
					+ "Wait for {0} milliseconds before sending again...", interval);
			mInnerWrapper.requestThrottled(interval);
			return true;
		} else {
			sLog.logInfo(mRentavikViewId, "Sending new request to {0} with publisher id :''{1}'' "
					+ "and zone id : ''{2}''...", 
					UriConstants.getInstance().getPrimaryHost(), mRequestData.getPublisher(), mRequestData.getZone());
			return false;
		}
	}
	
	/**
	 * Sets publisher targeting parameters that will be sent with requests to Rentavik server.
	 * @param pubTargeting The user targeting parameters string.
	 */
	public void setPubTargetingParams(String pubTargeting){
		if (pubTargeting == null) {
			sLog.logError(this.mRentavikViewId, "Can not set null as custom targeting parameters!");
		} else {
			mRequestData.setPubTargeting(pubTargeting);
		}
	}
	
	/**
	 * Sets client targeting parameters that the network adaptors of the next requests apply.
	 * @param clientTargetParams The client targeting parameters, by the keys the networks take.
	 */
	public void setClientTargetParams(Map<String, String> clientTargetParams) {
		if (clientTargetParams == null) {
			sLog.logError(this.mRentavikViewId, "Can not set null as client targeting parameters!");
		} else {
			mClientTargetParams.clear();
			mClientTargetParams.putAll(clientTargetParams);
		}
	}
	
	/**
	 * Sets callback that should be fired between various moments of receiving an ad and anything else
	 * associated with it in the queue of adaptor components. {@code null} is ignored.
	 * @see IRentavikAdListener
	 * @param listener The listener for developers to receive some events.
	 */
	public void  setRentavikAdListener(IRentavikAdListener listener) {
		if (listener != null) {
			mClientListener = listener;
		}
	}
	
	/**
	 * If presented provides access to the user set listener.
	 * @return Client's set listener object.
	 * @see IRentavikAdListener
	 * @see #setRentavikAdListener(IRentavikAdListener)
	 */
	public IRentavikAdListener getRentavikAdListener(){
		return mClientListener;
	}
	
	/**
	 * Allows to get adaptor controller that is displayed right now.
	 * @return The reference on displayed adaptor controller.
	 */
	public IAdaptorController getDisplayedAdaptorController() {
		return mDisplayedComponent;
	}
	
	/**
	 * Sets adaptor controller that is displayed right now.
	 * @param adaptorController The reference on currently displayed adaptor on the screen.
	 */
	public void setDisplayedAdaptorController(IAdaptorController adaptorController) {
		mDisplayedComponent = adaptorController;
	}

	/**
	 * Sets adaptor controller whose banner is displayed right now.
	 * @param adaptorController The reference on currently displayed banner controller.
	 */
	public void setDisplayedBannerController(IAdaptorController adaptorController) {
		setDisplayedAdaptorController(adaptorController);
	}

	/**
	 * Sets adaptor controller whose interstitial is displayed right now.
	 * @param adaptorController The reference on currently displayed interstitial controller.
	 */
	public void setDisplayedInterstitialController(IAdaptorController adaptorController) {
		mDisplayedInterstitialComponent = adaptorController;
	}

	/**
	 * Stores the last error occurred while showing ads.
	 * @param lastError the error.
	 */
	public void setLastError(LastRentavikError lastError) {
		mErrorAndState.setLastError(lastError);
	}

	/**
	 * Sets adaptor controller that is currently active in the queue.
	 * @param controller the active controller.
	 */
	void setActiveController(IAdaptorController controller) {
		mActiveComponent = controller;
	}

	/**
	 * Sets session length defined by the server side, in milliseconds.
	 * @param interval the interval in milliseconds.
	 */
	void setServerSideRefreshInterval(int interval) {
		mServerSideRefreshInterval = interval;
	}

	/**
	 * @return {@code true} if {@link #destroy()} has been called.
	 */
	public boolean isDestroyed() {
		return mIsDestroyed;
	}

	boolean isPrecacheRequest() {
		return mPrecacheRequest;
	}

	void setPrecacheRequest(boolean precacheRequest) {
		mPrecacheRequest = precacheRequest;
	}

	/**
	 * @return a copy of the request data of this view.
	 */
	RequestData getRequestData() {
		return mRequestData.clone();
	}

	/**
	 * @return a copy of the client targeting parameters.
	 */
	Map<String, String> getClientTargetParams() {
		return new HashMap<String, String>(mClientTargetParams);
	}

	/**
	 * Allows to load the last saved server response on the first request and to save successful responses.
	 * @param useCachedResponse {@code true} to use the cached response.
	 */
	public void setUseCachedResponse(boolean useCachedResponse) {
		mRequestManager.getResponseSaver().setAllowedToLoad(useCachedResponse);
		mRequestManager.getResponseSaver().setAllowedToSave(useCachedResponse);
	}

	/**
	 * Sets the maximum size of the ad sent with requests to Rentavik server.
	 * @param width the width.
	 * @param height the height.
	 */
	public void setMaxAdSize(int width, int height) {
		mRequestData.getData().setAdSize(width + "x" + height);
	}
	
	/**
	 * Answers the question whether the current view is turned on or paused. In case of <code>true</code>
	 * it is definitely paused. Otherwise works as usual.
	 * 
	 * @return <code>True</code> if current Rentavik view is paused.
	 */
	public boolean isPaused() {
		return mIsPaused;
	}
	
	/**
	 * Pauses or resumes the view. When paused, current request is aborted and autorefresh stopped.
	 * When resumed, delayed request is scheduled.
	 * @param isPaused {@code true} to pause the view.
	 */
	public void setPaused(boolean isPaused) {
		if(!mIsDestroyed) {
			mIsPaused = isPaused;
			mState.setPaused(isPaused);
			if (isPaused) {
				sLog.logDebug(mRentavikViewId, "Rentavik view {0} has been paused.", mRentavikViewId);
				abortCurrentRequest();
				mMainHandler.removeCallbacks(mRefresher);
			} else {
				sLog.logDebug(mRentavikViewId, "Rentavik view {0} has been resumed.", mRentavikViewId);
				startDelayedRequest();
			}
		} else {
			sLog.logWarning(mRentavikViewId, "Can not pause/unpause destroyed RentavikView instance!");
		}
	}
	
	/**
	 * Checks whether autorefresh is enabled or not.
	 * @return {@code True} if that is enabled.
	 */
	public boolean isAutorefreshMode() {
		return mRefreshInterval != 0; 
	}
	
	/**
	 * Preinitializes an ad network adaptor with initialization parameters before actual using it.
	 * @param sdkClassFullName The full class name of the adaptor to preinitialize.
	 * @param initializationParameters Initialization parameters, may be {@code null}.
	 */
	public static synchronized void preinitializeNetwork(String sdkClassFullName, Map<String, ?> initializationParameters) {
		PreinitializeManager.preinitializeAdaptor(sdkClassFullName, initializationParameters);
	}
	
	/**
	 * Sets custom request parameters sent to Rentavik Server.
	 * @param CR Custom request parameters.
	 */
	public void setCrParms(String CR) {
		if (CR == null) {
			sLog.logError(mRentavikViewId, "Can not set null as crParms!");
		} else {
			mRequestData.setCrParms(CR);
		}
	}
	
	/**
	 * Schedules a request after the refresh interval. Server side interval is used if set,
	 * otherwise the client one. Nothing is scheduled if the interval is 0 or the view is paused,
	 * hidden or destroyed.
	 * <p>
	 * There is no possibility of immediately starting request using this method. Use {@link #sendRequestForAd()} for that.
	 * </p>
	 */
	public void startDelayedRequest() {
		synchronized (mLock) {
			// mMainHandler is nulled by destroy, so this check keeps a late call after destroy
			// from dereferencing it. The check runs under mLock, which destroy also holds.
			if (!mIsPaused && !mIsHidden && mMainHandler != null) {
				if (!mIsDestroyed) {
					// A positive server side interval overrides the client one. It is consumed
					// once: after scheduling it is reset to 0, so the next cycle falls back to the
					// client interval unless the server sends a new one.
					int timeInterval = mServerSideRefreshInterval > 0 ? mServerSideRefreshInterval : mRefreshInterval;
					// Copied into the refresher before the reset below, so saveState can still
					// persist the server interval after mServerSideRefreshInterval is cleared.
					mRefresher.setServerSideSessionLength(mServerSideRefreshInterval);
					if(timeInterval > 0) {
						scheduleRefresh(timeInterval);
						resetServerSideInterval();
					}
				} else {
					sLog.logInfo(mRentavikViewId, "Old burslty view has been destroyed. Skip delayed request for it.");
				}
			} else if(mRefreshInterval > 0) {
				sLog.logInfo(mRentavikViewId, "Can not continue. Rentavik is paused or hidden.");
			}
		}
	}
	
	/**
	 * Resets server side session length to zero.
	 */
	void resetServerSideInterval() {
		mServerSideRefreshInterval = 0;
	}
	
	/**
	 * Schedules {@link Autorefresh#run()} on the main thread after specified milliseconds.
	 * @param autorefreshInterval Represent exactly time in milliseconds before
	 * the next request to Rentavik server.
	 */
	void scheduleRefresh(int autorefreshInterval) {
		sLog.logInfo(mRentavikViewId, "Scheduling refresh... Rerequest in {0} millis.", autorefreshInterval);
		// Only one autorefresh is pending at a time; rescheduling replaces the earlier one.
		mMainHandler.removeCallbacks(mRefresher);
		mMainHandler.postDelayed(mRefresher, autorefreshInterval);
	}

	/**
	 * Wrapper class for the outer listener. Is intended for intercepting messages that
	 * are received from network components inside children of Rentavik view
	 * and tracking interstitial presentation.
	 */
	private class BursltyListenerWrapper implements IInternalRentavikAdListener {
		
		/**
		 * See {@link IRentavikAdListener#failedToLoad(String)}
		 */
		@Override
		public void failedToLoad(final String message) {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "failedToLoad({0})", message);
			finishRequestToServer();
			if(mClientListener != null) {
				// Client callbacks are isolated, so an exception from client code is logged and
				// never breaks SDK state.
				try {
					mClientListener.failedToLoad(message);
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}
		
		/**
		 * See {@link IRentavikAdListener#didLoad(String, boolean)}
		 */
		@Override
		public void didLoad(final String message, boolean isInterstitial) {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "didLoad({0},{1})", message, isInterstitial);
			finishRequestToServer();
			// Failed-to-show ids are reported only until some ad loads.
			mFailedToShowComponents.clear();
			// A successful load arms the next autorefresh; failedToDisplayAds does the same, so
			// refresh keeps going after a failure too.
			startDelayedRequest();
			if(mClientListener != null) {
				try {
					mClientListener.didLoad(message, isInterstitial);
				} catch (Throwable exc) {
					log(exc);
				}
			}
			if(isInterstitial) {
				adNetworkPresentFullScreen(message);
			}
		}

		
		/**
		 * See {@link IRentavikAdListener#adNetworkWasClicked(String)}
		 */
		@Override
		public void adNetworkWasClicked(final String nameOfNetwork) {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "adNetworkWasClicked({0})", nameOfNetwork);
			if(mClientListener != null) {
				try {
					mClientListener.adNetworkWasClicked(nameOfNetwork);
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}
		
		
		/** 
		 * See {@link IRentavikAdListener#attemptingToLoad(String)}
		 */
		@Override
		public void attemptingToLoad(final String networkName) {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "attemptingToLoad({0})", networkName);
			// Unhandled UI exceptions are tied to the component that is loading;
			// finishRequestToServer removes these handlers again.
			UiExceptionHandlerManager.registerHandler(new UnhandledExceptionDumpWrapper(mActiveComponent));
			if (mClientListener != null) {
				try {
					mClientListener.attemptingToLoad(networkName);
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}
		
		/**
		 * See {@link IRentavikAdListener#requestThrottled(int)}
		 */
		@Override
		public void requestThrottled(int timeInMsec) {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "requestThrottled({0})", timeInMsec);
			if(mClientListener != null) {
				try {
					mClientListener.requestThrottled(timeInMsec);
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}
		
		/**
		 * See {@link IRentavikAdListener#failedToDisplayAds()}
		 */
		@Override
		public void failedToDisplayAds() {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "failedToDisplayAds()");
			finishRequestToServer();
			startDelayedRequest();
			if(mClientListener != null) {
				try {
					mClientListener.failedToDisplayAds();
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}
		
		/**
		 * See {@link IRentavikAdListener#didPrecacheAd(String)}
		 */
		@Override
		public void didPrecacheAd(String network) {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "didPrecacheAd({0})", network);
			finishRequestToServer();
			// Lets the next sendRequestForAd show the precached ad instead of asking the server.
			mPrecacheRequestSuccessfullyFinished = true;
			if (mClientListener != null) {
				try {
					mClientListener.didPrecacheAd(network);
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}

		/**
		 * See {@link IRentavikAdListener#finishRequestToServer()}
		 */
		@Override
		public void finishRequestToServer() {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "finishRequestToServer()");
			/*
			 * cleanUp catch handlers
			 */
			UiExceptionHandlerManager.cleanUp();
			if (mClientListener != null) {
				try {
					mClientListener.finishRequestToServer();
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}

		@Override
		public void startRequestToServer() {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "startRequestToServer()");
			if(mClientListener != null) {
				try {
					mClientListener.startRequestToServer();
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}

		@Override
		public void adNetworkDismissFullScreen(String network) {
			mIsInterstitialPresents = false;
			mInterstitialNetworkName = "";
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "adNetworkDismissFullScreen({0})", network);
			if(mClientListener != null) {
				try {
					mClientListener.adNetworkDismissFullScreen(network);
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}

		@Override
		public void adNetworkPresentFullScreen(String network) {
			mInterstitialNetworkName = network;
			mIsInterstitialPresents = true;
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "adNetworkPresentFullScreen({0})", network);
			if(mClientListener != null) {
				try {
					mClientListener.adNetworkPresentFullScreen(network);
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}
		
		@Override
		public void onShowFullscreen(IRentavikAdaptorListener.FullscreenInfo fullscreenInfo) {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "onShowFullscreen({0})", fullscreenInfo);
			if (!mIsInterstitialPresents) {
				adNetworkPresentFullScreen(fullscreenInfo.getNetworkName());
			}
		}

		@Override
		public void onHideFullscreen(IRentavikAdaptorListener.FullscreenInfo fullscreenInfo) {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "onHideFullscreen({0})", fullscreenInfo);
			adNetworkDismissFullScreen(fullscreenInfo.getNetworkName());
		}

		@Override
		public void viewDidChangeSize(AdSize oldSize, AdSize newSize) {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "viewDidChangeSize({0},{1})", oldSize, newSize);
			if(mClientListener != null) {
				try {
					mClientListener.viewDidChangeSize(oldSize, newSize);
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}

		@Override
		public void onHide() {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "onHide()");
			if(mClientListener != null) {
				try {
					mClientListener.onHide();
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}

		@Override
		public void onShow() {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "onShow()");
			if(mClientListener != null) {
				try {
					mClientListener.onShow();
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}

		@Override
		public void onExpand(boolean videoComplete) {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "onExpand({0})", videoComplete);
			if(mClientListener != null) {
				try {
					mClientListener.onExpand(videoComplete);
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}

		@Override
		public void onCollapse() {
			sLog.logDebug(mRentavikViewId + " INNER LISTENER", "onCollapse()");
			if(mClientListener != null) {
				try {
					mClientListener.onCollapse();
				} catch (Throwable exc) {
					log(exc);
				}
			}
		}

		/**
		 * Properly handles exceptions that can result during user code callback execution.
		 * @param exc The exception that occurred.
		 */
		private void log(Throwable exc) {
			sLog.logError(mRentavikViewId, "Client`s IRentavikAdListener has thrown an uncaught exception! Exception is: ");
			sLog.logThrowable(mRentavikViewId, exc);
		}

	}
	
	/**
	 * Returns id of current Rentavik view instance.
	 * <p>
	 * <b>NOTE : </b>If Rentavik view id was not set by {@link #setRentavikViewId(String)} then
	 * default value will be returned :  <code>RentavikViewSingleInstanceId</code>.
	 * </p>
	 * @return id of current Rentavik view instance.
	 */
	public String getRentavikViewId() {
		return mRentavikViewId;
	}
	
	/**
	 * Sets view id of the current Rentavik banner view. The id can be set only once for each
	 * Rentavik view, further calls are skipped.
	 * <br>
	 * <b>NOTE :</b> Setting the id is required when two or more RentavikViews exist simultaneously.
	 * @param rentavikViewID The view id of created Rentavik view.
	 */
	public void setRentavikViewId(String rentavikViewID) {
		if (rentavikViewID == null) {
			sLog.logError("RentavikSDK", "Can not set null rentavik view id!");
		} else {
			mDebugBridge.setViewId(rentavikViewID);
			// Reference comparison with the literal set in initializeView: the id can be replaced
			// only while it is still that default, so the first successful call wins and later
			// calls are skipped. The state object is re-created under the new id, and state saved
			// under the default id stays with it.
			if(mRentavikViewId == "RentavikViewSingleInstanceId") {
				mRentavikViewId = rentavikViewID;
				mState = StateFactory.getStateObject(1,
						rentavikViewID, mContext);
				if (mRequestManager != null) {
					final RequestManager old = mRequestManager;
					mRequestManager = new RequestManager(mContext, rentavikViewID);
					mRequestManager.getResponseSaver().setAllowedToLoad(old.getResponseSaver().isAllowedToLoad());
					mRequestManager.getResponseSaver().setAllowedToSave(old.getResponseSaver().isAllowedToSave());
				}
			} else {
				sLog.logWarning(mRentavikViewId, "Rentavik view id should be set only once per instance. Skipped.");
			}
		}
	}
	
	@Override
	public String toString() {
		return getRentavikViewId();
	}
	
	/**
	 * Sets the level of log messages filter. If logging has been overridden by the debug bridge
	 * debug level is used instead.
	 * @see LoggerExt#setLogLevel(int)
	 * @param logLevel The level to set
	 */
	public static void setLogLevel(int logLevel) {
		if(sOverrideLogging) {
			// When the debug bridge overrides logging, the requested level is ignored and level 3
			// is forced.
			logLevel = 3;
			sLog.logDebug("RentavikView", "Could not change log level, it has been overriden to DEBUG_LEVEL");
		}
		sLog.setLogLevel(logLevel);
	}
	
}
