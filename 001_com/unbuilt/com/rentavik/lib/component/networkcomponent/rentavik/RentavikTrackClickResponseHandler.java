/*
 * Turns the result of a tracked click into a follow-up action: handleResponse picks a URL, maps a
 * destination code to a DestinationType and dispatches to video playback, a plain ACTION_VIEW
 * intent, or a new-window activity. The URL comes from the click result's location, falling back
 * to getOverridenLocationUrl, which subclasses can override. The destination code likewise falls
 * back to the response data held in the shared ComponentState. Video launches carry the middle and
 * end callback arrays from that same response data.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentavik.lib.component.ComponentState;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.video.RentavikVideoAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoFullscreen;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;

public class RentavikTrackClickResponseHandler
		implements
			ITrackClickResponseHandler { // purpose to launch activities
	protected static final LoggerExt LOG = LoggerExt.getInstance();
	private static final String TAG = RentavikTrackClickResponseHandler.class
			.getSimpleName();

	/**
	 * Shared component state; its response data supplies the fallback destination code and the
	 * video callback arrays, and with the full response it feeds the new-window launcher source.
	 */
	protected final ComponentState           mCurrentState;
	protected final Context                  mContext;

	public RentavikTrackClickResponseHandler(Context context,
			ComponentState currentState) {
		mContext = context;
		mCurrentState = currentState;
	}

	@Override
	public void handleResponse(TrackClickResult clickResult) {

		String url = getUrl(clickResult);
		LOG.logDebug(TAG, "Url to go by click is :{0}", url);
		// A null URL ends handling before the destination type is looked up, so no launcher runs
		// and None is never reached.
		if (url == null) {
			LOG.logWarning(TAG, "Invalid redirect url: null");
			return;
		}

		DestinationType destType = getDestType(clickResult);
		// None skips any action, and any type not listed falls to default, so it opens like a
		// website through ACTION_VIEW.
		switch (destType) {
			case None :
				LOG.logDebug(TAG, "DestType is None. Skipped post click action.");
				break;
			case DestinationType_video :
				launchVideoActivity(url);
				break;
			case DestinationType_webSite :
			case DestinationType_unknown :
			case DestinationType_appStore :
			case DestinationType_audio :
			case DestinationType_call :
			case DestinationType_iTunes :
			case DestinationType_twitter :
			case DestinationType_rss :
			case DestinationType_inAppPurchase :
			case DestinationType_custom :
				launchDefaultActivity(url);
				break;
			case DestinationType_NewWindow :
			case OfferFlipbook :
			case OfferWatch :
			case OfferDownload :
			case OfferPromotion :
				launchInNewWindowActivity(url);
				break;
			default :
				launchDefaultActivity(url);
				break;
		}
	}

	private DestinationType getDestType(TrackClickResult clickResult) {
		Integer destType = clickResult.getDestType();
		// A non-null code on the click result wins; only when it is null is the code from the
		// original response data mapped instead.
		destType = destType != null ? destType : mCurrentState
				.getResponseData().getDestType();
		return Utils.getDestinationByCode(destType);
	}

	private void launchVideoActivity(String videoUrl) {
		if (Utils.isVideoUrl(videoUrl)) {
			// sIsShowingVideoNow is static, so this check spans every handler instance and lets
			// only one fullscreen video start at a time.
			if (!VideoFullscreen.sIsShowingVideoNow) {
				FullscreenParams videoParams = createVideoParametersObject();
				RentavikVideoAdaptor.showActivity(mContext, videoUrl,
						videoParams, TAG);
			} else {
				LOG.logWarning(
						TAG,
						"Can not play video because video is playing right now. Close it and try to request video again.");
			}
		} else {
			LOG.logWarning(TAG,
					"Can not play video because it does not support this video format.");
		}
	}

	/**
	 * Protected so subclasses can change how new-window destinations open; the launcher source
	 * gets the URL plus both response objects.
	 */
	protected void launchInNewWindowActivity(String url) {
		IActivityLauncherSource source = new ClickLauncherSource(mContext, url,
				mCurrentState.getResponseData(),
				mCurrentState.getFullResponse());
		new ActivtyLauncher(source, mContext).setTag(TAG)
				.setNetworkName("rentavikScript").launchActivity();
	}

	private void launchDefaultActivity(String url) {
		// If no app can handle the URL, the ActivityNotFoundException is logged and the click is
		// dropped; other exceptions are not caught here.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			LOG.logError(TAG, anfe.getMessage());
		}
	}

	// create parameters object with middle and end video callbacks
	// from response
	private FullscreenParams createVideoParametersObject() {
		FullscreenParams params = new FullscreenParams();
		FullscreenParams.VideoParams videoParams = params.getVideoParams();
		// if video did not prepare to play video component stays null
		videoParams.setVideoComponent(new WeakReference<RentavikVideoAdaptor>(null));

		videoParams.setMiddleVideoCallback(mCurrentState.getResponseData()
				.getValidCbmArray());
		videoParams.setEndVideoCallback(mCurrentState.getResponseData()
				.getValidCbeArray());
		return params;
	}

	private String getUrl(TrackClickResult clickResult) {
		String location = clickResult.getLocation();
		String overridenLocation = getOverridenLocationUrl();
		// The click result's location takes priority over the override, and both are trimmed, so
		// surrounding spaces never reach Uri.parse.
		if (location != null) {
			return location.trim();
		}
		if (overridenLocation != null) {
			return overridenLocation.trim();
		}
		return null;
	}

	/**
	 * Hook for subclasses: a non-null value here is used only when the click result carries no
	 * location.
	 */
	protected String getOverridenLocationUrl() {
		return null;
	}
}
