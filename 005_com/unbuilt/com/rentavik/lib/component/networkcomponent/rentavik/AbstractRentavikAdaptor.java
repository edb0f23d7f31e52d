/*
 * Base for adaptors whose ads come from a server response. checkParameters pulls the current ad
 * data and the full response out of the parameter map. Click-tracking results go to a response
 * handler built from that data, and destroy releases both objects. The class also supplies default
 * IActivityLauncherSource behaviour. The nested LauncherScriptSource builds the intent that opens
 * RentavikFullscreenActivity for a script URL.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.network.beans.TrackClickResult;

import java.util.Map;

public abstract class AbstractRentavikAdaptor extends AbstractAdaptor implements IActivityLauncherSource {
	
	public AbstractRentavikAdaptor(Context context, String viewId) {
		super(context, viewId);
	}
	
	
	
	@Override
	protected void checkParameters(Map<String, ?> paramsFromServer)
			throws IllegalArgumentException {
		// A missing key leaves its field null; a value of another type makes the cast throw
		// ClassCastException.
		mResponseData = (ResponseData) paramsFromServer.get("currentAdData");
		mFullResponse = (ResponseBean) paramsFromServer.get("fullResponse");
	}
	
	
	
	public void handleResponse(TrackClickResult result) {
		// Results that arrive after destroy are dropped, since the response data has been released
		// by then.
		if (!isDestroyed()) {
			final ITrackClickResponseHandler responseHandler = 
							getResponseHandler();
			responseHandler.handleResponse(result);
		}
	}
	
	protected ITrackClickResponseHandler getResponseHandler() {
		// A new handler is built on each call from the current mResponseData.
		return new RentavikTrackClickResponseHandler(getContext(),
								mResponseData);
	}
	
	protected ResponseData getResponseData() {
		return mResponseData;
	}
	
	protected ResponseBean getFullResponse() {
		return mFullResponse;
	}
	
	protected void releaseResponses() {
		mResponseData = null;
		mFullResponse = null;
	}

	@Override
	public void destroy() {
		super.destroy();
		// Runs after the parent's cleanup, so the response objects are not held past destroy.
		releaseResponses();
	}

	@Override
	public void onFailToLaunch(String url) {
		// A launch failure is reported as a failed interstitial load, with the failing URL as the
		// message.
		getAdaptorListener().failedToLoad(getNetworkName(), true, url);
	}

	@Override
	public void onSuccesToLaunch() {
		//do nothing
	}

	@Override
	public void beforeLaunch() {
	}

	@Override
	public Intent getIntent() {
		return new Intent();
	}

	@Override
	public void onActivityNotFound(String className) {
	}

	@Override
	public boolean isAllowedToLaunch() {
		return true;
	}
	
	static class LauncherScriptSource implements IActivityLauncherSource {
		private final String mRedirectUrl;
		private final Context mContext;

		LauncherScriptSource(Context context, String redirectUrl) {
			mRedirectUrl = redirectUrl;
			mContext = context;
		}
		
		@Override
		public void onSuccesToLaunch() {
			// do nothing
		}

		@Override
		public void onFailToLaunch(String url) {
			// do nothing
		}

		@Override
		public boolean isAllowedToLaunch() {
			// Only one script fullscreen may show at a time; while ScriptFullscreen.sIsShowing is
			// set, no further launch is allowed.
			return !ScriptFullscreen.sIsShowing;
		}

		@Override
		public Intent getIntent() {
			final Intent activityIntent = 
					new Intent(mContext.getApplicationContext(),
							RentavikFullscreenActivity.class);
			activityIntent.putExtra("imlementationIdKey", ScriptFullscreen.IMPLEMENTATION_ID);
			activityIntent.putExtra("url", mRedirectUrl);
			// 5000*1000 evaluates to 5,000,000 and is put as an int extra.
			activityIntent.putExtra("interstitialShowtime", 5000*1000);
			return activityIntent;
		}

		@Override
		public void beforeLaunch() {
		}

		@Override
		public void onActivityNotFound(String className) {
		}
	}
	
	protected ResponseData mResponseData;
	protected ResponseBean mFullResponse;
}
