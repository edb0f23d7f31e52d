// Stand-in for the Braneria SDK's com.braneria.sdk.AdVideoView: the VideoView VideoStartTask plays an
// ad video in; the playback listener is told when playback completes.
package com.braneria.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

final class AdVideoView extends VideoView {

	AdVideoView(Context context) {
		super(context);
	}

	void setPlaybackListener(MediaPlayer.OnCompletionListener listener) {
		setOnCompletionListener(listener);
	}
}
