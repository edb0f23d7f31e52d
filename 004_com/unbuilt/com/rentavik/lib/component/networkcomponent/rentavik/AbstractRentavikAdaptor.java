/*
 * Base for the in-house adaptors. checkParameters stores the current ad data and the full server
 * response, and handleTrackClickResponse turns a click tracking result into navigation. The URL
 * comes from the result's location, or else from getOverridenLocationUrl, which subclasses may
 * override. Video URLs open the video player unless one is already showing, and destination types
 * in the new-window group open the fullscreen script activity through an ActivtyLauncher. Every
 * other URL is sent as a VIEW intent. The class also implements the launcher source callbacks
 * itself; only onFailToLaunch acts, reporting the failure to the adaptor listener.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class AbstractRentavikAdaptor extends AbstractAdaptor implements IActivityLauncherSource{
        
    /**
     * Set from currentAdData in checkParameters and cleared by releaseResponses; openInNewWindow
     * and createParametersObject read it.
     */
    private ResponseBean.ResponseData mResponseData;
    private ResponseBean mFullResponse;
    
    public AbstractRentavikAdaptor(Context context, String viewId) {
        super(context, viewId);
    }

    @Override
    protected void checkParameters(final Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        this.mResponseData = (ResponseBean.ResponseData) paramsFromServer.get("currentAdData");
        this.mFullResponse = (ResponseBean) paramsFromServer.get("fullResponse");
    }

    /**
     * A non-null location wins and is trimmed; only a null one falls back to the override, which
     * is null by default, so the result can be null.
     */
    private String getUrl(final TrackClickResult trackClickResult) {
        String location = trackClickResult.getLocation();

        if (location != null) {
            return location.trim();
        }

        location = getOverridenLocationUrl();

        return location == null ? null : location.trim();
    }

    /**
     * Hook for subclasses; null means there is no fallback URL.
     */
    protected String getOverridenLocationUrl() {
        return null;
    }

    /**
     * False when there is no ad data or no destination type; otherwise the code is mapped with
     * Utils.getDestinationByCode, and only flipbook, watch, new-window, download and promotion
     * destinations give true.
     */
    private boolean openInNewWindow() {
        boolean result = false;
        ResponseBean.ResponseData responseData = getResponseData();
        Integer destinationType = responseData == null ? null : responseData.getDestType();

        if (destinationType == null) {
            return result;
        }

        DestinationType destType = Utils
                .getDestinationByCode(destinationType);

        switch(destType) {
            case OfferFlipbook:
            case OfferWatch:
            case DestinationType_NewWindow:
            case OfferDownload:
            case OfferPromotion:
                result = true;
                break;
            default:
                break;
        }

        return result;
    }

    public void handleTrackClickResponse(final TrackClickResult trackClickResult) {
        String url = getUrl(trackClickResult);

        LOG.logDebug(this.mTag,
                "Url to go by click is :{0}", url);

        // With no URL the click is dropped after a warning.
        if (url == null) {

            LOG.logWarning(this.mTag,
                    "Invalid redirect url: {0}", url);

            return;
        }

        // The cast throws ClassCastException for a non-Activity context.
        Activity context = (Activity) this.getContext();

        if (Utils.isVideoUrl(url)) {
            // Only one video may play at a time: the static flag on VideoFullscreen blocks a
            // second one, and the request is only logged.
            if (!VideoFullscreen.sIsShowingVideoNow) {

                VideoPlayerParams params =
                        this.createParametersObject(url);

                RentavikVideoAdaptor.showActivity(context, url, params, mTag);
            } else {
                LOG.logWarning(this.mTag,
                        "Can not play video because video is playing "
                                + "right now. Close it and try to request "
                                + "video again.");
            }
        } else if (openInNewWindow()) {
           // The launcher uses a separate LauncherScriptSource that builds the fullscreen script
           // intent for this URL.
           new ActivtyLauncher(new LauncherScriptSource(context, url), context).setTag(mTag).launchActivity();
        } else {
            try {
                // Any other URL goes to whichever app handles VIEW for it; if no app does, the
                // error is logged and nothing else happens.
                Intent intent = new Intent("android.intent.action.VIEW", Uri
                        .parse(url));
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                LOG.logError(this.mTag, anfe.getMessage());
            }
        }
    }

    /**
     * Builds the player parameters from the URL and from the middle and end callback arrays of
     * mResponseData, so the ad data must be set; the component reference is an empty
     * WeakReference.
     */
    private VideoPlayerParams createParametersObject(String videoUrl) {
        VideoPlayerParams params =
                new VideoPlayerParams();
        params.mComponent =
                new WeakReference<>(null);
        params.mVideoURL = videoUrl;
        params.mMiddleVideoCallback =
                this.mResponseData.getValidCbmArray();
        params.mEndVideoCallback =
                this.mResponseData.getValidCbeArray();
        return params;
    }

    protected ResponseBean.ResponseData getResponseData() {
        return mResponseData;
    }

    protected ResponseBean getFullResponse() {
        return mFullResponse;
    }

    /**
     * Clears both responses; destroy calls it after the base cleanup.
     */
    protected void releaseResponses() {
        this.mResponseData = null;
        this.mFullResponse = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        releaseResponses();
    }

    @Override
    public void onFailToLaunch(String cause) {
        // A launch failure is reported with the interstitial flag true and the launcher's cause as
        // the message.
        getAdaptorListener().failedToLoad(getNetworkName(), true, cause);
    }

    @Override
    public void onSuccesToLaunch() {
        // no single success notification required
    }

    @Override
    public void beforeLaunch() {
        // nothing to prepare
    }

    @Override
    public Intent getIntent() {
        return new Intent();
    }

    @Override
    public void onActivityNotFound(String className) {
        // nothing to report
    }

    @Override
    public boolean isAllowedToLaunch() {
        // This source never blocks a launch.
        return true;
    }

    /**
     * Launcher source for new-window destinations; it allows a launch only while no script
     * fullscreen is showing, and its other callbacks do nothing.
     */
    private static class LauncherScriptSource implements IActivityLauncherSource {

        private final String mRedirectUrl;
        private final Context mContext;

		private LauncherScriptSource(Context context, final String redirectUrl) {
            mRedirectUrl = redirectUrl;
            mContext = context;
        }

        @Override
        public void onSuccesToLaunch() {
            // nothing to restore
        }

        @Override
        public void onFailToLaunch(String cause) {
            // nothing to release
        }

        @Override
        public boolean isAllowedToLaunch() {
            return ! ScriptFullscreen.sIsShowing;
        }

        @Override
        public Intent getIntent() {
            // Targets RentavikFullscreenActivity with the script implementation id, which that
            // activity maps to ScriptFullscreen, plus the URL and an interstitialShowtime extra.
            Intent intent = new Intent(mContext.getApplicationContext(), RentavikFullscreenActivity.class);

            intent.putExtra(RentavikFullscreenActivity.IMPLEMENTATION_ID_KEY, ScriptFullscreen.IMPLEMENTATION_ID);
            intent.putExtra("url", mRedirectUrl);
            intent.putExtra("interstitialShowtime", 5000000);

            return intent;
        }

        @Override
        public void beforeLaunch() {
            // nothing to prepare
        }

        @Override
        public void onActivityNotFound(String className) {
            // no action required
        }
    }
}
