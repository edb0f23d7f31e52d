/*
 * Runs one ad network adaptor through loading, showing, tracking and failure reporting for a
 * single ad view. start() takes the next queued ad, installs an AdaptorListener whose watchdog
 * reports failure if the adaptor never answers, and parses that ad's network parameters on
 * ParseParamsAsyncTask. That task starts the adaptor transaction and asks the adaptor for a new or
 * precached ad. The adaptor's callbacks then either store a precached state or persist the state,
 * save cookies, send show tracking and place the view; a failure records the ad and hands the
 * failure list to the lifecycle listener. setRentavikViewId must run before start(), because it
 * sets mTag and mDebugger, which both the success and failure paths use.
 */
package com.rentavik.lib.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.HierarchyAwareLayout;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickRequest;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.network.beans.TrackRequest;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.network.request.SafeAsyncTask;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

/**
 * Class represents model - logic for single adaptor
 */
class AdaptorController implements IAdaptorController {
	/**
	 * Shared generator for the random ids given to ad views just before they are attached in
	 * addComponentToParent.
	 */
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();
	/**
	 * Assigned only in setRentavikViewId; notifyFailed, notifySuccessfullyShowed and the parse
	 * task all call logAll on it.
	 */
	Utils.DebugWrapper mDebugger;
	final static LoggerExt LOG = LoggerExt.getInstance();

	/**
	 * Class provides necessary callbacks for show tracking request
	 */
	private static class ShowComponentRequestCallback extends
			DefaultRequestCallback<String> {
		/**
		 * Held weakly so a pending tracking response does not keep a discarded controller alive;
		 * if the controller has been collected, onSuccessUi does nothing.
		 */
		private final WeakReference<AdaptorController> mComponent;
		private final String mLogTag;

		private ShowComponentRequestCallback(AdaptorController debugable,
				String logTag) {
			super();
			this.mLogTag = logTag;
			mComponent = new WeakReference<AdaptorController>(debugable);
		}

		@Override
		public void onFailUi(String trackResult) {

			LOG.logError(mLogTag,
					"Error tracking show. Track result is null");
		}

		@Override
		public void onSuccessUi(String trackResult) {
			final AdaptorController comp = mComponent.get();
			if (comp != null) {
				// Boolean.parseBoolean gives true only for "true" in any letter case, so a server
				// answer such as "1" is logged as not tracked.
				if (Boolean.parseBoolean(trackResult)) {
					LOG
							.logInfo(
									mLogTag,
									"Showing advertise successfully tracked on server. Track result: {0}",
									trackResult);
				} else {
					LOG
							.logInfo(
									mLogTag,
									"Showing advertise wasn't tracked on server. Track result: {0}",
									trackResult);
				}
				// Runs whether or not the show was tracked: once a show response arrives, the
				// remaining queued ads are dropped, so a later start() polls null and loads
				// nothing.
				comp.mAdverts.clear();
			}
		}
	}

	/**
	 * Class provides necessary callbacks for click tracking request
	 */
	private static class ClickComponentRequestCallback extends
			DefaultRequestCallback<TrackClickResult> {
		private final WeakReference<AdaptorController> mComponent;
		private final String mLogTag;

		private ClickComponentRequestCallback(AdaptorController debugable,
				String logTag) {
			super();
			this.mLogTag = logTag;
			mComponent = new WeakReference<AdaptorController>(debugable);
		}

		@Override
		public void onFailUi(TrackClickResult object) {
			LOG.logInfo(mLogTag, "Click track response is not valid.");
		}

		@Override
		public void onSuccessUi(TrackClickResult object) {
			AdaptorController comp = mComponent.get();
			if (comp != null) {
				// Cookies from the click response are stored before the subclass hook
				// defaultPostClickCallback runs.
				CookieManager.saveCookies(object.cookie);
				comp.defaultPostClickCallback(object);
				LOG.logInfo(mLogTag, "Click tracked.");
			}
		}

		@Override
		public void preExecute() {
			LOG.logInfo(mLogTag, "Tracking advertise click...");
		}
	}

	private ResponseBean mFullResponse;
	/**
	 * The ad taken from the head of mAdverts by start(); the parse task, the failure collector and
	 * the interstitial checks all read it.
	 */
	private ResponseBean.ResponseData mCurrentAdData;
	private RequestData mRequestData;

	private IViewAnimator mAnimation;
	/**
	 * Snapshot of response, ad data and request taken on success or precache; show tracking, click
	 * tracking and saveCookies read this snapshot, not the live fields.
	 */
	private ComponentState mPersistedState;
	private IAdaptorController.IComponentQueueLifecycleListener mLifeCycleListener;
	/**
	 * Collects one record per failed ad until notifyFailed or notifySuccessfullyShowed passes a
	 * copy to the lifecycle listener and clears it.
	 */
	private List<FailedToShow> mFailedToShow;
	final IRentavikAdaptor mAdaptor;
	String mTag;

	/**
	 * Set from the adaptor's own didLoad or failedToLoad report; true means the adaptor handles
	 * the ad itself, so handleAsBanner is false and showComponent shows nothing.
	 */
	boolean mIsInterstitial;
	boolean mIsShowPrecached;
	ViewGroup mParent;
	/**
	 * When true, a successful load is only precached: no show tracking, no view placement and no
	 * lifecycle success callback.
	 */
	boolean mIsPrefetchRequest;
	private final LinkedList<ResponseBean.ResponseData> mAdverts = new LinkedList<ResponseBean.ResponseData>();
	private final TrackClickRequest mTrackClickRequest;

	private final Context mContext;
	private final TrackRequest mTrackShowRequest;

	private IRentavikAdListener mRentavikListener;

	String mNetworkName;

	/**
	 * Parameters from the last beginTransaction, kept so handleErrorFlow can print them.
	 */
	ResponseObject mParams;

	private final ViewHolder mViewHolder;

	private final Activity mActivity;

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException here. The
	 * tracking request objects built below are reused for every show and click; later calls
	 * overwrite only the per-event fields.
	 */
	AdaptorController(final Context context, final IRentavikAdaptor adaptor) {
		mAdaptor = adaptor;
		mContext = context;
		mActivity = (Activity) context;

		mViewHolder = new ViewHolder();

		mRequestData = new RequestData();
		RequestData.Request data = mRequestData.getData();
		data.setUserAgentInfo(Utils.getUserAgent(context));
		data.setBundleId(context.getPackageName());
		data.setDeviceId(Utils.getDeviceId(context));
		data.setAndroidId(Utils.encryptedAndroidId(context));

		mTrackShowRequest = new TrackRequest();
		mTrackShowRequest.getData().setUserAgentInfo(
				Utils.getUserAgent(context));
		mTrackClickRequest = new TrackClickRequest();
		mTrackClickRequest.getData().setEncDevId(
				Utils.encrypedDevicetId(context));
		mFailedToShow = new ArrayList<FailedToShow>();
		mNetworkName = adaptor.getNetworkName();
	}

	@Override
	public void click() {
		// Animation and listener notification come first, then the click is tracked from the
		// persisted state.
		if (mAnimation != null) {
			mAnimation.startAnimation();
		}
		if (mRentavikListener != null) {
			mRentavikListener.adNetworkWasClicked(mNetworkName);
		}
		sendTrackClickRequest();
	}

	void addComponentToFailedCollector() {
		// try to add every component which has been tried to show
		if (mCurrentAdData != null) {
			// Records publisher, zone and crid of the ad that was tried; when start() found no ad,
			// nothing is recorded.
			mFailedToShow.add(new FailedToShow(mRequestData.getPublisher(),
					mRequestData.getZone(), mCurrentAdData.getCrid()));
		}
	}

	void notifyFailed() {
		// Order: dump debug log, tell the ad listener, end the adaptor transaction, then pass a
		// copy of the failures so clearing the collector does not empty the listener's list.
		mDebugger.logAll();
		if (mRentavikListener != null) {
			mRentavikListener.failedToLoad(mNetworkName);
		}
		mAdaptor.endTransaction(IRentavikAdaptor.TransactionCode.CODE_FAILED);
		if (mLifeCycleListener != null) {
			mLifeCycleListener.failedToShow(new ArrayList<FailedToShow>(
					mFailedToShow));
			mFailedToShow.clear();
		} else {
			LOG
					.logError(mTag,
							"Can not mark component as a failed! Set lifecycle listener before!");
		}

	}

	/**
	 * Only banner loads that are not forced to interstitial make this controller the displayed one
	 * on the parent view.
	 */
	private boolean isSwapControllers() {
		// when we load not interstitial and handle ad as banner just swap
		// controllers
		return !isInterstitial();
	}

	/**
	 * Truth table: mIsInterstitial true gives true; false with ad data isInterstital == 1 gives
	 * true; false otherwise gives false. Because of short-circuiting, forceInterstitial, which
	 * needs mCurrentAdData non-null, runs only when handleAsBanner is true.
	 */
	private boolean isInterstitial() {
		return handleAsBanner() && forceInterstitial() || !handleAsBanner();
	}

	private boolean handleAsBanner() {
		return !mIsInterstitial;
	}

	private boolean forceInterstitial() {
		// A missing value means not forced; only exactly 1 forces the interstitial starter.
		Integer isInterstital = mCurrentAdData.getIsInterstital();
		return isInterstital != null && isInterstital.intValue() == 1;
	}

	private void notifySuccessfullyShowed() {
		// Assumes the parent is a RentavikView. Any other ViewGroup throws ClassCastException here.
		final RentavikView bv = (RentavikView) mParent;
		final IAdaptorController displayedComponent = bv
				.getDisplayedAdaptorController();

		// When another controller is displayed, it is hidden and replaced only if its network name
		// differs. With the same network, the existing registration stays, and this controller's
		// view is still shown below.
		if (isSwapControllers()) {
			if (displayedComponent != null) {
				// compare network names
				if (!this.getNetworkName().equals(
						displayedComponent.getNetworkName())) {
					displayedComponent.hideComponent();
					bv.setDisplayedAdaptorController(this);
				}
			} else {
				bv.setDisplayedAdaptorController(this);
			}
		}
		// showComponent itself returns early for prefetch loads and adaptor-reported
		// interstitials, so those still reach the listener and lifecycle callbacks without placing
		// a view.
		showComponent();
		mDebugger.logAll();
		if (mRentavikListener != null) {
			mRentavikListener.didLoad(mNetworkName, isInterstitial());
		}
		mAdaptor.endTransaction(IRentavikAdaptor.TransactionCode.CODE_SUCCESS);
		if (mLifeCycleListener != null) {
			mLifeCycleListener.successToshow(new ArrayList<FailedToShow>(
					mFailedToShow));
			mFailedToShow.clear();
		} else {
			LOG.logError(mTag,
					"Can not execute success callback! Set lifecycle listener before!");
		}

	}

	@Override
	public IRentavikAdaptor getAdaptor() {
		return mAdaptor;
	}

	/**
	 * Volatile so the flag set by destroy() is seen by the guards in ViewSwitcher, the parse task
	 * and addComponentToParent, whatever thread runs them.
	 */
	volatile boolean mDestroyed;

	@Override
	public void destroy() {
		mDestroyed = true;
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
	 * Posted to the UI thread to replace the parent's content with this controller's view.
	 */
	private static class ViewSwitcher implements Runnable {
		private final WeakReference<AdaptorController> mController;

		private ViewSwitcher(final AdaptorController controller) {
			this.mController = new WeakReference<AdaptorController>(controller);
		}

		@Override
		public void run() {
			AdaptorController controller = mController.get();
			if (controller == null || controller.mDestroyed) {
				// controller has been collected or destroyed
				return;
			}
			final ViewHolder viewHolder = controller.mViewHolder;
			final View precachedView = viewHolder.getPrecachedAdView();
			final View adView = viewHolder.getAdView();
			// A precached view takes precedence. For example, with old ad view V0 and precached
			// V1, V1 is attached and becomes the ad view.
			final View activeView = precachedView != null ? precachedView
					: adView;
			if (activeView != null) {
				controller.hideComponent();
				controller.addComponentToParent(activeView);
				viewHolder.setAdView(activeView);
			}
			// The precache slot is emptied even when no view existed, so a precached view is
			// placed at most once.
			viewHolder.setPrecachedAdView(null);
		}
	}

	@Override
	public void hideComponent() {
		// Removes every child of the parent, not only views this controller added.
		mParent.removeAllViews();
	}

	@Override
	public void showComponent() {
		if (mIsPrefetchRequest || !handleAsBanner()) {
			// prefetch request or not handled as banner. Do not show anything
			return;
		}
		if (!forceInterstitial()) {
			// Banner path: the view swap happens on the UI thread through ViewSwitcher. A forced
			// interstitial instead opens the current view in its own activity for the showtime
			// given by the ad data.
			mActivity.runOnUiThread(new ViewSwitcher(this));
		} else {
			new CustomInterstitialStarter(mContext, this.getView(),
					this.mNetworkName, this.mCurrentAdData
							.getInterstitialShowtime()).showActivity();
		}
	}

	View getView() {
		final ViewHolder vh = mViewHolder;
		final View precachedView = vh.getPrecachedAdView();
		// Same precedence as ViewSwitcher: the precached view if one exists, otherwise the regular
		// ad view.
		return precachedView != null ? precachedView : vh.getAdView();
	}

	void addComponentToParent(final View component) {
		// Also refuses after destroy(), so a ViewSwitcher that runs late attaches nothing.
		if (mParent == null || component == null || mDestroyed) {
			LOG
					.logError(mTag,
							"Parent or component view is NULL or has been destroyed! Can not add component  to parent.");
			return;
		}
		component.setId(Math.abs(SECURE_RANDOM.nextInt()));
		mParent.addView(component);
	}

	public void sendTrackShowRequest() {
		// Prefetch controllers never report a show; setPrefetchedRequest(false) must be called
		// before showPrecachedAd for the precached ad to be tracked.
		if (mIsPrefetchRequest) {
			// NO need to track show for in-active components
			return;
		}
		final ComponentState state = getPersistedState();
		if (state != null) {
			final ResponseBean.ResponseData currentAdData = state.getResponseData();
			final ResponseBean fullResponse = state.getFullResponse();
			final RequestData requestData = state.getRequestData();

			final TrackRequest.Request request = mTrackShowRequest.getData();
			// Publisher and zone come from the persisted request; the request is sent only when
			// the snapshot holds both ad data and full response.
			request.setPublisher(requestData.getPublisher());
			request.setZone(requestData.getZone());

			if (currentAdData != null && fullResponse != null) {
				request.setEncData(currentAdData.getiTrkData());
				request.setCookie(fullResponse.getCookie());
				executeTrackShowRequest(mTrackShowRequest);// send
																// show
				// event
				final String[] cbi = currentAdData.getValidCbiArray();
				// Pixel URLs are requested only after the main show request has been queued, and
				// only when the ad supplies at least one.
				if (cbi != null && cbi.length > 0) {
					// send additional request to validate pixels
					sendPixelsShowRequest(cbi);
				}

			} else {
				LOG.logError(mTag,
						"No current data! Can not track show request!");
			}
		}
	}

	@Override
	public void showPrecachedAd() {
		mIsShowPrecached = true;
		// Interstitials are shown by the adaptor itself. Other types reuse the non-prefetch
		// success steps of handleSuccessToLoad, based on the state saved at precache time.
		final IRentavikAdaptor.RentavikAdType adType = mAdaptor.getAdType();
		if (adType == IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE) {
			mAdaptor.showPrecachedInterstitialAd();
		} else {
			saveCookies();
			sendTrackShowRequest();
			notifySuccessfullyShowed();
		}
	}

	/**
	 * @param cbi pixel urls to request
	 */
	private void sendPixelsShowRequest(final String[] cbi) {
		for (String url : cbi) {
			// One track event per pixel URL, tagged with this view's id.
			RequestManager.makeTrackEventRequest(url, getViewId());
		}
	}

	private void saveCookies() {
		final ComponentState ps = getPersistedState();
		if (ps != null) {
			// Cookies come from the persisted ad data, so the cookies sent are those of the ad
			// that actually succeeded.
			final String[] cookie = ps.getResponseData().getCookie();
			CookieManager.saveCookies(cookie);
		}
	}

	@Override
	public void setBursltlyAdListener(final IRentavikAdListener listener) {
		// A null listener fails the assertion. The listener receives attemptingToLoad at
		// registration, before it is stored.
		Assert.assertNotNull("Rentavik listener can not be null", listener);
		listener.attemptingToLoad(mNetworkName);
		mRentavikListener = listener;
	}

	private void sendTrackClickRequest() {
		final ComponentState state = getPersistedState();
		if (state != null) {
			final ResponseBean.ResponseData currentAdData = state
					.getResponseData();
			final ResponseBean fullResponse = state.getFullResponse();
			if (currentAdData != null && fullResponse != null) {
				// A new UID and a fresh device id are set on every click, overwriting the shared
				// request object's previous values.
				final String id = Utils.generateUID();
				final TrackClickRequest.Request request = mTrackClickRequest
						.getData();
				request.setId(id);
				request.setEncData(currentAdData.getClkData());
				request.setCookie(fullResponse.getCookie());
				request.setDeviceID(Utils.getDeviceId(mContext));

				executeClickTask(mTrackClickRequest);// send
				// click

				sendExternalUrlsTrack(currentAdData);
			} else {
				LOG.logError(mTag,
						"No current data! Can not track click request!");
			}
		} else {
			LOG.logWarning(mTag, "Can not track click. No current data.");
		}
	}

	/**
	 * @param currentAdData ad data holding external click tracking urls
	 */
	private void sendExternalUrlsTrack(
			final ResponseBean.ResponseData currentAdData) {
		// Nothing is sent when the ad has no external click URLs, whether the array is null or
		// empty.
		final String[] externalTrackUrls = currentAdData.getCbca();
		if (externalTrackUrls != null && externalTrackUrls.length > 0) {
			for (String exUrl : externalTrackUrls) {
				RequestManager.makeTrackEventRequest(exUrl, getViewId());
			}
		}
	}

	private AbortableAsyncTask<TrackClickResult> executeClickTask(
			final TrackClickRequest trackClickRequest) {
		// The click result goes to ClickComponentRequestCallback, which saves its cookies and
		// calls defaultPostClickCallback.
		RequestManager.RequestDataObject<TrackClickResult> requestTO = new RequestManager.RequestDataObject<TrackClickResult>(
				Constants.SINGLE_TRACK_CLICK_URI, trackClickRequest,
				getViewId(), new ClickComponentRequestCallback(this, mTag),
				TrackClickResult.class);
		return RequestManager.makeAdRequest(requestTO, false);
	}

	@Override
	public String getViewId() {
		return mRentavikViewId;
	}

	@Override
	public void setXMLAttributes(final AttributeSet attrs) {
		/* empty default implementation */
	}

	/**
	 * Hook for subclasses, called after a click response has been received and its cookies saved.
	 */
	protected void defaultPostClickCallback(final TrackClickResult responseBean) {
		/* empty default implementation */
	}

	private AbortableAsyncTask<String> executeTrackShowRequest(
			TrackRequest tRequest) {
		// Show tracking uses RequestManager.makeTrackShowRequest, with
		// ShowComponentRequestCallback handling the answer.
		RequestManager.RequestDataObject<String> requestTO = new RequestManager.RequestDataObject<String>(
				Constants.SINGLE_TRACK_URI, tRequest, getViewId(),
				new ShowComponentRequestCallback(this, mTag), String.class);
		return RequestManager.makeTrackShowRequest(requestTO);
	}

	@Override
	public void setParent(final ViewGroup parent) {
		// Set parent only first time.
		if (mParent == null) {
			// The assertion is checked only on the first call; later calls are ignored, whatever
			// parent they pass.
			Assert.assertNotNull("Parent can not be null", parent);
			mParent = parent;
		}
	}

	@Override
	public void addAdvertise(final ResponseBean.ResponseData newAd) {
		// Ads are queued at the tail; each start() consumes one from the head.
		mAdverts.add(newAd);
	}

	@Override
	public void setFullResponse(final ResponseBean fullResponse) {
		mFullResponse = fullResponse;
	}

	@Override
	public void setRequestData(final RequestData requestData) {
		mRequestData = requestData;
	}

	@Override
	public ResponseBean.ResponseData getCurrentAdData() {
		return mCurrentAdData;
	}

	private String mRentavikViewId;

	@Override
	public String toString() {
		// Example: tag "v1 adaptor controller-> net" with queued crids 5 and 7 gives a newline,
		// then "v1 adaptor controller-> net, Advertise`s crids are: 5,7"; an empty queue ends with
		// "empty.".
		final StringBuilder sb = new StringBuilder("\n").append(mTag).append(
				", ").append("Advertise`s crids are: ");

		final int len;
		if ((len = mAdverts.size()) != 0) {
			for (int i = 0; i < len; i++) {
				sb.append(mAdverts.get(i).getCrid());
				if (i + 1 != len) {
					// delimiter
					sb.append(",");
				}
			}
		} else {
			sb.append("empty.");
		}
		return sb.toString();

	}

	@Override
	public void setLifeCycleListener(
			IAdaptorController.IComponentQueueLifecycleListener lcListener) {
		mLifeCycleListener = lcListener;
	}

	public List<FailedToShow> getFailedToShow() {
		return mFailedToShow;
	}

	public void setFailedToShow(List<FailedToShow> failedToShow) {
		// Replaces the collector object; the notify methods clear whichever list is current after
		// passing on their copy.
		mFailedToShow = failedToShow;
	}

	@Override
	public boolean isPrefetchRequest() {
		return mIsPrefetchRequest;
	}

	@Override
	public void setPrefetchedRequest(final boolean isPrefetchedRequest) {
		mIsPrefetchRequest = isPrefetchedRequest;
	}

	@Override
	public List<ResponseBean.ResponseData> getAdverts() {
		return mAdverts;
	}

	public IAdaptorController.IComponentQueueLifecycleListener getLifeCycleListener() {
		return mLifeCycleListener;
	}

	public ComponentState getPersistedState() {
		return mPersistedState;
	}

	public void setPersistedState(final ComponentState persistedState) {
		this.mPersistedState = persistedState;
	}

	public RequestData getRequestData() {
		return mRequestData;
	}

	void handleSuccessToLoad() {
		// Prefetch loads only store state. Other loads persist the state first, because
		// saveCookies and sendTrackShowRequest both read it.
		if (isPrefetchRequest()) {
			handleSuccessToPrecache();
		} else {
			// save current state.
			setPersistedState(new ComponentState(mFullResponse, mCurrentAdData,
					mRequestData));
			saveCookies();
			sendTrackShowRequest();
			notifySuccessfullyShowed();
		}
	}

	void handleSuccessToPrecache() {
		// save current state. Track show DOES NOT SEND!
		setPersistedState(new ComponentState(mFullResponse, mCurrentAdData,
				mRequestData));
		saveCookies();
		LOG
				.logInfo(mTag,
						"Component was created in prefetch mode. It will not be shown until request next ad.");
		// Unlike a normal load, neither endTransaction nor any lifecycle callback runs here.
		if (mRentavikListener != null) {
			mRentavikListener.didPrecacheAd(mNetworkName);
		}
	}

	void beginTransaction(final ResponseObject response) {
		// Stored before the adaptor transaction starts, so an exception thrown inside
		// startTransaction is logged with these parameters.
		mParams = response;
		mAdaptor.startTransaction(response);
	}

	/**
	 * Parses the current ad's third-party parameters off the UI thread, then continues the load on
	 * the UI thread.
	 */
	private static class ParseParamsAsyncTask extends
			SafeAsyncTask<ResponseObject> {

		private final WeakReference<AdaptorController> mController;

		private ParseParamsAsyncTask(final AdaptorController comp) {
			mController = new WeakReference<AdaptorController>(comp);
		}

		@Override
		protected ResponseObject doInBackground(Void... params) {
			final AdaptorController comp = mController.get();
			// A collected controller ends the task with a null result, which onPostExecute
			// ignores.
			if (comp == null) {
				return null;
			}
			super.doInBackground(params);
			// Reads mCurrentAdData, which start() assigned before launching this task.
			return Utils.fromJson(Utils.get3rdPartySdkParams(comp.mCurrentAdData.getParms()));
		}

		@Override
		protected void onPostExecute(final ResponseObject result) {
			final AdaptorController controller = mController.get();
			if (controller == null) {
				return;
			}

			if (controller.mDestroyed) {// view has been destroyed!
				LOG
						.logWarning(controller.mTag,
								"Old Rentavik View has been destroyed so safely skip rest of lifecycle.");
				return;
			}
			// A null result is left untouched and then rejected by isContinueProcessing.
			fillUpWithCurrentResponseData(result, controller);
			try {

				controller.beginTransaction(result);
				if (controller.isContinueProcessing(result)) {
					controller.mDebugger.logAll();
					handleServerResponse(controller);
				} else {
					LOG
							.logError(controller.mTag,
									"Parsed response is null or parameters for this network are incorrect.");
					// try to add every component which has been tried to show
					controller.addComponentToFailedCollector();
					controller.notifyFailed();
				}
			} catch (Throwable exc) {
				// Any Throwable from starting the transaction, from the adaptor's ad calls or from
				// checkHasNoParent becomes a normal failure through handleErrorFlow.
				handleErrorFlow(controller, exc);
			}
		}
	}

	protected static void fillUpWithCurrentResponseData(
			final ResponseObject result, final AdaptorController controller) {
		if (result != null) {
			// Adds the full response and the current ad data to the parsed parameters, so the
			// adaptor receives them in startTransaction.
			result.put("fullResponse", controller
					.getFullResponse());
			result.put("currentAdData", controller
					.getCurrentAdData());
		}
	}

	protected void getDataForComponent(
			final ResponseBean.ResponseData data) {
		// The task reads the controller's current ad data rather than this argument.
		new ParseParamsAsyncTask(this).execute();

	}

	/**
	 * Null parameters fail. Otherwise autorefresh is set up first, then a prefetch is rejected for
	 * UNKNOWN_AD_TYPE, or for an interstitial adaptor lacking PRECACHE_INTERSTITIAL support. Any
	 * other type passes.
	 */
	boolean isContinueProcessing(final ResponseObject result) {
		boolean isValid = result != null;
		if (isValid) {
			this.initAutorefresh(result);
			if (this.mIsPrefetchRequest) {
				// this is a prefetch request. check is it possible to precache
				// ads. Also check is adaptor has necessary methods for precache
				// ad
				// type

				final IRentavikAdaptor.RentavikAdType type = mAdaptor.getAdType();
				if (type == IRentavikAdaptor.RentavikAdType.UNKNOWN_AD_TYPE) {
					// doesn't support any ad type
					isValid = false;
					LOG
							.logInfo(
									mTag,
									"Current adaptor does not support precaching because RentavikAdType returned from adaptor is RentavikAdType.UNKNOWN_AD_TYPE.");
				} else if (type == IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE) {
					isValid = mAdaptor.supports(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL
							.getCode());
					if (!isValid) {
						LOG
								.logInfo(mTag,
										"Current adaptor does not support interstitial precaching.");
					}
				}

			}
		}
		return isValid;
	}

	static void handleErrorFlow(final AdaptorController controller,
			final Throwable exc) {
		// Logs network, parameters and stack trace, then takes the same failure path as an
		// adaptor-reported failure.
		final String stackTrace = Log.getStackTraceString(exc);
		final String params = controller.mParams != null ? controller.mParams
				.toString() : null;
		LOG
				.logError(
						controller.mTag,
						"Caught an exception while showing ad for {0} component.\nCaused response: {1}\nStacktrace : {2}",
						controller.mNetworkName, params, stackTrace);
		controller.addComponentToFailedCollector();
		controller.notifyFailed();
	}

	static void handleServerResponse(final AdaptorController controller) {
		final IRentavikAdaptor adaptor = controller.mAdaptor;
		final ViewHolder viewHolder = controller.mViewHolder;
		final IRentavikAdaptor.RentavikAdType type = adaptor.getAdType();
		final View view;
		// Prefetched interstitials stay inside the adaptor, and no view is stored. Other
		// prefetches fill the precache slot, and normal loads fill the ad view slot. A null view
		// is stored as null, because wrap returns null for it.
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

	private static ViewGroup wrap(final AdaptorController controller,
			final IRentavikAdaptor adaptor, final View view) {
		return view != null ? new HierarchyAwareLayout(controller.mContext,
				view, adaptor) : null;
	}

	/**
	 * Throws if the adaptor returns a view that is already attached; onPostExecute catches this
	 * and reports a failure.
	 */
	private static void checkHasNoParent(View adView)
			throws IllegalStateException {
		if (adView != null) {
			if (adView.getParent() != null) {
				throw new IllegalStateException("View MUST NOT have a parent!");
			}
		}
	}

	/**
	 * A Number is returned as is; a String is parsed, so "30" gives 30, while "abc" logs a warning
	 * and gives null. Anything else also gives null.
	 */
	private Number getSessionLength(final ResponseObject object) {
		final Object value = object.get("sessionLength");
		try {
			if (value instanceof Number) {
				return (Number) value;
			}
			if (value instanceof String) {
				return Integer.parseInt((String) value);
			}
		} catch (Exception e) {
			LOG.logWarning(mTag, "sessionLength is not a number.");
		}
		return null;
	}

	private void initAutorefresh(final ResponseObject controler) {
		// Prefetch loads never change autorefresh.
		if (mIsPrefetchRequest) {
			return;
		}
		final Number sessionLength = getSessionLength(controler);
		final IAdaptorController.IComponentQueueLifecycleListener listener = getLifeCycleListener();
		// Only a positive length with a lifecycle listener present restarts autorefresh; for
		// example, 0 or -5 is ignored.
		if (sessionLength != null && sessionLength.intValue() > 0
				&& listener != null) {

			LOG
					.logInfo(
							mTag,
							"Session length presents in response: {0}. Overriding current autorefresh state...",
							sessionLength.toString());
			listener.startAutorefreshByParam(sessionLength.intValue());

		}
	}

	/**
	 * Created once per start(). Its constructor posts a timeout on a Handler for the current
	 * thread, so start() must run on a thread with a Looper.
	 */
	private static class AdaptorListener implements IRentavikAdaptorListener {

		/**
		 * 35000 ms is the default passed to Utils.getIntValue for the configured timeout.
		 */
		private final static int GLOBAL_TIMEOUT = Utils.getIntValue(
				Constants.GLOBAL_ADAPTOR_TIMEOUT, 35000);
		private final WeakReference<AdaptorController> mController;
		private final Handler mHandler;
		private final Runnable mTimeout;

		private boolean mTimedOut;

		private AdaptorListener(final AdaptorController controller) {
			mController = new WeakReference<AdaptorController>(controller);
			mHandler = new Handler();
			mTimeout = new Runnable() {

				@Override
				public void run() {

					final AdaptorController comp = mController.get();
					if (comp != null) {
						LOG.logDebug(comp.mTag, "Adaptor request timed out!");
						failedToLoad(comp.getNetworkName(), false,
								"Request timed out!");
					}
					// Set after the timeout's own failedToLoad call, so that call still passes the
					// !mTimedOut guard. Any later didLoad or failedToLoad from the adaptor is then
					// ignored.
					mTimedOut = true;
				}
			};
			LOG.logInfo(controller.mTag,
					"Starting global watchdog with {0} ms timeout...",
					String.valueOf(GLOBAL_TIMEOUT));
			mHandler.postDelayed(mTimeout, GLOBAL_TIMEOUT);
		}

		@Override
		public void adWasClicked(final String network,
				final boolean isInterstitial) {

			final AdaptorController comp = mController.get();
			if (comp != null) {
				LOG.logDebug(comp.mTag, "Adaptor was clicked");
				comp.click();
			}
		}

		@Override
		public void didLoad(final String network, final boolean isInterstitial) {

			final AdaptorController comp = mController.get();
			// Cancels the watchdog and records the interstitial flag before handleSuccessToLoad,
			// which reads it through isInterstitial.
			if (comp != null && !mTimedOut) {
				stopWatching(comp.mTag);
				comp.mIsInterstitial = isInterstitial;
				comp.handleSuccessToLoad();
			}
		}

		@Override
		public void failedToLoad(final String network,
				final boolean isInterstitial, final String tmpMes) {

			final AdaptorController comp = mController.get();
			if (comp != null && !mTimedOut) {
				stopWatching(comp.mTag);
				// A null or empty message is not logged.
				if (tmpMes != null && !"".equals(tmpMes)) {
					LOG.logWarning(comp.mTag, tmpMes);
				}
				comp.mIsInterstitial = isInterstitial;
				comp.addComponentToFailedCollector();
				comp.notifyFailed();
			}
		}

		private void stopWatching(final String logTag) {
			mHandler.removeCallbacks(mTimeout);
			LOG.logDebug(logTag, "Released global adaptor watchdog.");
		}
	}

	private void setAdaptorListener() {
		// Each call installs a new listener, and with it a new watchdog.
		mAdaptor.setAdaptorListener(new AdaptorListener(this));
	}

	@Override
	public void start() {
		// The listener is installed before the queue is polled. With an empty queue, no parse task
		// runs, and the watchdog later reports a timeout failure with no failure record.
		mIsShowPrecached = false;
		LOG.logInfo(mTag, "Server has passed an {0} advertise...", String
				.valueOf(mNetworkName));
		LOG.logInfo(mTag, "Try to get data for this component if any...");
		setAdaptorListener();
		mCurrentAdData = mAdverts.poll();
		if (mCurrentAdData != null) {
			LOG.logInfo(mTag, mCurrentAdData.toString());
			this.getDataForComponent(mCurrentAdData);
		}
	}

	@Override
	public String getNetworkName() {
		// Asks the adaptor each time, whereas mNetworkName was cached once in the constructor.
		return mAdaptor.getNetworkName();
	}

	void setRentavikViewId(String _rentavikViewId) {

		mRentavikViewId = _rentavikViewId;
		// Example: view id "v1" and network "net" give the tag "v1 adaptor controller-> net",
		// which also names the debug wrapper.
		mTag = _rentavikViewId + " adaptor controller-> " + mNetworkName;
		mDebugger = Utils.DebugWrapper.getDebugger(mTag);
	}

	@Override
	public String dump() {
		// Lists every field for diagnostics, unlike toString, which shows only the tag and queued
		// crids.
		return "AdaptorController [mActivity=" + mActivity + ", mAdaptor="
				+ mAdaptor + ", mAdverts=" + mAdverts + ", mAnimation="
				+ mAnimation + ", mRentavikListener=" + mRentavikListener
				+ ", mRentavikViewId=" + mRentavikViewId + ", mContext="
				+ mContext + ", mCurrentAdData=" + mCurrentAdData
				+ ", mDestroyed=" + mDestroyed + ", mFailedToShow="
				+ mFailedToShow + ", mFullResponse=" + mFullResponse
				+ ", mIsInterstitial=" + mIsInterstitial
				+ ", mIsPrefetchRequest=" + mIsPrefetchRequest
				+ ", mIsShowPrecached=" + mIsShowPrecached
				+ ", mLifeCycleListener=" + mLifeCycleListener + ", mParams="
				+ mParams + ", mParent=" + mParent + ", mPersistedState="
				+ mPersistedState + ", mNetworkName=" + mNetworkName
				+ ", mRequestData=" + mRequestData + ", mTag=" + mTag
				+ ", mTrackClickRequest=" + mTrackClickRequest
				+ ", mTrackShowRequest=" + mTrackShowRequest
				+ ", mViewHolder=" + mViewHolder + "]";
	}

	protected ResponseBean getFullResponse() {
		return mFullResponse;
	}
	
	@Override
	public IRentavikAdListener getBursltlyAdListener() {
		return mRentavikListener;
	}
}
