/*
 * Reports when playback of a VideoView passes its midpoint, and sends end-of-video tracking
 * requests. A tracker built with a non-empty URL array holds one runnable;
 * startMiddlepointTracking runs it on a background thread. That thread reads the duration, polls
 * the position about once a second, and on first reaching half sends one request per URL and
 * cancels itself. pause, resume and cancel only change volatile flags that the loop reads, and
 * cancel is one-way. trackVideoEnd is static and sends one request per non-null URL.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.widget.VideoView;

import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Arrays;

public final class VideoTracker {
    
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "VideoTracker";
    /**
     * Poll interval in milliseconds, also used as the wait while paused or past the end.
     */
    private static final int SLEEP_DELAY = 1000;
    
    final VideoView mPlayer;
    final String[] mMiddleTrackUrl;
    /**
     * Set once by cancel and never cleared; it ends the polling loop.
     */
    volatile boolean mCancelled;
    volatile boolean mPaused;
    private Runnable mTracker;
    
    
    /**
     * With a null or empty URL array no runnable is made, so startMiddlepointTracking does
     * nothing.
     */
    VideoTracker(VideoView videoView, String[] middleTrackUrl) {
        mPlayer = videoView;
        mMiddleTrackUrl = middleTrackUrl;
        if (middleTrackUrl != null && middleTrackUrl.length > 0) {
            mTracker = createTrackerRunnable();
        } else {
            LOG.logWarning(TAG, "Track video middle request will not be sent because of the url is null.");
        }
    }
    
    private Runnable createTrackerRunnable() {
        return new Runnable() {
            public void run() {
                Utils.lowerCurrentThreadPriority();
                int currentPosition = 0;
                // If the duration stays unknown (-1), the starting position 0 is already >= total,
                // so the loop only sleeps until it is cancelled.
                final int total = getVideoDuration();
                LOG.logInfo(TAG, "Video duration: {0}", total);
                // For example, a 30000 ms video gives a middle of 15000, and a polled position of
                // 15200 triggers the request.
                final int middle = total / 2;
                while (!mCancelled) {
                    if (mPaused || currentPosition >= total) {
                        sleep(SLEEP_DELAY);
                        continue;
                    }
                    currentPosition = mPlayer.getCurrentPosition();
                    // Only a position in the range [middle, total) counts; cancel ends the loop,
                    // so the requests go out once.
                    if (currentPosition >= middle && currentPosition < total) {
                        LOG.logInfo(TAG, "Sending track video middle request...");
                        sendRequest(mMiddleTrackUrl, "VideoTracker TrackMiddle");
                        cancel();
                    } else {
                        sleep(SLEEP_DELAY);
                    }
                }
            }
            
            private void sendRequest(String[] urls, String tag) {
                for (String url : urls) {
                    RequestManager.makeTrackEventRequest(url, tag);
                }
            }

            // Tries up to three times, 300 ms apart, for a positive duration, and returns the last
            // value read if none arrives.
            private int getVideoDuration() {
                int total = -1;
                for (int i = 0; i < 3; i++) {
                    sleep(300);
                    total = mPlayer.getDuration();
                    if  (total > 0) {
                        break;
                    }
                }
                return total;
            }
        };
    }
    
    /**
     * Interrupts are swallowed, so an interrupt only shortens the current wait.
     */
    static void sleep(int interval) {
        try {
            Thread.sleep(interval);
        } catch (InterruptedException ignored) {
            //do nothing
        }
    }
    
    
    /**
     * Each call starts a new thread named after the URL list; it does nothing when no URLs were
     * given or after cancel has cleared the runnable.
     */
    void startMiddlepointTracking() {
        if (mTracker != null) {
            LOG.logDebug(TAG, "Started middle point tracker...");
            final Thread thread = new Thread(mTracker);
            thread.setName(Arrays.toString(mMiddleTrackUrl) + " tracker");
            thread.start();
        }
    }
    
    
    void pause() {
        setPaused(true);
    }
    
    void resume() {
        setPaused(false);
    }
    
    /**
     * The flag is set even without a runnable; only the log depends on one existing.
     */
    private void setPaused(boolean isPaused) {
        if (mTracker != null) {
            LOG.logDebug(TAG, isPaused ? "Pause video watch thread." : "Unpause video watch thread.");
        }
        mPaused = isPaused;
    }
    
    /**
     * Pauses, drops the runnable so that later starts do nothing, and sets mCancelled; repeated
     * calls are ignored.
     */
    void cancel() {
        if (!mCancelled) {
            setPaused(true);
            if (mTracker != null) {
                LOG.logDebug(TAG, "Cancel video watch thread.");
                mTracker = null;
            }
            mCancelled = true;
        }
    }
    
    
    /**
     * Sends one request per entry under the same request id; null entries are only logged as a
     * warning.
     */
    static void trackVideoEnd(String[] endVideoUrl) {
        String requestId = "VideoTracker TrackEnd";
        for (String url : endVideoUrl) {
            sendRequest(url, requestId, "Can not send watch-to-the-end track request because of urls are null");
        }
    }
    
    private static void sendRequest(String requestVideoUrl, String requestId, String failMessage) {
        if (requestVideoUrl != null) {
            RequestManager.makeTrackEventRequest(requestVideoUrl, requestId);
        } else {
            LOG.logWarning(TAG, failMessage);
        }
    }

}
