/*
 * Sends server tracking requests for the ad held in the controller's current state: one when the
 * ad is shown and one when it is clicked, plus extra tracking URLs taken from the ad data. For a
 * show, the controller's shared TrackShowRequest is filled from the request data, ad data and full
 * response, then sent, and each non-empty cbi pixel URL is fired. For a click, the controller's
 * TrackClickRequest gets a fresh id, click data, destination URL, cookie, device id and app user
 * id, then it is sent along with the cbca URLs. Both response callbacks hold the controller
 * weakly. setRentavikViewId sets the log tag that later requests hand to their callbacks.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.feature.currency.ICurrencyManager;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickRequest;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.network.beans.TrackShowRequest;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

class TrackRequestSender {
	/**
	 * Logs only while the controller is still reachable; the response body is read as a boolean to
	 * decide which message is written.
	 */
	private static class ShowComponentRequestCallback extends DefaultRequestCallback<String> {
		private final Reference<AdaptorController> mComponent;
		private final String mLogTag;
		
		ShowComponentRequestCallback(final AdaptorController component, final String logTag) {
			this.mLogTag = logTag;
			// A weak reference lets the controller be collected while a request is still pending;
			// a late success is then ignored.
			this.mComponent = new WeakReference<AdaptorController>(component);
		}
		
		@Override
		public void onFailUi(String param) {
			LOG.logError(mLogTag, "Error tracking show. Track result is null");
		}
		
		@Override
		public void onSuccessUi(String param) {
			AdaptorController comp = mComponent.get();
			if (comp != null) {
				// Boolean.parseBoolean yields true only for "true" in any case, so a null or any
				// other body is logged as not tracked.
				boolean trackRes = Boolean.parseBoolean(param);
				if (trackRes) {
					LOG.logInfo(mLogTag, "Showing advertise successfully tracked on server. Track result: {0}", param);
				}else {
					LOG.logInfo(mLogTag, "Showing advertise wasn't tracked on server. Track result: {0}", param);
				}
			}
		}		
	}
	
	/**
	 * Completes a click by storing the returned cookies and handing the result to the controller,
	 * provided the controller has not been collected.
	 */
	private static class ClickComponentRequestCallback extends DefaultRequestCallback<TrackClickResult> {
		private final Reference<AdaptorController> mComponent;
		private final String mLogTag;
		
		ClickComponentRequestCallback(final AdaptorController component, final String logTag) {
			this.mLogTag = logTag;
			this.mComponent = new WeakReference<AdaptorController>(component);
		}
		
		@Override
		public void onFailUi(TrackClickResult param) {
			LOG.logInfo(mLogTag, "Click track response is not valid.");
		}
		
		@Override
		public void onSuccessUi(TrackClickResult param) {	
			AdaptorController comp = mComponent.get();
			if (comp != null) {
				// Cookies from the click result are saved before the controller's post-click
				// callback receives the same result.
				CookieManager.saveCookies(param.getCookie());
				comp.defaultPostClickCallback(param);
				LOG.logInfo(mLogTag, "Click tracked.");
			}
		}	
		
		@Override
		public void preExecute() {
			LOG.logInfo(mLogTag, "Tracking advertise click...");
		}
	}
	
	private final static LoggerExt LOG = LoggerExt.getInstance();
	
	private AdaptorController mController;
	/**
	 * Stays null until setRentavikViewId runs; each callback copies the value current when its
	 * request is built.
	 */
	private String mTag;
	
	public TrackRequestSender(final AdaptorController controller) {		
		mController = controller;
	}

	void onShow() {
		// Prefetch requests send no show tracking at all.
		if (!mController.mIsPrefetchRequest) {
			ComponentState currentState = mController.getCurrentState();
			if (currentState != null) {
				final ResponseBean.ResponseData currentAdData = currentState.getResponseData();
				final ResponseBean fullResponse = currentState.getFullResponse();
				final RequestData requestData = currentState.getRequestData();
				// The controller's request object is reused, so each show overwrites the data
				// fields written by the previous one.
				TrackShowRequest.Request data = mController.getTrackShowRequest().getData();
				data.setPublisher(requestData.getPublisher());
				data.setZone(requestData.getZone());
				data.setFailedCR(requestData.getRvCR());
				// Publisher, zone and failedCR are already written at this point, but nothing is
				// sent unless both the ad data and the full response exist.
				if (currentAdData != null && fullResponse != null) {
					data.setEncData(currentAdData.getiTrkData());
					data.setCookie(fullResponse.getCookie());
					executeTrackShowRequest(mController.getTrackShowRequest());
                    // Pixel URLs are fired after the show request is queued; sendPixelsShowRequest
                    // skips null and empty entries.
                    String[] cbi = currentAdData.getValidCbiArray();
                    if (cbi != null && cbi.length > 0) {
                        sendPixelsShowRequest(cbi);
                    }					
				}else {
					LOG.logError(mTag, "No current data! Can not track show request!");
				}
			}
		}
	}

	void onClick() {
		// A null destination URL is stored in the click data when no URL is given.
		doClickTrack(null);
	}
	
	void onClick(String url) {
		doClickTrack(url);
	}
	
	private void doClickTrack(String clickUrl) {		
		ComponentState currentState = mController.getCurrentState();
		if (currentState != null) {
			final ResponseBean.ResponseData currentAdData = currentState.getResponseData();
			final ResponseBean fullResponse = currentState.getFullResponse();
			if (currentAdData != null && fullResponse != null) {
				// A new UID is generated for every click, so repeated clicks on the same ad carry
				// different ids.
				String id = Utils.generateUID();
				TrackClickRequest.Request data = mController.getTrackClickRequest().getData();
				data.setId(id);
				data.setEncData(currentAdData.getClkData());
				data.setClickDestUrl(clickUrl);
				data.setCookie(fullResponse.getCookie());
				data.setDeviceID(Utils.getDeviceId(mController.getContext()));
				setAppUserId(data);
				executeTrackClickRequest(mController.getTrackClickRequest());
				// Unlike the cbi pixels, every cbca entry is requested without checking for null
				// or empty strings.
				sendExternalUrlsTrack(currentAdData);
			}else {
				LOG.logError(mTag, "No current data! Can not track click request!");
			}
		}else {
			LOG.logWarning(mTag, "Can not track click. No current data.");
		}
	}
	
	private void sendPixelsShowRequest(String[] cbi) {
		String viewId = mController.getViewId();
		for (String url : cbi) {
            if (url != null && !"".equals(url)) {
                RequestManager.makeTrackEventRequest(url, viewId);
            }
		}
	}
	
	/**
	 * Saves in click track data an optional app user id.
	 * The id is taken from the currency feature if available, otherwise an empty string is saved.
	 * 
	 * @param data the click request data
	 */
	private void setAppUserId(TrackClickRequest.Request data) {
		// Clearing the field first keeps a user id from an earlier click out of this request when
		// the currency feature or its id is absent.
		data.setAppUserId("");

		// If an application user id was provided, so it must be saved in click data.
		ICurrencyManager cManager = FeatureFactory.getCurrencyFeature();
		if (cManager != null) {
			final String userId = cManager.getUserId();
			if (userId != null) {
				data.setAppUserId(userId);
			}
		}
	}
	
	void setRentavikViewId() {
		// For example, view id "v1" and network "net" give the tag "v1 track request sender ->
		// net".
		mTag = mController.getViewId() + " track request sender -> " + mController.mNetworkName;
	}
	
	private void sendExternalUrlsTrack(ResponseBean.ResponseData currentAdData) {
		String[] externalTrackUrls = currentAdData.getCbca();
		if (externalTrackUrls != null  && externalTrackUrls.length > 0) {
			for (String exUrl : externalTrackUrls) {
				RequestManager.makeTrackEventRequest(exUrl,
						mController.getViewId());
			}
		}
	}
	
	private AbortableAsyncTask<String> executeTrackShowRequest(TrackShowRequest trackShowRequest) {

		// The show response is read as a String and passed to ShowComponentRequestCallback.
		final RequestManager.RequestDataObject<String> requestTO = new RequestManager.RequestDataObject<String>(
				UriConstants.SINGLE_TRACK_URI,
				trackShowRequest,
				mController.getViewId(),
				new ShowComponentRequestCallback(mController, mTag),
				String.class);
		
		return RequestManager.makeAdRequest(requestTO, false);
	}

	private AbortableAsyncTask<TrackClickResult> executeTrackClickRequest(TrackClickRequest trackClickRequest) {

		// The click response is parsed into a TrackClickResult for ClickComponentRequestCallback.
		final RequestManager.RequestDataObject<TrackClickResult> requestTO = new RequestManager.RequestDataObject<TrackClickResult>(
				UriConstants.SINGLE_TRACK_CLICK_URI,
				trackClickRequest,
				mController.getViewId(),
				new ClickComponentRequestCallback(mController, mTag),
				TrackClickResult.class);
		
		return RequestManager.makeAdRequest(requestTO, false);
	}
}
