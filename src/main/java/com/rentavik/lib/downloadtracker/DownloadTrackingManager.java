/*
 * Sends a download-tracking request at most once per device: a marker file named after the device
 * id in app-private storage records that it was done, and the request goes out only when that file
 * is absent and no request is pending. sendDTRequestIfNeeded runs on the UI thread, checks the
 * file through call() on a one-off executor, then hands the request to RequestManager with a
 * RequestCallback that writes the marker and clears the in-progress flag. Static fields carry the
 * application context and that flag between the manager, call() and the callback.
 */
package com.rentavik.lib.downloadtracker;

import android.content.Context;

import com.rentavik.lib.constants.RentavikProperties;
import com.rentavik.lib.exception.WrongThreadException;
import com.rentavik.lib.feature.dtracker.IDownloadTracker;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadTrackingManager implements
		IDownloadTracker, Callable<Boolean> {
	public static final String TAG = DownloadTrackingManager.class
			.getSimpleName();
	/** The logger instance. */
	private static LoggerExt sLog;
	/** Utility flag. */
	static volatile boolean sDownloadInProgress = false;
	/**
	 * Set by sendDTRequestIfNeeded before call() runs, since call() takes no arguments.
	 */
	static Context sAppContext;

	private static class RequestCallback extends
			DefaultRequestCallback<String> {
		private static final String DNL_ERR_DB = "DNL_ERR_DB";
		private final Context mAppContext;
		private final String mFileName;

		RequestCallback(Context appContext, String fileName) {
			super();
			this.mAppContext = appContext;
			this.mFileName = fileName;
		}

		@Override
		public void onSuccessInBackground(String processResult) {
			// A DNL_ERR_DB reply writes no marker, so a later call sends the request again.
			if (!DNL_ERR_DB.equals(processResult)) {
				writeFile(mFileName, mAppContext);
			}
			// Cleared after any success reply and on no connection, letting the next call proceed.
			sDownloadInProgress = false;
		}

		@Override
		public void onNoConnection() {
			sDownloadInProgress = false;
		}

		private static void writeFile(String fileName, Context context) {
			FileOutputStream fos;
			try {
				fos = context.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fos);  
	            // Only the file's existence is checked later; its random content carries no
	            // meaning.
	            osw.write(String.valueOf(Math.random()));  
	            osw.flush();  
	            osw.close();
			} catch (FileNotFoundException e) {
				sLog.logThrowable(TAG, e);
			} catch (IOException e) {
				sLog.logThrowable(TAG, e);
			}		
		}
	}

	/**
	 * Existence is tested by opening the file; the stream is closed in finally whether or not it
	 * opened.
	 */
	static boolean isFileExist(String fileName, Context context) {
		FileInputStream openFileInput = null;
		try {
			openFileInput = context.openFileInput(fileName);
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} finally {
			Utils.closeStream(openFileInput);
		}
	}

	@Override
	public synchronized void sendDTRequestIfNeeded(Context context)
			throws WrongThreadException {
		// Stored before the executor runs call(), which reads it from another thread.
		sAppContext = context.getApplicationContext();
		RentavikProperties.initProperties(context);
		Utils.checkIsUiThread();
		HostsProviderManager.init(context);
		// Set lazily here; RequestCallback.writeFile also uses it, and callbacks are only created
		// after this point.
		if (sLog == null) {
			sLog = LoggerExt.getInstance();
		}
		String deviceId = Utils.getDeviceId(context);
		if (deviceId == null) {
			sLog.logError(TAG,"Can not send download tracking request because device id is null");
		}

		// Together with synchronized, the flag keeps a second request from starting while one is
		// pending.
		if (deviceId != null && !sDownloadInProgress) {
			ExecutorService exec = Executors.newSingleThreadExecutor();
			try {
				// get() blocks the calling thread until the file check on the executor finishes.
				if (exec.submit(this).get()) {
					// Set before the request is made so calls arriving meanwhile skip it.
					sDownloadInProgress = true;
					RequestManager.makeDownloadTrackRequest(context,
							deviceId, TAG, new RequestCallback(context,
									deviceId));
				}
			} catch (Exception e) {
			} finally {
				// The executor serves a single check and is discarded.
				exec.shutdownNow();
			}
		}
	}

	@Override
	public Boolean call() throws Exception {
		// A null device id yields false, so no request is sent.
		String deviceId = Utils.getDeviceId(sAppContext);
		if (deviceId != null) {
			return !isFileExist(deviceId, sAppContext);
		} else {
			return false;
		}
	}
}
