/*
 * Video pane that plays a cached copy of a video when the video cache has one and reports playback
 * to an IVideoEvents listener. It registers itself as the base pane's prepared, completion and
 * error listener, while the overridden setListeners only stores outside listeners, which its own
 * callbacks then call. Once prepared, a single background thread polls the position each second
 * and reports it while the video plays. Pause and unpause come from the RewardsMediaController,
 * which is given the same listener.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.rentavik.NoSeekMediaController;
import com.rentavik.lib.component.networkcomponent.rentavik.html.VideoViewPane;
import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoCache;
import com.rentavik.lib.util.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

final class RewardsVideoView extends VideoViewPane
        implements Runnable, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, ThreadFactory {

    interface IVideoEvents {
        void timeUpdate(int timeMs);
        void error();
        void started();
        void ended();
        void paused();
        void unpaused();
    }

    /**
     * One-thread scheduler whose thread comes from newThread below; destroy shuts it down and
     * drops it.
     */
    private ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(this);
    /**
     * Volatile because the timer thread reads it in run while other code may replace it.
     */
    private volatile IVideoEvents mVideoEventsListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnPreparedListener mOnPrepListener;

    /**
     * Cleared by playVideo and set by onPrepared, so it is true only after the current video is
     * ready.
     */
    private volatile boolean mPrepared;
    private RewardsMediaController mRewardsMediaController;
    private String mOriginalVideoUrl;

    RewardsVideoView(Context context) {
        super(context);
        // Calls the base method directly, since the override below would only store these as
        // outside listeners.
        super.setListeners(this, this, this);
    }

    @Override
    public void setListeners(
            MediaPlayer.OnPreparedListener preparedListener,
            MediaPlayer.OnCompletionListener completionListener,
            MediaPlayer.OnErrorListener errorListener) {
        this.mOnPrepListener = preparedListener;
        this.mOnCompletionListener = completionListener;
        this.mOnErrorListener = errorListener;
    }

    public void run() {
        // Lowers the timer thread's priority on every tick.
        Utils.lowerCurrentThreadPriority();
        VideoView videoView = getVideoView();
        // Reports nothing while paused, before the video view exists, or with no listener set.
        if (mVideoEventsListener != null && videoView != null && videoView.isPlaying()) {
            mVideoEventsListener.timeUpdate(videoView.getCurrentPosition());
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        VideoView videoView = getVideoView();
        videoView.setMediaController(null);

        this.mExecutor.shutdownNow();
        this.mExecutor = null;
        this.mOnPrepListener = null;
        this.mOnCompletionListener = null;
        this.mOnErrorListener = null;
    }

    IVideoEvents getVideoEventsListener() {
        return mVideoEventsListener;
    }

    void setVideoEventsListener(IVideoEvents videoEventsListener) {
        mVideoEventsListener = videoEventsListener;
        // getMediaController creates the controller if needed and only returns a
        // RewardsMediaController, so the cast holds.
        this.mRewardsMediaController = (RewardsMediaController) getMediaController();
        this.mRewardsMediaController.setVideoListener(videoEventsListener);
    }

    @Override
    protected NoSeekMediaController getMediaController() {
        // Created lazily on first request.
        if (this.mRewardsMediaController == null) {
            this.mRewardsMediaController = new RewardsMediaController(getContext());
        }
        return this.mRewardsMediaController;
    }

    public Thread newThread(Runnable r) {
        return new Thread(r);
    }

    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (mVideoEventsListener != null) {
            mVideoEventsListener.started();
        }
        // First tick at once, then every second; positions are in milliseconds, so 2.5 s into the
        // video reports 2500.
        mExecutor.scheduleAtFixedRate(this, 0, 1, TimeUnit.SECONDS);
        if (mOnPrepListener != null) {
            mOnPrepListener.onPrepared(mp);
        }
    }

    public void onCompletion(MediaPlayer mp) {
        // The outside listener runs before ended is reported.
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
        if (mVideoEventsListener != null) {
            mVideoEventsListener.ended();
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mVideoEventsListener != null) {
            mVideoEventsListener.error();
        }
        if (mOnErrorListener != null) {
            // The outside listener's result decides whether the error counts as handled; without
            // one, false is returned.
            return mOnErrorListener.onError(mp, what, extra);
        }
        return false;
    }

    @Override
    public void playVideo(String videoUrl) {
        // A non-null result is the cached copy played instead of the given URL; the given URL is
        // kept for getOriginalVideoUrl.
        String localUrl = VideoCache.getInstance(getContext()).hasFileInCache(videoUrl);

        mOriginalVideoUrl = videoUrl;
        mPrepared = false;
        super.playVideo(localUrl != null ? localUrl : videoUrl);
    }

    boolean isPrepared() {
        return this.mPrepared;
    }

    boolean isPaused() {
        return this.mRewardsMediaController.isPaused();
    }

    @SuppressWarnings("javadoc")
    String getOriginalVideoUrl() {
        return this.mOriginalVideoUrl;
    }
}
