// Stand-in for the Braneria SDK's com.braneria.sdk.VideoInterface: the "Video" JavaScript bridge of a
// VideoAdWebView; holds the host view and the AdVideoView that VideoStartTask creates, and gets its
// playback errors/completion and the ready call of VideoReadyTask.
package com.braneria.sdk;

import android.media.MediaPlayer;

final class VideoInterface implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	final VideoAdWebView host;
	AdVideoView videoView;

	VideoInterface(VideoAdWebView host) {
		this.host = host;
	}

	void onVideoReady() {
		AdLogger.log("VIDEO READY");
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		AdLogger.log("VIDEO ERROR " + what + " " + extra);
		return false;
	}

	public void onCompletion(MediaPlayer mp) {
		AdLogger.log("VIDEO COMPLETE");
	}
}
