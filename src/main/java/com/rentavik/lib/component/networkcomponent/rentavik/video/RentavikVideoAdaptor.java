/*
 * Serves a video interstitial ad: it reads a video URL and optional caching key from the server
 * response, looks the video up in a video cache and launches a fullscreen player activity.
 * checkParameters fills mVideoUrl and mCacheUrl. doGetNewAd and showPrecachedInterstitialAd go
 * through play, which hands this adaptor to an activity launcher as its source. The source hooks
 * isAllowedToLaunch, getIntent, beforeLaunch and onActivityNotFound share two pieces of state. The
 * static VideoFullscreen.sIsShowingVideoNow flag blocks a second video, and fullscreen parameters
 * are stored in RentavikFullscreenConfiguration keyed by the video URL, so setting and removing
 * them must use the same URL.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.service.SdCardWatchingService;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class RentavikVideoAdaptor extends AbstractRentavikAdaptor
{
    static final String NETWORK_NAME = "rentavikVideo";
    static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO =
            new IRentavikAdaptorListener.FullscreenInfo("rentavikVideo", false);
    /**
     * Carries the cache choice from play to beforeLaunch, where the parameters object is built
     * later.
     */
    private boolean mPlayFromCache;
    /**
     * Starts as the server URL and is replaced by the local path once the cache reports the file,
     * so later intents and parameter keys use that path.
     */
    String mVideoUrl;
    /**
     * Key for cache lookups and downloads: the server's caching key when present, otherwise the
     * video URL itself.
     */
    String mCacheUrl;
    private VideoCache mVideoCache;
    /**
     * Set by every constructor call and cleared in destroy, so it points at the most recently
     * created adaptor.
     */
    static RentavikVideoAdaptor sCurrentInstance;
    
    /**
     * Constructor for RentavikVideoAdaptor takes Context and ViewId
     * @param cnt - a context to run this rentavikVideo component
     * @param viewId - a viewId which need show ads
     */
    public RentavikVideoAdaptor(Context cnt, String viewId)
    {
        super(cnt, viewId);
        mTag = viewId+" VideoAdaptor";
        SdCardWatchingService.startWatching(cnt);
        // The cache is initialized before getInstance is read on the next line.
        VideoCache.initCache(cnt);
        mVideoCache = VideoCache.getInstance();
        sCurrentInstance = this;
    }
    
    @Override
    protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        super.checkParameters(paramsFromServer);
        ResponseBean.ResponseData data = getResponseData();
        mVideoUrl = data.getVideoUrl();
        mCacheUrl = mVideoUrl;
        if(data.getCachingKey() != null)
        {
            mCacheUrl = data.getCachingKey();
        }
        
        // Checked after the cache key is read; a null or empty URL throws, which rejects the
        // response.
        if (mVideoUrl == null || mVideoUrl.length() == 0) {
            throw new IllegalArgumentException("video url can not be null");
        }
    }
    
    @Override
    public View precacheAd()
    {
        // Returns no view because the video plays in its own activity.
        return null;
    }
    
    @Override
    public IRentavikAdaptor.RentavikAdType getAdType()
    {
        return IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE;
    }
    
    @Override
    public String getNetworkName()
    {
        return NETWORK_NAME;
    }

    @Override
    protected View doGetNewAd()
    {
        boolean playFromCache = false;
        // Returns the local file path when the video is cached, otherwise null, in which case the
        // remote URL is streamed.
        String cachedUrl = mVideoCache.hasFileInCache(mVideoUrl, mCacheUrl);
        if(cachedUrl != null)
        {
            mVideoUrl = cachedUrl;
            playFromCache = true;
        }
        
        play(playFromCache);
        return null;
    }
    
    @Override
    public void precacheInterstitialAd()
    {
        IRentavikAdaptorListener listener = getAdaptorListener();
        // Reports success at once; the actual download is started from supports when the precache
        // action is checked.
        listener.didLoad(NETWORK_NAME, true);
    }
 
    @Override
    public void showPrecachedInterstitialAd()
    {
        // Passes true, so the player is told the video is already prepared.
        play(true);
    }
    
    private void play(boolean playFromCache)
    {
        // Save this so we can reference it in beforeLaunch
        mPlayFromCache = playFromCache;
        
        showActivity(getContext(), mTag, this);
    }

    private FullscreenParams createParametersObject(boolean playFromCache)
    {
        FullscreenParams fullscreenParameters = new FullscreenParams();
        FullscreenParams.VideoParams params = fullscreenParameters.getVideoParams();
        ResponseBean.ResponseData responseData = getResponseData();
        
        params.setVideoComponent(new WeakReference<RentavikVideoAdaptor>(this));
        
        params.setIsPrepared(playFromCache);
        
        // The visit button is hidden only when the destination type is custom and the URL starts
        // with "invalid:"; a null URL keeps it shown.
        boolean isDestinationTypeCustom = responseData.getDestType().equals(DestinationType.DestinationType_custom.getValue());
        String url = responseData.getUrl();
        boolean urlIsInvalid = url != null && url.startsWith("invalid:");
        if (isDestinationTypeCustom && urlIsInvalid) {
            params.setShowVisitButton(false);
        } else {
            params.setShowVisitButton(true);
        }
        
        Integer skipActivation = responseData.getSkipButtonActivationTime();
        if (skipActivation != null) {
            // For example, 5 seconds becomes 5000 ms; a null value leaves the parameter unset.
            int uiTimeout = skipActivation * 1000; // Convert seconds to milliseconds
            params.setShowSkipButtonAfter(uiTimeout);
        }
        params.setMiddleVideoCallback(responseData.getValidCbmArray());
        params.setEndVideoCallback(responseData.getValidCbeArray());

        return fullscreenParameters;
    }

    @Override
    public Intent getIntent()
    {
        return getIntentWithUrl(super.getIntent(), mVideoUrl);
    }
    
    private static Intent getIntentWithUrl(Intent intent, String mVideoUrl)
    {
        intent.putExtra("videoUrl", mVideoUrl);
        intent.putExtra("imlementationIdKey", VideoFullscreen.IMPLEMENTATION_ID);
        // Keeps the player activity out of the recent tasks list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }

    @Override
    public boolean isAllowedToLaunch()
    {
        // Refuses to launch while any video is marked as showing, so only one plays at a time.
        return !VideoFullscreen.sIsShowingVideoNow;
    }

    @Override
    public void beforeLaunch()
    {
        // The flag and the parameters are set even when the adaptor is stopped; only the listener
        // calls below depend on that.
        VideoFullscreen.sIsShowingVideoNow = true;
        
        FullscreenParams fullscreenParameters = createParametersObject(mPlayFromCache);
        RentavikFullscreenConfiguration.setFullscreenParams(mVideoUrl, fullscreenParameters);

        IRentavikAdaptorListener bl = getAdaptorListener();
        if(bl != null && !isStopped())
        {
            bl.didLoad(NETWORK_NAME, true);
            bl.shownFullscreen(FULLSCREEN_INFO);
        }
    }
    
    @Override
    public void onActivityNotFound(String componentName) {
        // Undoes the state that beforeLaunch set, so a failed launch does not block later videos.
        VideoFullscreen.sIsShowingVideoNow = false;
        RentavikFullscreenConfiguration.removeFullscreenParams(mVideoUrl);
    }
    
    /**
     * Shows the fullscreen video activity directly
     * @param context - a context to show fullscreen
     * @param videoUrl - a url to video
     * @param fullscreenParameters - internal parameter
     * @param tag - internal parameter for log purpose
     * @return if show video url is successful
     */
    public static boolean showActivity(Context context, String videoUrl,
            FullscreenParams fullscreenParameters, String tag)
    {
        try
        {
            // Bypasses the launcher but sets the same shared state; on ActivityNotFoundException
            // both are cleared and false is returned.
            VideoFullscreen.sIsShowingVideoNow = true;
            RentavikFullscreenConfiguration.setFullscreenParams(videoUrl, fullscreenParameters);
            context.startActivity(getIntentWithUrl(new Intent(context, RentavikFullscreenActivity.class), videoUrl));
            return true;
        }
        catch (ActivityNotFoundException ex)
        {
            RentavikFullscreenConfiguration.removeFullscreenParams(videoUrl);
            VideoFullscreen.sIsShowingVideoNow = false;
            LOG.logError(tag, "Cannot load Rentavik video player. Did you add "+RentavikFullscreenActivity.class.getName()
                    +" activity to your manifest file?");
        }
        return false;
    }
    
    @Override
    public void destroy()
    {
        super.destroy();
        // Drops the static reference so the destroyed adaptor is not reachable from it.
        sCurrentInstance = null;
    }
    
    /**
     * Launches the fullscreen video activity unless the adaptor is stopped
     */
    private void showActivity(Context context, String tag, final IActivityLauncherSource activityLauncherSource)
    {
        // A stopped adaptor launches nothing, so none of the launch hooks are used.
        if(!isStopped())
        {
            new ActivtyLauncher(activityLauncherSource, context)
                    .setNetworkName(getNetworkName()).setTag(tag).launchActivity();
        }
    }
    
    @Override
    public boolean supports(String action)
    {
        // When the video is cached, mVideoUrl is switched to the local path and every action is
        // supported. When it is not cached, the precache action starts a download and returns
        // false, while any other action returns true and the video streams from the remote URL.
        String cachedUrl = mVideoCache.hasFileInCache(mVideoUrl, mCacheUrl);
        if(cachedUrl != null)
        {
            mVideoUrl = cachedUrl;
            return true;
        }//videocache returns path to the cached video
        else
        {
            if (action.equals(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL.getCode()))
            {
                mVideoCache.cacheVideo(mVideoUrl, mCacheUrl);
                return false;
            }//if we need precache video   
        }
        return true;
    }
}
