package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.rentavik.lib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Broadcast receiver that handles device configuration changes.<br>
 * These are mainly:
 * <ul>
 * <li>{@link Intent#ACTION_CONFIGURATION_CHANGED} is broadcasted when changes
 * to configuration happen. When the orientation changes, new screenSize, orientation
 * and maxSize properties will be sent.</li>
 * </ul>
 *
 */
class ConfigurationBroadcastReceiver extends BroadcastReceiver implements Runnable {
	/**
	 * Delay between two consecutive fire events.
	 */
	private static final int DELAY = 1000;
	/**
	 * Associated mraid view
	 */
	private final MraidView mMraidView;
	/**
	 * Stores last known orientation state to be capable of determining if the orientation has changed.
	 */
	private int mLastOrientation;
	/**
	 * Handler used to delay every firing of the listener, for a DELAY millis.
	 */
	private final Handler mHandler;

	/**
	 * Constructor.
	 *
	 * @param mraidView
	 *            tied instance
	 */
	ConfigurationBroadcastReceiver(final MraidView mraidView) {
		this.mMraidView = mraidView;
		// The starting orientation is recorded so that the first change is detected correctly.
		this.mLastOrientation = Utils.getOrientation(mraidView.getContext());
		this.mHandler = new Handler();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Only a real orientation change schedules an update; other configuration changes are
		// ignored.
		if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
			final int orientation = Utils.getOrientation(context);
			if (orientation != mLastOrientation) {
				this.mLastOrientation = orientation;
				// Each orientation change posts one more delayed run; earlier posts are not
				// removed, so quick flips can send several updates.
				mHandler.postDelayed(this, DELAY);
			}
		}
	}

	/**
	 * Fires events to the tied view.
	 * This is a {@link Runnable} that fires events once the delay established has passed.
	 */
	@Override
	public void run() {
		// Screen size, orientation and max size are read after the one-second delay, so they
		// reflect the new layout, and are sent as one change event.
		final Map<String, Object> params = new HashMap<String, Object>();
	    mMraidView.addScreenSizeValue(params);
		mMraidView.addOrientationValue(params);
		mMraidView.addMaxSizeValue(params);
		mMraidView.fireComplexChangeEvent(params);
	}
}
