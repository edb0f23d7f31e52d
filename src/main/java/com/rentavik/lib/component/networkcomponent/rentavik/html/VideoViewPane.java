package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.rentavik.AudioControlReciever;
import com.rentavik.lib.component.networkcomponent.rentavik.NoSeekMediaController;
import com.rentavik.lib.util.Utils;

/**
 * Overall wrapper for {@link VideoView} that is used for showing Video creatives to end-user
 *
 */
@SuppressLint("NewApi")
public class VideoViewPane extends FrameLayout {

	/**
	 * Internal VideoView that handles main video logic
	 */
	private volatile VideoView mVideoView;
	/**
	 * {@link FrameLayout} used for showing a progress bar view
	 */
	private FrameLayout mProgressDialog;
	/**
	 * Cached video URL
	 */
	private String mVideoUrl;
	/**
	 * Controller for a video
	 */
	NoSeekMediaController mController;
	/**
	 * Indicates that the current video has been restarted
	 */
	boolean mVideoRestarted;
	/**
	 * Components that manages old audio settings
	 */
	final AudioControlReciever mAudioControl;

	/**
	 * Default constructor
	 */
	public VideoViewPane(Context context) {
		// The pane is always black, so the player controls never sit over a transparent area next
		// to the video.
		super(context);
		// set color to black in order to avoid
		// view playback controllers to overlap
		// with video view
		this.setBackgroundColor(Color.BLACK);
		// On API level 8 and above an anonymous subclass hides the controller after each
		// configuration change; older levels get a plain VideoView.
		mVideoView = Build.VERSION.SDK_INT >= 8 ? new VideoView(context) {
			/**
			 * Configuration changed handler
			 */
			protected void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);
				// reset controller in order to be sure that
				// resize won't cause the controller to disappear
				getMediaController().hide();
			}
		} : new VideoView(context);
		// Media overlay Z order keeps the video surface above the window but below other overlay
		// surfaces.
		mVideoView.setZOrderMediaOverlay(true);
		mVideoView.setMediaController(getMediaController());
		// add at first! in order to avoid blinking
		int fillparentVal = Utils.getFillparentValue();
		// The video view is added before the loading bar, so the bar, added second, draws on top
		// of it until hideProgress removes it.
		addView(mVideoView, new LayoutParams(fillparentVal, fillparentVal,
				android.view.Gravity.CENTER));
		// replace progress bar with our custom one
		mProgressDialog = new LoadingBarView(getContext());
		mProgressDialog.setBackgroundColor(Color.BLACK);
		// Same fill-parent size and centre gravity as the video, so the black loading bar fully
		// covers the video while it prepares.
		addView(mProgressDialog, new LayoutParams(fillparentVal, fillparentVal,
				android.view.Gravity.CENTER));
		mAudioControl = new AudioControlReciever(context);
	}

	/**
	 * Overridden method for extra consuming a touch event in order to avoid
	 * dropping playback events to the creative HTML
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// do nothing, need to disable floating view
		return true;
	}

	/**
	 * Returns cached media controller
	 */
	protected MediaController getMediaController() {
		// Lazily created once and then reused, so the constructor, the prepared listener and
		// getController all work with the same controller.
		if (mController == null) {
			mController = new NoSeekMediaController(getContext());
		}
		return mController;
	}

	/**
	 * Performs actual playing of a video at the given URL
	 *
	 * @param url
	 *            URL for a video
	 */
	public void playVideo(String url) {
		// intercept global audio state
		mAudioControl.registerReciever();
		// cache video URL (will be used for seek back when out of focus)
		this.mVideoUrl = url;
		// reset indicator in order to be able to catch a restarting video
		mVideoRestarted = false;
		// set new video URL to a player
		this.mVideoView.setVideoPath(url);
		// start playing video
		mVideoView.start();
	}

	/**
	 * Restarts current video
	 */
	public void restartVideo() {
		// Set before preparation starts, so the prepared listener sees it and skips the outer
		// onPrepared callback for this restart.
		mVideoRestarted = true;
		// stop local player
		this.mVideoView.stopPlayback();
		// set url for this player
		mVideoView.setVideoPath(mVideoUrl);
		// immediately pause a video (prepare state at this point)
		((VideoView) getVideoView()).pause();
	}

	/**
	 * Stops playing of current video
	 */
	public void destroy() {
		// hide progress
		hideProgress();
		// unregister audio control receiver
		mAudioControl.unRegisterReciever();
		// finally stop playback
		mVideoView.stopPlayback();
	}

	/**
	 * Specifies outer application listeners that can perform actions with
	 * creative playback events
	 *
	 * @param onPrep
	 *            prepare callback
	 * @param onCompl
	 *            completion callback
	 * @param onError
	 *            error callback
	 */
	public void setListeners(final OnPreparedListener onPrep,
			OnCompletionListener onCompl, OnErrorListener onError) {
		if (onPrep != null) {
			// The wrapper is installed only when onPrep is non-null; with a null onPrep, the
			// progress view is not hidden and the controller is not shown on prepare.
			mVideoView.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer arg0) {
					// set media player
					mAudioControl.setMediaPlayer(arg0);
					// hide progress locally!
					hideProgress();
					// show controller here in order to avoid blinking
					getMediaController().show();
					// if we've just restart video - it means that it went into
					// background and back to foreground
					if (!mVideoRestarted) {
						onPrep.onPrepared(arg0);
					}
				}
			});
		}
		if (onError != null) {
			// A null error or completion listener leaves any previously set listener in place
			// instead of clearing it.
			mVideoView.setOnErrorListener(onError);
		}
		if (onCompl != null) {
			mVideoView.setOnCompletionListener(onCompl);
		}
	}

	/**
	 * @return the videoView
	 */
	public VideoView getVideoView() {
		return mVideoView;
	}

	/**
	 * Removes progress dialog view from the frame layout
	 */
	public void hideProgress() {
		// Calling this again after the view has been removed does nothing.
		removeView(mProgressDialog);
	}

	/**
	 * @return the progressDialog
	 */
	public FrameLayout getProgressDialog() {
		return mProgressDialog;
	}

	/**
	 * @param progressDialog
	 *            the progressDialog to set
	 */
	public void setProgressDialog(FrameLayout progressDialog) {
		this.mProgressDialog = progressDialog;
	}

	/**
	 * @return the controller
	 */
	public MediaController getController() {
		return getMediaController();
	}

	/**
	 * @param videoView
	 *            the videoView to set
	 */
	public void setVideoView(VideoView videoView) {
		// Replaces only the field; the old view stays in the layout and the new one is not added
		// or given listeners.
		this.mVideoView = videoView;
	}

	/**
	 * @return the videoUrl
	 */
	String getVideoUrl() {
		return mVideoUrl;
	}

	public AudioControlReciever getAudioControl() {
		return mAudioControl;
	}
}
