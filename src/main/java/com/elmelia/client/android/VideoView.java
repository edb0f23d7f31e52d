/*
 * A SurfaceView that plays one video source through its own MediaPlayer and tracks two states:
 * currentState, what the player is doing, and targetState, what the caller last asked for. Setting
 * a source calls openVideo, which does nothing until the surface exists; surfaceCreated calls it
 * again, and the player is prepared asynchronously. Calls to start, pause and seekTo made before
 * preparation only record the target or a pending seek, and preparedHandler or surfaceChanged act
 * on them once the player is ready and the surface matches the video size. MediaPlayer events go
 * first to the private handlers, which update state and then forward to the listeners set by the
 * owner.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.FileDescriptor;
import java.io.IOException;

@SuppressWarnings("javadoc")
final class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

	private String tag = "VVidView";
	private Uri uri;
	private FileDescriptor fileDescriptor;
	/**
	 * Cached length in milliseconds; -1 means not yet known.
	 */
	private int duration;
	private int currentState = STATE_IDLE;
	private int targetState = STATE_IDLE;
	/**
	 * Null until surfaceCreated and again after surfaceDestroyed; openVideo cannot create a player
	 * without it.
	 */
	private SurfaceHolder surfaceHolder = null;
	private MediaPlayer mediaPlayer = null;
	private boolean canPauseFlag;
	private boolean canSeekForwardFlag;
	private int bufferPercentage;
	/**
	 * A seek requested before the player was usable, applied by preparedHandler or surfaceChanged;
	 * 0 means none is pending.
	 */
	private int seekWhenReady;
	private int videoWidth;
	private int videoHeight;
	/**
	 * Last surface size from surfaceChanged, compared with the video size to decide when playback
	 * may start.
	 */
	private int surfaceWidth;
	private int surfaceHeight;

	private Context context;

	/**
	 * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as states where
	 * the player may be controlled.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;

	public VideoView(final Context context) {
		super(context);
		this.context = context;
		this.initVideoView();
	}

	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Scales one side down to keep the video's aspect ratio. Example: a 640x360 video in
		// 1000x1000 gives 640*1000 > 1000*360, so height becomes 1000*360/640 = 562.
		int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
		int height = getDefaultSize(this.videoHeight, heightMeasureSpec);

		if ((this.videoWidth > 0) && (this.videoHeight > 0)) {

			if ((this.videoWidth * height) > (width * this.videoHeight)) {
				height = (width * this.videoHeight) / this.videoWidth;
			}
			else if ((this.videoWidth * height) < (width * this.videoHeight)) {
				width = (height * this.videoWidth) / this.videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	private void initVideoView() {
		this.videoWidth = 0;
		this.videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;
	}

	public final void setVideoUri(final Uri uri) {
		// Clears any pending seek; if the surface does not exist yet, openVideo returns and
		// surfaceCreated opens the source later.
		this.seekWhenReady = 0;
		this.uri = uri;
		openVideo();
		requestLayout();
		invalidate();
	}

	public final void setVideoFileDescriptor(final FileDescriptor fileDescriptor) {
		this.seekWhenReady = 0;
		this.fileDescriptor = fileDescriptor;
		openVideo();
		requestLayout();
		invalidate();
	}

	public final void release() {
		// Resets before releasing and returns both states to idle; with no player it changes
		// nothing.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			targetState = STATE_IDLE;
		}
	}

	private void openVideo() {

		// Without a surface or a source there is nothing to open yet.
		if ((surfaceHolder == null) || (uri == null && fileDescriptor == null)) {
			return;
		}

		// Broadcasts a pause command to the music service so background music does not play over
		// the video.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);

		// false keeps targetState, so a start requested before the surface existed still takes
		// effect once the player is prepared.
		resetPlayer(false);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset();
			mediaPlayer.setOnPreparedListener(preparedHandler);
			mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
			duration = -1;
			mediaPlayer.setOnCompletionListener(completionHandler);
			mediaPlayer.setOnErrorListener(errorHandler);
			mediaPlayer.setOnInfoListener(infoListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			bufferPercentage = 0;

			// A URI takes precedence when both a URI and a descriptor have been set.
			if (uri != null) {
				mediaPlayer.setDataSource(context, uri);
			}
			else {
				mediaPlayer.setDataSource(fileDescriptor);
			}

			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();

			// we don't set the target state here either, but preserve the
			// target state that was there before.
			currentState = STATE_PREPARING;

		}
		catch (final IOException ex) {
			Log.w(tag, "Unable to open content: u=" + uri + ", f=" + fileDescriptor, ex);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			// The failure is routed through errorHandler so the owner's error listener sees it as
			// if the player had reported it.
			errorHandler.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		catch (final IllegalArgumentException ex) {
			Log.w(tag, "Unable to open content: u=" + uri + ", f=" + fileDescriptor, ex);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			errorHandler.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
	}

	public final void setOnPreparedListener(final MediaPlayer.OnPreparedListener listen) {
		this.preparedListener = listen;
	}

	public final void setOnCompletionListener(final MediaPlayer.OnCompletionListener listen) {
		this.completionListener = listen;
	}

	public final void setOnErrorListener(final MediaPlayer.OnErrorListener listen) {
		this.errorListener = listen;
	}

	/**
	 * Only surfaceDestroyed passes true, forgetting what the caller asked for along with the
	 * player.
	 */
	private void resetPlayer(final boolean resetTargetState) {

		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			if (resetTargetState) {
				targetState = STATE_IDLE;
			}
		}
	}

	private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {

			// Resizes the surface to the video so surfaceChanged can later see matching sizes and
			// start playback.
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if ((videoWidth != 0) && (videoHeight != 0)) {
				getHolder().setFixedSize(videoWidth, videoHeight);
			}
		}
	};

	private MediaPlayer.OnPreparedListener preparedHandler = new MediaPlayer.OnPreparedListener() {

		@Override
		public final void onPrepared(final MediaPlayer mp) {
			currentState = STATE_PREPARED;
			canPauseFlag = true;
			canSeekForwardFlag = true;
			canSeekForwardFlag = true;

			// The owner's listener runs first; AdPlayer, when registered, clears its preparing
			// flag there and posts a start.
			if (preparedListener != null) {
				preparedListener.onPrepared(mediaPlayer);
			}

			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();

			final int seekToPosition = seekWhenReady;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}

			// Starts at once only if the surface already has the video's size, or if the video
			// reports no size; otherwise surfaceChanged starts it after setFixedSize resizes the
			// surface.
			if ((videoWidth != 0) && (videoHeight != 0)) {
				getHolder().setFixedSize(videoWidth, videoHeight);

				if ((surfaceWidth == videoWidth) && (surfaceHeight == videoHeight)) {

					if (targetState == STATE_PLAYING) {
						start();
					}
					else if (!isPlaying() && ((seekToPosition != 0) || (getCurrentPosition() > 0))) {
						// paused at a saved position: nothing more to do
					}
				}
			}
			else {
				if (targetState == STATE_PLAYING) {
					start();
				}
			}
		}
	};

	private MediaPlayer.OnCompletionListener completionHandler = new MediaPlayer.OnCompletionListener() {

		@Override
		public final void onCompletion(final MediaPlayer mp) {
			currentState = STATE_PLAYBACK_COMPLETED;
			targetState = STATE_PLAYBACK_COMPLETED;
			if (completionListener != null) {
				completionListener.onCompletion(mediaPlayer);
			}
		}
	};

	private MediaPlayer.OnErrorListener errorHandler = new MediaPlayer.OnErrorListener() {

		// Always returns true whatever the owner's listener returns; a MediaPlayer error listener
		// returning true keeps the player from also calling the completion listener.
		public boolean onError(final MediaPlayer mp, final int framework_err, final int impl_err) {

			Log.e(tag, "Error: " + framework_err + "," + impl_err);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;

			/* If an error handler has been supplied, use it and finish. */
			if (errorListener != null) {
				if (errorListener.onError(mediaPlayer, framework_err, impl_err)) {
					return true;
				}
			}

			return true;
		}
	};

	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(final MediaPlayer mp, final int info, final int extra) {
			// Returning false leaves info events unhandled; they are only logged.
			Log.e(tag, "MP Info: " + info + "," + extra);
			return false;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {

		public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
			bufferPercentage = percent;
			Log.v(tag, "MP Buffer:" + percent);
		}
	};

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		public final void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
			surfaceWidth = w;
			surfaceHeight = h;

			// Playback starts here only when the caller wants it and the new surface size equals
			// the video size, applying any pending seek first.
			final boolean isValidState = targetState == STATE_PLAYING;
			final boolean hasValidSize = (videoWidth == w) && (videoHeight == h);
			if ((mediaPlayer != null) && isValidState && hasValidSize) {
				if (seekWhenReady != 0) {
					seekTo(seekWhenReady);
				}
				start();
			}
		}

		public final void surfaceCreated(final SurfaceHolder holder) {
			surfaceHolder = holder;
			openVideo();
		}

		public final void surfaceDestroyed(final SurfaceHolder holder) {
			// Drops the player and both states; a new surface reopens the stored source from the
			// start, and playback then waits for another start call because the target is idle.
			surfaceHolder = null;
			resetPlayer(true);
		}
	};

	public final boolean onTouchEvent(final MotionEvent ev) {

		// We didn't actually handle the event, so return false.
		return false;
	}

	@Override
	public final boolean onTrackballEvent(final MotionEvent ev) {

		return false;
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	public final void start() {

		// Before preparation only the target is recorded; preparedHandler or surfaceChanged calls
		// start again when the player is ready.
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = STATE_PLAYING;
		}
		targetState = STATE_PLAYING;
	}

	public final void pause() {

		// Like start, a pause requested too early only sets the target.
		if (isInPlaybackState()) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				currentState = STATE_PAUSED;
			}
		}
		targetState = STATE_PAUSED;
	}

	public final int getDuration() {

		// Outside a playback state returns -1 and forgets any cached value; otherwise it queries
		// the player until it reports a positive length and then returns the cached one.
		if (!isInPlaybackState()) {
			duration = -1;
			return duration;
		}
		else if (duration > 0) {
			return duration;
		}

		duration = mediaPlayer.getDuration();
		return duration;
	}

	public final int getCurrentPosition() {

		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public final void seekTo(final int msec) {

		// When the player is not usable yet the position is kept in seekWhenReady and applied
		// after preparation.
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenReady = 0;
		}
		else {
			seekWhenReady = msec;
		}
	}

	public final boolean isPlaying() {

		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			return true;
		}

		return false;
	}

	public final int getBufferPercentage() {

		if (mediaPlayer != null) {
			return bufferPercentage;
		}

		return 0;
	}

	private boolean isInPlaybackState() {

		// True only with a player in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED.
		return (mediaPlayer != null) && (currentState != STATE_ERROR) && (currentState != STATE_IDLE)
				&& (currentState != STATE_PREPARING);
	}

	public final boolean canPause() {

		return canPauseFlag;
	}

	/**
	 * Backward seeking is always reported as unsupported.
	 */
	public final boolean canSeekBackward() {

		return false;
	}

	public final boolean canSeekForward() {

		return canSeekForwardFlag;
	}

	public final int getAudioSessionId() {
		// 0 when no player exists.
		return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
	}

}
