/*
 * Plays a video ad inside a layout of three buttons and a video view, and moves the shared
 * AdController between pages as the ad runs. startAd fetches the ad entry from the controller;
 * with none it either shows a loading dialog and starts polling or jumps to page 5, otherwise
 * showAdLayout builds the views, starts a timer that later enables skipping, and prepareVideo
 * hands the cached file to the VideoView. The player also listens to the view's MediaPlayer
 * callbacks: preparation clears the preparing flag and starts playback, completion leads to page 5
 * a second later, and an error finishes the activity. Timer callbacks run off the UI thread, so
 * view changes are posted through runOnUiThread.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.elmelia.client.android.Utils.Logger;
import com.elmelia.client.android.Utils.TrackingEvent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("javadoc")
final class AdPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, View.OnTouchListener, AdController.AdControllerListener {

	/**
	 * Set by prepareVideo before the video source is posted and cleared in onPrepared; resumeVideo
	 * reads it inside a posted UI runnable, so playback is never started on a player that is still
	 * preparing.
	 */
	private final AtomicBoolean preparing = new AtomicBoolean(false);

	// Ads nested layouts and features
	VideoView videoView;
	private LinearLayout rootLayout;
	/**
	 * Buttons by id: bElmelia, bSkip and bLearnMore. Later code casts lookups to Button without a
	 * null check, so every id it uses must have been added by addButton first.
	 */
	Map<String, View> buttons = new HashMap<String, View>();

	/**
	 * Cached ad file opened by prepareVideo; its descriptor is handed to the VideoView, so the
	 * stream stays open until release closes it.
	 */
	private FileInputStream adStream;

	// initialization, etc.
	Activity activity;
	AdController controller;

	AdConfig.AdConfigEntry adInfo;

	/**
	 * AdCheckTask adds its delay here on each run and stops waiting once the total exceeds 2000
	 * ms; with a 300 ms delay the seventh run reaches 2100 and moves to page 5.
	 */
	long elapsedMillis = 0;

	/**
	 * Builds a rounded button with a translucent gradient that turns opaque and reversed when
	 * pressed, and registers it in buttons under buttonId without attaching it to any layout;
	 * enable only sets whether it is clickable.
	 */
	private void addButton(final String buttonName, final String buttonId,
			final boolean enable) {

		final Button btn = new Button(activity);
		btn.setText(buttonName);

		final int a = 0xAA888888;
		final int b = 0xAA333333;

		final GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { a, b });
		final float radius = 10;
		gd.setCornerRadius(radius);

		final int c = 0xFF333333;
		final int d = 0xFF888888;
		final GradientDrawable gdPressed = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { c, d });
		gdPressed.setCornerRadius(radius);

		final StateListDrawable bg = new StateListDrawable();
		final int[] PRESSED = { android.R.attr.state_pressed };
		final int[] EMPTY = {};
		// The pressed state must be added first, because StateListDrawable uses the first matching
		// entry and the empty state set matches every state; in the other order the pressed
		// gradient would never show.
		bg.addState(PRESSED, gdPressed);
		bg.addState(EMPTY, gd);

		btn.setBackgroundDrawable(bg);
		btn.setTextSize(15);
		btn.setPadding(10, 0, 10, 0);
		btn.setTextColor(0xAAFFFFFF);
		buttons.put(buttonId, btn);
		btn.setClickable(enable);
	}

	AdPlayer(final Activity activity, final AdController controller) {

		this.activity = activity;
		this.controller = controller;
		// Registers for the AdControllerListener callbacks overridden below.
		this.controller.addListener(this);

		// Video ad layout setup
		rootLayout = new LinearLayout(activity);

		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		rootLayout.setBackgroundColor(0xFF000000);
	}

	final void startAd() {

		adInfo = controller.getAdInfo();
		// Without an ad entry, a pre-app ad shows the dialog built by createDialog(7) and polls
		// after 300 ms, while other ad types go straight to page 5.
		if (adInfo == null) {

			if (controller.adType == AdType.preapp) {
				controller.activity.showDialog(7);
				scheduleAdCheck(300);
			}
			else {
				controller.showPage(5);
			}

			return;
		}
		showAdLayout();
	}

	final void showAdLayout() {

		// The skip button starts disabled; for pre-app ads it shows a loading text, otherwise it
		// is blank until the timer below relabels it.
		String skipbutton = "";
		if (controller.adType == AdType.preapp) {
			skipbutton = "Loading app ...";
		}

		addButton("Ads by Examplead", "bElmelia", false);
		addButton(skipbutton, "bSkip", false);
		addButton("Learn more", "bLearnMore", true);

		((Button) buttons.get("bLearnMore")).setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// Reports the click to the ad's tcl tracking URLs with the current playback second
				// before moving to page 2.
				fireTrackingEvent(adInfo, videoView,
						TrackingEvent.tcl);
				controller.showPage(2);
			}
		});

		final LinearLayout bh = new LinearLayout(activity);
		bh.setOrientation(LinearLayout.HORIZONTAL);

		final TableLayout tl = new TableLayout(activity);
		tl.setStretchAllColumns(true);
		tl.setLayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		final TableRow row1 = new TableRow(activity);
		row1.setLayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		row1.addView(buttons.get("bElmelia"));
		row1.addView(buttons.get("bSkip"));

		tl.addView(row1);
		rootLayout.addView(tl);

		videoView = new VideoView(activity);
		// A fixed height of 10 with weight 1 lets the video take whatever vertical space the
		// button row and the learn-more button leave.
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 10);
		lp.setMargins(1, 2, 1, 2);
		lp.weight = 1;

		videoView.setLayoutParams(lp);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) this);
		videoView.setOnErrorListener(this);

		rootLayout.addView(videoView);
		rootLayout.addView(buttons.get("bLearnMore"));

		// Example: a skip delay of 5 seconds enables the skip button after 5000 ms. The daemon
		// Timer runs its task off the UI thread, so the button change is posted with
		// runOnUiThread.
		final int timeToEnableSkip = Utils.skipDelaySeconds.get()
				* 1000;

		java.util.Timer timer = new Timer("ChangeSkipButton", true);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				activity.runOnUiThread(new Runnable() {

					public void run() {

						((Button) buttons.get("bSkip")).setClickable(true);
						((Button) buttons.get("bSkip")).setText("skip");
					}
				});

			}
		}, timeToEnableSkip);

		Logger.debug(this, "Allow skip after " + Utils.skipDelaySeconds.get() * 1000
				+ "ms.");

		// If the cached file cannot be opened the activity is closed and page 4 is never shown.
		if (!prepareVideo()) {
			activity.finish();
			return;
		}

		controller.showPage(4);
	}

	void scheduleAdCheck(final long time) {

		// Each call creates a new daemon Timer holding a single task delayed by time milliseconds.
		Timer timer = new Timer("AdCheckTimer", true);
		timer.schedule(new AdPlayer$1(this, time), time);
	}

	@Override
	public final void onResume() {

		resumeVideo();
	}

	@Override
	public final void onPause() {

		pauseVideo();
	}

	private boolean prepareVideo() {

		preparing.set(true);
		try {
			// try and set up the video from a locally cached copy
			if (adInfo.fileName != null) {
				adStream = Utils.openCachedFile(activity,
						adInfo.fileName);
			}

			// With no file name adStream is never assigned, so a missing name and an unopenable
			// file both end here and prepareVideo returns false.
			if (adStream == null) {
				throw new FileNotFoundException(adInfo.fileName);
			}

			final FileInputStream stream = adStream;
			final String url = adInfo.url;
			// The source is set on the UI thread after prepareVideo has already returned true, so
			// a failure inside the runnable is only logged.
			activity.runOnUiThread(new Runnable() {

				public void run() {

					try {
						if (stream != null) {
							Logger.info(this, "requested file="
									+ activity.getFilesDir().getAbsolutePath()
									+ "/" + adInfo.fileName);
							videoView.setVideoFileDescriptor(stream.getFD());
						}
						else {
							Logger.info(this, "requested url=" + url);
							videoView.setVideoUri(Uri.parse(url));
						}
						// The tvi tracking event fires as soon as the source is handed to the
						// view, before preparation finishes.
						fireTrackingEvent(adInfo, videoView,
								TrackingEvent.tvi);
					}
					catch (final Exception ex) {
						Logger.info(this, ex.toString());
					}
				}
			});
			return true;
		}
		catch (final Exception ex) {
			Logger.info(this, "Error setting up video to run. " + ex.toString());
			return false;
		}
	}

	/**
	 * Returning true tells the VideoView's error handler the error was handled; the activity is
	 * closed in every case.
	 */
	public final boolean onError(final MediaPlayer mp, final int framework_err,
			final int impl_err) {

		Logger.error(this, "OnError called");
		activity.finish();
		return true;
	}

	public final void onPrepared(final MediaPlayer mp) {

		Logger.verbose(this, "Prepared called");
		// Clearing the flag before resumeVideo lets the posted runnable actually call start.
		preparing.set(false);
		resumeVideo();
	}

	public final void onCompletion(final MediaPlayer mp) {

		Logger.verbose(this, "Completion called");
		// Waits one second on a daemon timer before moving to page 5, so the page change is
		// requested off the UI thread.
		new Timer("WaitForABitAtEnd", true).schedule(new TimerTask() {

			@Override
			public void run() {

				controller.showPage(5);
			}

		}, 1000);
	}

	@Override
	public final boolean handleKeyEvent(final int keyCode, final KeyEvent event) {

		// Returns true for keys the ad swallows: back while skipping is still locked, and every
		// key other than home, back, mute and the volume keys. Mute and volume pass through
		// unconsumed so the user can still change the volume.
		boolean consumed = false;
		switch (keyCode) {

			case KeyEvent.KEYCODE_HOME: {
				activity.finish();
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				// ignore back press unless skipping is allowed
				if (((Button) buttons.get("bSkip")).isClickable()) {
					// Once skipping is allowed, back leaves for page 1, reports the skip at the
					// current second and pauses playback.
					controller.showPage(1);
					fireTrackingEvent(adInfo, videoView,
							TrackingEvent.tsk);
					pauseVideo();
				}
				else {
					consumed = true;
				}
				break;
			}
			case KeyEvent.KEYCODE_MUTE:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				break;
			}
			default: {
				consumed = true;
				break;
			}
		}

		if (consumed) {
			Logger.verbose(this, "Ignoring " + event.toString() + "button");
		}

		return consumed;
	}

	@Override
	public final void release() {

		// The view's player is released only while playing; the ad file stream is closed and
		// cleared so a second release does nothing with it.
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.release();
			}
		}

		if (adStream != null) {
			try {
				adStream.close();
			}
			catch (final Exception ex) {
				Logger.info(this, "Error while closing the ad's file input stream: " + ex);
			}
			adStream = null;
		}

	}

	@Override
	public final Dialog createDialog(final int id) {

		Dialog dialog = null;
		switch (id) {

			// Id 7 matches the dialog startAd asks the activity to show while no ad entry is
			// available; it is indeterminate and cannot be cancelled.
			case 7: {
				final ProgressDialog info = new ProgressDialog(activity);
				info.setMessage("Loading...");
				info.setIndeterminate(true);
				info.setCancelable(false);
				dialog = info;
				break;
			}
			default:
				dialog = null;
		}
		return dialog;
	}

	final void pauseVideo() {

		activity.runOnUiThread(new Runnable() {

			public void run() {

				try {
					// Nothing to pause when the view is not built yet or is not playing.
					if ((videoView == null) || (!videoView.isPlaying())) {
						return;
					}
					videoView.pause();
				}
				catch (final Exception ex) {
					Logger.info(this,
							"Caught exception trying to resume video - " + ex);
				}
			}
		});
	}

	private void resumeVideo() {

		activity.runOnUiThread(new Runnable() {

			public void run() {

				try {
					// Does nothing while the view is missing, already playing, or still preparing;
					// onPrepared calls this again once preparation finishes.
					if ((videoView == null) || videoView.isPlaying()
							|| preparing.get()) {
						return;
					}
					videoView.start();
				}
				catch (final Exception ex) {
					Logger.verbose(this,
							"Caught exception trying to resume video - " + ex);
				}
			}
		});
	}

	/**
	 * Toggles play and pause on the UI thread and returns false, so the touch is not consumed.
	 */
	public final boolean onTouch(final View view, final MotionEvent event) {

		try {
			activity.runOnUiThread(new Runnable() {

				public void run() {

					try {
						if (videoView.isPlaying()) {
							videoView.pause();
						}
						else {
							videoView.start();
						}
					}
					catch (final Exception ex) {
						Logger.verbose(this,
								"Caught exception trying to respond to touch - " + ex);
					}
				}
			});
		}
		catch (final Exception ex) {
			Logger.info(this,
					"caught expception:" + ex.toString());
		}
		return false;
	}

	final View getView() {
		return rootLayout;
	}

	/**
	 * Sends every tracking URL registered for te with the current playback position substituted;
	 * nothing is sent if the entry, its URL map or the list for te is missing.
	 */
	static void fireTrackingEvent(final AdConfig.AdConfigEntry adInfo,
			final VideoView videoView, final Utils.TrackingEvent te) {

		if (adInfo != null && adInfo.trackingUrls != null
				&& adInfo.trackingUrls.get(te) != null) {
			// Example: a position of 12,345 ms becomes 12 seconds; a negative position is clamped
			// to 0.
			int currentPosition = videoView.getCurrentPosition() / 1000;
			if (currentPosition < 0) {
				currentPosition = 0;
			}

			for (final String trackingUrl : adInfo.trackingUrls.get(te)) {
				final String turl = Utils.prepareUrl(Utils.applyPosition(
						trackingUrl, Utils.formatPosition(currentPosition)));
				new Tracker().track(new String[] { turl });
			}
		}
	}
}
