/*
 * Implements the platform media-control interface by delegating each of its eleven methods to a
 * second control instance chosen at construction.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.wrapper;

import android.widget.MediaController;

/**
 * Forwards every MediaPlayerControl call unchanged to the wrapped control; it adds no state or
 * checks, so a null control fails on the first call rather than at construction.
 */
public class MediaPlayerControlWrapper implements MediaController.MediaPlayerControl {

    /**
     * Final and set only in the constructor, so every call for the wrapper's whole life reaches
     * the same control.
     */
    private final MediaController.MediaPlayerControl mPlayerControl;

    public MediaPlayerControlWrapper(final MediaController.MediaPlayerControl playerControl) {
        mPlayerControl = playerControl;
    }
    
    @Override
    public boolean canPause() {
        return mPlayerControl.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return mPlayerControl.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return mPlayerControl.canSeekForward();
    }

    @Override
    public int getBufferPercentage() {
        // No clamping is done here, so any value the wrapped control reports, even outside 0 to
        // 100, passes through.
        return mPlayerControl.getBufferPercentage();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayerControl.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mPlayerControl.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mPlayerControl.isPlaying();
    }

    @Override
    public void pause() {
        mPlayerControl.pause();
    } 

    @Override
    public void seekTo(int pos) {
        // The position goes through unchecked; range handling, if any, is left to the wrapped
        // control.
        mPlayerControl.seekTo(pos);        
    }

    @Override
    public void start() {
        mPlayerControl.start();
    }

    @Override
    public int getAudioSessionId() {
        return mPlayerControl.getAudioSessionId();
    }
}
