package com.rentavik.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.rentavik.lib.util.LoggerExt;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This service watch SD card state (plugged/unplugged).
 */
public final class SdCardWatchingService {
    /** Logger instance */
    private static final LoggerExt LOG = LoggerExt.getInstance();
    /** Log tag */
    private static final String TAG = "SdCardWatchingService";
    /** List of notification listener */
    private static final List<IWatcherNotificator> LISTENERS =
        new CopyOnWriteArrayList<IWatcherNotificator>();

    /** Receiver of notification about SD card connection to device */
    private BroadcastReceiver mExternalStorageReceiver;
    /** Is true if SD card usable */
    boolean mExternalStorageUsable = false;
    /** Application context */
    private final WeakReference<Context> mApplicationContext;

    /** Instance of this class */
    private static SdCardWatchingService instance = null;

    /**
     * Create new instance of this class.
     *
     * @param context Context of application.
     */
    private SdCardWatchingService(final Context context) {
        // Only a weak reference to the application context is held; registering and unregistering
        // are skipped with a warning if it has been cleared.
        mApplicationContext = new WeakReference<Context>(context.getApplicationContext());
        startWatchingExternalStorage();
    }

    /**
     * Read current SD card state and notify listeners that state has been changed.
     */
    void updateExternalStorageState() {
        // get SD card state
        final String state = Environment.getExternalStorageState();
        // Reset first so any state other than a mounted, readable and writable directory reports
        // unusable.
        mExternalStorageUsable = false;
        // if it has been plugged
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // and has enough permissions
            final File dir = Environment.getExternalStorageDirectory();
            mExternalStorageUsable = dir.canRead() && dir.canWrite();
        }

        // notify listeners
        notifyListeners();
    }

    /**
     * Notify all listeners that SD card state has been changed.
     */
    private void notifyListeners() {
        // Listeners are called on the thread that ran the update: the receiver's thread for
        // broadcasts, the caller of startWatching for the first check.
        if (!LISTENERS.isEmpty()) {
            for (final IWatcherNotificator listener : LISTENERS) {
                listener.notifySdCardStateChanged(mExternalStorageUsable);
            }
        }
    }

    /**
     * Start watching SD card states.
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
        // Media mount broadcasts carry a file: data URI; a filter without this scheme would not
        // match them.
        filter.addDataScheme("file");
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        final Context context = mApplicationContext.get();
        if (context != null) {
            // The filter is copied before registration, so later changes to the local filter have
            // no effect.
            context.registerReceiver(mExternalStorageReceiver, new IntentFilter(filter));
        } else {
            LOG.logWarning(TAG, "It seems that context has been destroyed by Android runtime. "
                    + "Can not register SDCardWatcherService!");
        }
        // Runs once at start so listeners and mExternalStorageUsable reflect the current state
        // without waiting for a broadcast.
        updateExternalStorageState();
    }

    /**
     * Stop watching external storage state.
     */
    private void stopWatchingExternalStorage() {
        final Context context = mApplicationContext.get();
        if (context != null) {
            context.unregisterReceiver(mExternalStorageReceiver);
        } else {
            LOG.logWarning(TAG, "It seems that context has been destroyed by Android runtime. "
                    + "Can not unregister SDCardWatcherService!");
        }
    }

    /**
     * Add SD notification listener.
     *
     * @param notificationListener listener want to listen for SD card connected/disconnected
     */
    public static void addNotificationListener(final IWatcherNotificator notificationListener) {
        if (notificationListener != null) {
            // Duplicates are not rejected; a listener added twice is notified twice.
            LISTENERS.add(notificationListener);
        } else {
            LOG.logError(TAG, "Notification listener is NULL. Can not add.");
        }
    }

    /**
     * Remove SD card notification listener.
     *
     * @param notificationListener listener don't want to listen for SD card connected/disconnected
     */
    public static void removeNotificationListener(final IWatcherNotificator notificationListener) {
        if (notificationListener != null) {
            LISTENERS.remove(notificationListener);
        } else {
            LOG.logError(TAG, "Notification listener is NULL. Can not remove.");
        }
    }

    /**
     * Create instance of this class.
     * @param context Context of application
     */
    public synchronized static void startWatching(final Context context) {
        // instance may be created again if it has been removed earlier
            if (instance == null) {
                LOG.logDebug(TAG, "Start watching after SD card state.");
                // The constructor registers the receiver and notifies listeners immediately, still
                // inside this lock.
                instance = new SdCardWatchingService(context);
            } else {
                LOG.logDebug(TAG, "Watching is in progress. Ok.");
            }

    }

    /**
     * Delete instance of this class.
     */
    public static synchronized void stopWatching() {
        if (instance != null) {
            LOG.logDebug(TAG, "Stop watching SD card status.");
            instance.stopWatchingExternalStorage();
            // Stopping also drops every listener; callers must add theirs again after a later
            // startWatching.
            LISTENERS.clear();
            instance = null;
        } else {
            LOG.logDebug(TAG, "Watch has already been stopped. Skip call.");
        }
    }

    /**
     * Interface of watching service notification listener.
     */
    public interface IWatcherNotificator {
        /**
         * Notify listener that SD card has been either connected or disconnected to device.
         *
         * @param externalStorageUsable value is true if SD card is ready to save files
         */
        public void notifySdCardStateChanged(boolean externalStorageUsable);
    }
}
