/*
 * Closes the custom video view through the ad view's chrome client once fullscreen media playback
 * reaches its end.
 */
package com.braneria.android.sdk;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	private FullscreenChromeClient fullscreen;
	
	VideoCompletionListener(FullscreenChromeClient fullscreen) {
		this.fullscreen = fullscreen;
	}
	
	@Override
	public final void onCompletion(MediaPlayer arg0) {
		fullscreen.adView.chromeClient.onHideCustomView();
	}
	
}
