package com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.OrmmaController;
import com.rentavik.lib.util.LoggerExt;

/**
 * Plays the audio or video item an ORMMA ad asked for.
 */
public class OrmmaPlayer extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = OrmmaPlayer.class.getSimpleName();

    private OrmmaController.PlayerProperties mProperties;
    private String mUrl;
    private OrmmaPlayerListener mListener;

    public OrmmaPlayer(final Context context) {
        super(context);
    }

    public void setPlayData(final OrmmaController.PlayerProperties properties, final String url) {
        // Null properties fall back to the defaults: autoplay and controls on, no loop, sound on.
        mProperties = properties != null ? properties : new OrmmaController.PlayerProperties();
        mUrl = url;
    }

    public void setListener(final OrmmaPlayerListener listener) {
        mListener = listener;
    }

    public void playAudio() {
        play();
    }

    public void playVideo() {
        play();
    }

    private void play() {
        // A missing URL is reported through onError with a null player and zero codes, so the
        // listener still gets onError.
        if (mUrl == null) {
            LOG.logWarning(TAG, "Nothing to play: url is null");
            onError(null, 0, 0);
            return;
        }
        if (mProperties.showControl) {
            final MediaController controller = new MediaController(getContext());
            controller.setAnchorView(this);
            setMediaController(controller);
        }
        // The listeners are set before setVideoURI, so a quick prepare or error is not missed.
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setVideoURI(Uri.parse(mUrl));
        // VideoView holds a start made before preparation until the media is ready.
        if (mProperties.autoPlay) {
            start();
        }
    }

    public void releasePlayer() {
        stopPlayback();
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Mute and loop need the MediaPlayer, so they are applied on every prepare.
        if (mProperties.audioMuted) {
            mp.setVolume(0f, 0f);
        }
        mp.setLooping(mProperties.doLoop);
        if (mListener != null) {
            mListener.onPrepared();
        }
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        if (mListener != null) {
            mListener.onComplete();
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        LOG.logError(TAG, "Playback of {0} failed: {1}, {2}", mUrl, what, extra);
        if (mListener != null) {
            mListener.onError();
        }
        // True marks the error as handled. VideoView then shows no error dialog and does not call
        // onCompletion.
        return true;
    }
}
