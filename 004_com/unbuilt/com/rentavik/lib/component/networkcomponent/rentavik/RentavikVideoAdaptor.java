/*
 * Interstitial video ad that plays through RentavikFullscreenActivity using the video
 * implementation. A non-empty video URL from the response is required, and it is swapped for a
 * local path whenever VideoCache already holds the file. Playing goes through ActivtyLauncher with
 * this adaptor as the launch source. isAllowedToLaunch refuses while a video is showing, and
 * beforeLaunch marks one as showing and stores the player parameters keyed by URL. getIntent
 * builds the launch intent, and onActivityNotFound clears the flag again. The static Activity
 * overload of showActivity does the same steps without the launcher.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.service.SdCardWatchingService;

import java.lang.ref.WeakReference;
import java.util.Map;

final class RentavikVideoAdaptor extends AbstractRentavikAdaptor {

    /**
     * The name of network
     */
    private static final String	NETWORK_NAME	= "rentavikVideo";
    String				    mVideoUrl;
    private boolean			mPlayFromCache;
    private VideoCache 		mVideoCache;


    RentavikVideoAdaptor(Context context, String viewId) {
        super(context, viewId);
        mTag = viewId + " VideoAdaptor";
        SdCardWatchingService.startWatching(context);
        VideoCache.initCache(context);
        mVideoCache = VideoCache.getInstance();
    }

    @Override
    protected void checkParameters(Map<String, ?> data) throws IllegalArgumentException {
        super.checkParameters(data);

        // Read here so that every later step can rely on a non-empty URL.
        mVideoUrl = getResponseData().getVideoUrl();
        if(mVideoUrl == null || mVideoUrl.length() == 0){
            throw new IllegalArgumentException("video url can not be null");
        }
    }

    @Override
    public View precacheAd() {
        // Video has no view to precache; caching is started from supports instead.
        return null;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public View getNewAd() {
        // A cached file is played from its local path and is treated as already prepared.
        String cachedPath = mVideoCache.hasFileInCache(mVideoUrl);
        boolean isCached = false;
        if(cachedPath != null){
            mVideoUrl = cachedPath;
            isCached = true;
        }
        play(isCached);
        return null;
    }

    @Override
    public void precacheInterstitialAd() {
        // Reports loaded at once, because supports has already confirmed that the file is cached
        // before this is reached.
        getAdaptorListener().didLoad(NETWORK_NAME, true);
    }

    @Override
    public void showPrecachedInterstitialAd() {
        play(true);
    }

    private void play(boolean isPrecached) {
        // Stored for beforeLaunch, which the launcher calls later to build the player parameters.
        mPlayFromCache = isPrecached;
        showActivity(getContext(), mTag, this);
    }

    private VideoPlayerParams createParametersObject(boolean isPrecached) {
        VideoPlayerParams params = new VideoPlayerParams();
        params.mComponent = new WeakReference<IRentavikAdaptor>(this);
        params.mVideoURL = mVideoUrl;
        params.mIsPrepared = isPrecached;
        ResponseBean.ResponseData responseData = getResponseData();
        // The middle and end callback arrays come from the response, for the player to use during
        // and after playback.
        params.mMiddleVideoCallback = responseData.getValidCbmArray();
        params.mEndVideoCallback = responseData.getValidCbeArray();
        return params;
    }

    @Override
    public Intent getIntent() {
        Intent i = new Intent(getContext().getApplicationContext(), RentavikFullscreenActivity.class);
        i.putExtra("imlementationIdKey", VideoFullscreen.IMPLEMENTATION_ID);
        i.putExtra("videoUrl", mVideoUrl);
        // The activity gets this value under "hideCloseAfter"; its unit is not shown here.
        i.putExtra("hideCloseAfter", 5000);
        // The activity is kept out of the back stack and out of recent tasks.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return i;
    }

    @Override
    public boolean isAllowedToLaunch() {
        return !VideoFullscreen.sIsShowingVideoNow;
    }

    @Override
    public void beforeLaunch() {
        // The flag is set before the activity starts, so a second launch is refused by
        // isAllowedToLaunch.
        VideoFullscreen.sIsShowingVideoNow = true;
        VideoPlayerParams parameters = createParametersObject(mPlayFromCache);
        // Parameters are stored under the current URL, which may already be the cached path.
        RentavikVideoPlayerConfiguration.setVideoPlayerParams(mVideoUrl, parameters);
    }



    @Override
    public void onActivityNotFound(String url) {
        VideoFullscreen.sIsShowingVideoNow = false;
    }

    /**
     * Returns true once the activity has been started, and false, with the flag reset, when it is
     * not declared.
     */
    static boolean showActivity(Activity activity, String url, VideoPlayerParams parameters, String tag) {
        try {
            VideoFullscreen.sIsShowingVideoNow = true;
            // Stored before startActivity, so the player can find them under the same URL passed
            // in "videoUrl".
            RentavikVideoPlayerConfiguration.setVideoPlayerParams(url, parameters);
            Intent intent = new Intent(activity.getApplicationContext(), RentavikFullscreenActivity.class);
            intent.putExtra("imlementationIdKey", VideoFullscreen.IMPLEMENTATION_ID);
            intent.putExtra("videoUrl", url);
            intent.putExtra("hideCloseAfter", 5000);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
            return true;
        } catch(ActivityNotFoundException ex) {
            VideoFullscreen.sIsShowingVideoNow = false;
            LOG.logError(tag, "Cannot load Rentavik video player. Did you add com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity activity to your manifest file?");
            return false;
        }
    }

    static void showActivity(Context context, String tag, IActivityLauncherSource callback) {
        new ActivtyLauncher(callback, context).setTag(tag).launchActivity();
    }

    @Override
    public boolean supports(String action) {
        // If the file is not cached and the action is PRECACHE_INTERSTITIAL, caching starts and
        // false is returned, so the ad is not reported yet. Once the file is cached, the URL
        // becomes the local path and every action returns true.
        String cachedPath = mVideoCache.hasFileInCache(mVideoUrl);
        if (cachedPath == null) {
            if (action.equals(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL.getCode())) {
                mVideoCache.cacheVideo(mVideoUrl);
                return false;
            }
        } else {
            mVideoUrl = cachedPath;
        }
        return true;
    }
}
