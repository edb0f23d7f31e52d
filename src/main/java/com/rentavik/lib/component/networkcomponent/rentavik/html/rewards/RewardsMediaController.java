/*
 * Media controller without seeking that wraps every player it is given so that pause and start
 * also report to a video listener. mPaused remembers a pause so that start reports unpaused only
 * when it follows one.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;
import android.widget.MediaController;

import com.rentavik.lib.component.networkcomponent.rentavik.NoSeekMediaController;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.MediaPlayerControlWrapper;

final class RewardsMediaController extends NoSeekMediaController {

    RewardsVideoView.IVideoEvents mVideoListener;
    boolean mPaused;

    RewardsMediaController(Context context) {
        super(context);
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        super.setMediaPlayer(new MediaPlayerControlWrapper(player) {
            @Override
            public void pause() {
                // Set even with no listener, so isPaused stays correct if a listener is attached
                // later.
                mPaused = true;
                if (mVideoListener != null) {
                    mVideoListener.paused();
                }
                super.pause();
            }

            @Override
            public void start() {
                // The first start, with no pause before it, reports nothing; start, pause, start
                // gives paused and then unpaused.
                if (mVideoListener != null && mPaused) {
                    mVideoListener.unpaused();
                }
                mPaused = false;
                super.start();
            }
        });
    }

    RewardsVideoView.IVideoEvents getVideoListener() {
        return mVideoListener;
    }

    void setVideoListener(RewardsVideoView.IVideoEvents videoListener) {
        this.mVideoListener = videoListener;
    }

    boolean isPaused() {
        return this.mPaused;
    }
}
