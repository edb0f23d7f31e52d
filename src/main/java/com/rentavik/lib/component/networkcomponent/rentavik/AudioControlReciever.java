/*
 * Mutes or restores an attached MediaPlayer whenever the phone's ringer mode changes. Registration
 * for the ringer-mode broadcast is tracked in mRegistered, so repeated register or unregister
 * calls do nothing. The player must be supplied through setMediaPlayer before a broadcast arrives;
 * otherwise the change is only logged.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.rentavik.lib.util.LoggerExt;

public class AudioControlReciever extends BroadcastReceiver{

	private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = AudioControlReciever.class.getSimpleName();
    private static final int MUTED_VOLUME = 0;
    private static final int NORMAL_VOLUME = 100;
    
    private AudioManager mAudioManager;
    private final Context mContext;
    private boolean mRegistered;
    private MediaPlayer mMediaPlayer;

    public AudioControlReciever(Context context) {
        mContext = context;
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }
    
    public void registerReciever() {
        // The guard keeps the receiver from being registered twice with the context, and matches
        // the guard in unRegisterReciever.
        if (!mRegistered) {
            mContext.registerReceiver(this, new IntentFilter("android.media.RINGER_MODE_CHANGED"));
            mRegistered = true;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mMediaPlayer) {
		this.mMediaPlayer = mMediaPlayer;
	}

	public void unRegisterReciever() {
        if (mRegistered) {
            mContext.unregisterReceiver(this);
            mRegistered = false;
        }
    }
    
    private void setVolume(int value) {
        // The value maps to a gain on a logarithmic curve: gain = 1 - ln(100 - value) / ln(100). A
        // value of 0 gives 1 - 1 = 0, which is silent. A value of 100 skips the log and gives 1.0,
        // which is full. A value of 50 gives about 1 - 0.85 = 0.15.
        double deltaVolumeExp = (NORMAL_VOLUME - value) > 0 ? Math.log(NORMAL_VOLUME - value) : 0.0;
        float deltaVolume = (float) (1.0 - (deltaVolumeExp / Math.log(NORMAL_VOLUME)));
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(deltaVolume, deltaVolume);
        } else {
            LOG.logDebug(TAG,"Can not set volume for MediaPlayer due it hasn't been set before.");
        }
        
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.logDebug(TAG, "Ringer mode changed");
        // The current mode is read from AudioManager rather than from the intent, so only the
        // state at delivery time matters. Silent and vibrate both mute, normal restores full
        // volume, and any other mode leaves the volume as it is.
        switch (mAudioManager.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
        case AudioManager.RINGER_MODE_VIBRATE:
            setVolume(MUTED_VOLUME);
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            setVolume(NORMAL_VOLUME);
            break;
        default:
            break;
        }
    }
}
