package com.rentavik.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.rentavik.lib.util.LoggerExt;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * The class controls (start and stop) the SD card life cycle.
 */
public final class SdCardWatchingService {

	/**
	 * This interface is for making notifications about SD cards state change.
	 */
	public interface IWatcherNotificator {
		/**
		 * This method is for making notifications about SD cards state change.
		 * 
		 * @param isDeviceAvailableForWriting
		 *            - indicates either new SD cars state is free / available
		 *            for writing or not.
		 */
		void notifySdCardStateChanged(boolean isDeviceAvailableForWriting);
	}

	/**
	 * Instance tag.
	 */
	private static final String TAG = "SdCardWatchingService";

	/**
	 * List of all notification listeners
	 */
	private static final List<IWatcherNotificator> LISTENERS = new CopyOnWriteArrayList<IWatcherNotificator>();

	/**
	 * The logger instance
	 */
	private static final LoggerExt LOG = LoggerExt.getInstance();

	/**
	 * The singleton instance of the service.
	 */
	private static SdCardWatchingService sInstance;

	/**
	 * Current application context.
	 */
	private final Context mApplicationContext;

	/**
	 * Current of SD Card state (available or not)
	 */
	boolean mExternalStorageUsable = false;

	/**
	 * Notification receiver, used to start and stop watching SD card state.
	 */
	private BroadcastReceiver mExternalStorageReceiver;

	/**
	 * Singleton related constructor. See the class description.
	 * 
	 * @param ctxt
	 *            the context to obtain the current application context from
	 */
	private SdCardWatchingService(final Context ctxt) {
		// Registering on the application context keeps the receiver from being tied to a
		// short-lived component.
		mApplicationContext = ctxt.getApplicationContext();
		startWatchingExternalStorage();
	}

	/**
	 * Method to update external storage state.
	 */
	void updateExternalStorageState() {
		String state = Environment.getExternalStorageState();
		// Defaults to unusable, so any state other than mounted reports false.
		mExternalStorageUsable = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			final File externalStorageDirectory = Environment
					.getExternalStorageDirectory();
			// Mounted is not enough; the directory must also be both readable and writable.
			mExternalStorageUsable = externalStorageDirectory.canRead()
					&& externalStorageDirectory.canWrite();
		}
		// Listeners are notified on every update, even when the state has not changed.
		notifyListeners();
	}

	/**
	 * This method makes notifications about SD cards state change.
	 */
	private void notifyListeners() {
		if (!LISTENERS.isEmpty()) {
			// The shared list is copy-on-write, so listeners may be added or removed during this
			// loop; the loop iterates over a snapshot.
			for (IWatcherNotificator listener : LISTENERS) {
				listener.notifySdCardStateChanged(mExternalStorageUsable);
			}
		}
	}

	/**
	 * Creates new notification receiver for media mounting events at the
	 * external storages and registers the receiver to start watching on the
	 * external storage availability - to be able to fire appropriate
	 * notifications to the receiver subscribers.
	 */
	private void startWatchingExternalStorage() {
		mExternalStorageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				LOG.logInfo(TAG, "Storage: {0}", intent.getAction());
				updateExternalStorageState();
			}
		};
		final IntentFilter filter = new IntentFilter();
		// Media broadcasts carry a file URI, so without the file scheme the filter would receive
		// none of them.
		filter.addDataScheme("file");
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mApplicationContext.registerReceiver(mExternalStorageReceiver,
				new IntentFilter(filter));
		// Reads the current state once so listeners learn it without waiting for a mount event.
		updateExternalStorageState();
	}

	/**
	 * Removes the registered on the creation receiver from the intents
	 * subscribtion process .
	 */
	private void stopWatchingExternalStorage() {
		// Must run only once per registration; a second unregister throws
		// IllegalArgumentException.
		mApplicationContext.unregisterReceiver(mExternalStorageReceiver);
	}

	/**
	 * Add notifications listener.
	 * 
	 * @param notificationListener
	 *            - concrete listener.
	 */
	public static void addNotificationListener(
			final IWatcherNotificator notificationListener) {
		if (notificationListener != null) {
			// Duplicates are allowed and each copy is notified; listeners added before
			// startWatching get only later changes.
			LISTENERS.add(notificationListener);
		} else {
			LOG.logError(TAG,
					"Notification listener is NULL. Can not add.");
		}

	}

	/**
	 * Remove notifications listener.
	 * 
	 * @param notificationListener
	 *            - concrete listener.
	 */
	public static void removeNotificationListener(
			final IWatcherNotificator notificationListener) {
		if (notificationListener != null) {
			LISTENERS.remove(notificationListener);
		} else {
			LOG.logError(TAG,
					"Notification listener is NULL. Can not remove.");
		}

	}

	/**
	 * Starts watching for the SD card state.
	 * 
	 * @param ctxt
	 *            the context to obtain the application context from
	 */
	public synchronized static void startWatching(final Context ctxt) {
		if (sInstance == null) {
			LOG.logDebug(TAG,
					"Start watching after SD card state.");
			// Construction registers the receiver and notifies current listeners immediately.
			sInstance = new SdCardWatchingService(ctxt);
		} else {
			LOG.logDebug(TAG,
					"Watching is in progress. Ok.");
		}
	}

	/**
	 * Stops watching for the SD card state.
	 */
	public synchronized static void stopWatching() {
		if (sInstance != null) {
			LOG.logDebug(TAG,
					"Stop watching SD card status.");
			sInstance.stopWatchingExternalStorage();
			// Stopping also drops every listener, so they must register again after a restart.
			LISTENERS.clear();
			sInstance = null;
		} else {
			LOG.logDebug(TAG,
					"Watch has already been stopped. Skip call.");
		}
	}
}
