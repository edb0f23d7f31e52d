/*
 * Runnable that builds a video view for the given URL, wires the video interface as its error and
 * playback listener, attaches media controls, puts it in place of the host's children and starts
 * playback.
 */
package com.braneria.sdk;

import android.net.Uri;
import android.widget.MediaController;

final class VideoStartTask implements Runnable {

	// ///////////////////////////////////////////////////////////////////////////
	// Constructor
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 */
	VideoStartTask(VideoInterface videoInterface, String url) {

		this.videoInterface = videoInterface;
		this.url = url;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Fields
	// ///////////////////////////////////////////////////////////////////////////
	final VideoInterface videoInterface;
	final String url;

	// ///////////////////////////////////////////////////////////////////////////
	// Method implementations
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public final void run() {
		// The view is built from the host's context and stored on the interface, replacing any
		// earlier one.
		videoInterface.videoView = new AdVideoView(
				videoInterface.host.getContext());
		videoInterface.videoView.setVideoURI(Uri.parse(url));
		videoInterface.videoView.setOnErrorListener(videoInterface);
		videoInterface.videoView.setPlaybackListener(videoInterface);
		MediaController controller = new MediaController(
				videoInterface.host.getContext());
		controller.setAnchorView(videoInterface.videoView);
		videoInterface.videoView.setMediaController(controller);
		// Clearing the host first leaves the video view as its only child.
		videoInterface.host.removeAllViews();
		videoInterface.host.addView(videoInterface.videoView);

		// Playback starts only after the view is attached to the host.
		videoInterface.videoView.start();
	}
}
