/*
 * Turns the server's answer to an ad click into a post-click action: a view intent, a video
 * activity, or an HTML overlay inside the current window. handleResponse resolves the target URL
 * and destination type, dispatches on the type, and then tells the controller's listener that a
 * fullscreen was shown. Overlays it creates call back into this handler, which finishes a
 * still-running fullscreen activity when an overlay appears and reports the hide when it closes.
 * The controller stored by handleResponse is the one onCloseOverlay later reads.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentavik.lib.component.ComponentState;
import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptInterstitialOverlay;
import com.rentavik.lib.component.networkcomponent.rentavik.html.rewards.RewardsFullscreenOverlay;
import com.rentavik.lib.component.networkcomponent.rentavik.html.rewards.RewardsView;
import com.rentavik.lib.component.networkcomponent.rentavik.video.RentavikVideoAdaptor;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.UiSafeWebView;
import com.rentavik.lib.util.Utils;

public class ClickResponseHandler implements 
    ITrackClickResponseHandler, OverlayContainer.IOverlayListener {
    
    protected static final LoggerExt LOG = LoggerExt.getInstance();    
    
    private static final String TAG = ClickResponseHandler.class.getSimpleName();
    
    /**
     * Supplies the fallback destination type, the skip-button delay and the video callback arrays
     * from its response data.
     */
    protected final ComponentState mCurrentState;
    
    /**
     * Replaced on each handleResponse call and read later by onCloseOverlay, so a closing overlay
     * reports to the controller of the click that opened it.
     */
    protected IAdaptorController mController;
    
    protected final Context mContext;

    public ClickResponseHandler(Context context, ComponentState currentState) {
        mContext = context;
        mCurrentState = currentState;
    }    

    /**
     * Returns early, with no listener call, when no URL is found or the destination type is None.
     */
    public void handleResponse(TrackClickResult clickResult, IAdaptorController controller) {   
        mController = controller;
        
        String url = getUrl(clickResult);
        
        LOG.logDebug(TAG, "Url to go by click is :{0}", url);
        
        if (url == null) {
            LOG.logWarning(TAG, "Invalid redirect url: null");
            return;
        }      
        
        // fullscreenOpened decides whether onShowFullscreen fires; fullscreenActivityBased tells
        // the listener whether the fullscreen is a separate activity (video or view intent) or an
        // overlay in the current window.
        boolean fullscreenOpened = false;
        boolean fullscreenActivityBased = false;
        

        final DestinationType destType = getDestType(clickResult);
        switch (destType) {     
        case None:
            LOG.logDebug(TAG, "DestType is None. Skipped post click action.");
            return;
        case DestinationType_video:
            fullscreenOpened = true;
            fullscreenActivityBased = true;
            launchVideoActivity(url);
            break;
        case DestinationType_NewWindow:            
            fullscreenOpened = true;
            showScriptInterstitial(url);
            break;
        case OfferFlipbook:
        case OfferWatch:
        case OfferDownload:
        case OfferPromotion:
            fullscreenOpened = true;
            showRewardsInterstitial(url);
            break;
        // Any other type goes to whatever activity handles ACTION_VIEW for the URL; if none exists
        // the error is logged and both flags stay false, so no fullscreen is reported.
        default:             
            try {
                launchDefaultActivity(url);
                fullscreenOpened = true;
                fullscreenActivityBased = true;
            } catch (ActivityNotFoundException anfe) {
                LOG.logError(TAG, anfe.getMessage());
            }
        }
        
        if (fullscreenOpened) {
            controller.getBursltlyAdListener().onShowFullscreen(
                    new IRentavikAdaptorListener.FullscreenInfo(controller.getNetworkName(), fullscreenActivityBased));
        }
    }
    
    /**
     * A destination code on the click result wins; only when it is null is the code from the
     * stored response data mapped instead.
     */
    private DestinationType getDestType(TrackClickResult clickResult) {
        Integer destType =  clickResult.getDestType();        
        
        destType = (destType != null) 
                ? destType
                : mCurrentState.getResponseData().getDestType();
        return Utils.getDestinationByCode(destType); 
        
    }
    
    
    private void launchVideoActivity(String videoUrl) {
        if (Utils.isVideoUrl(videoUrl)) {
            FullscreenParams videoParams = createVideoParametersObject();
            RentavikVideoAdaptor.showActivity(mContext, videoUrl, videoParams, TAG);
        } else {
            LOG.logWarning(TAG, "Can not play video because it does not support this video format.");
        }
    }   
    
    /**
     * Wraps a web view in a script overlay, loads the URL into it and shows it over the current
     * window, with this handler as the overlay listener.
     */
    protected void showScriptInterstitial(String url) {
        final UiSafeWebView child = new UiSafeWebView(mContext);
        final ScriptInterstitialOverlay<UiSafeWebView> view = new ScriptInterstitialOverlay<UiSafeWebView>(child);
        final Integer skipButtonActivationTime = mCurrentState.getResponseData().getSkipButtonActivationTime();
        // The response gives the delay in seconds and the overlay takes milliseconds, so 5 becomes
        // 5000; when it is absent the overlay keeps its own default.
        if (skipButtonActivationTime != null) {
            view.setCloseButtonActivationTimeout(skipButtonActivationTime * 1000);
        }
        
        view.setOverlayListener(this);
        
        child.loadUrl(url);
        
        view.showOverlayed();
    }

    /**
     * Same flow as showScriptInterstitial, but with a rewards view inside a rewards-specific
     * fullscreen overlay.
     */
    protected void showRewardsInterstitial(String url) {
        final RewardsView child = new RewardsView(mContext);
        final ScriptInterstitialOverlay<RewardsView> view = new RewardsFullscreenOverlay(child);
        final Integer skipButtonActivationTime = mCurrentState.getResponseData()
                .getSkipButtonActivationTime();
        if (skipButtonActivationTime != null) {
            view.setCloseButtonActivationTimeout(skipButtonActivationTime * 1000);
        }
        child.loadUrl(url);
        
        view.setOverlayListener(this);
        view.showOverlayed();
    }

    /**
     * ActivityNotFoundException propagates to handleResponse, which catches it.
     */
    private void launchDefaultActivity(String url) throws ActivityNotFoundException {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(i);
    }

    /**
     * No visit button, skip allowed from the start, and the valid mid-video and end-of-video
     * callback arrays from the response data attached.
     */
    private FullscreenParams createVideoParametersObject() {
        FullscreenParams videoParams = new FullscreenParams();
        FullscreenParams.VideoParams params = videoParams.getVideoParams();
        params.setShowVisitButton(false);
        params.setShowSkipButtonAfter(0);
               
        params.setMiddleVideoCallback(
                mCurrentState.getResponseData().getValidCbmArray());
        params.setEndVideoCallback(
                mCurrentState.getResponseData().getValidCbeArray());
        
        return videoParams;
    }

    /**
     * A non-null location from the click result is used first; getOverridenLocationUrl only serves
     * as the fallback. Surrounding whitespace is trimmed from either.
     */
    private String getUrl(TrackClickResult clickResult) {
        String location = clickResult.getLocation();
        
        String overridenLocation = getOverridenLocationUrl();
        
        if (location != null) {
            return location.trim();
        }
        
        if (overridenLocation != null) {
            return overridenLocation.trim();
        }
        
        return null;
    }
    
    /**
     * Hook for subclasses; null here, so without an override only the click result's location
     * counts.
     */
    protected String getOverridenLocationUrl() {
        return null;
    }

    /**
     * Finishes the fullscreen activity recorded in RentavikFullscreenActivity, if one is recorded
     * and its weak reference still holds it.
     */
    public void onShowOverlay() {
        if (RentavikFullscreenActivity.sActiveActivity != null) {
            Activity currentFullscreen = RentavikFullscreenActivity.sActiveActivity.get();
            if (currentFullscreen != null) {
                currentFullscreen.finish();
            }
        }        
    }

    /**
     * Overlays are not activity-based, hence false.
     */
    public void onCloseOverlay() {
        mController.getBursltlyAdListener().onHideFullscreen(
                new IRentavikAdaptorListener.FullscreenInfo(mController.getNetworkName(), false));        
    }
}
