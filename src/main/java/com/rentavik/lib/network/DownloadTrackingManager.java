/*
 * Sends a download tracking request at most once per device id. A private file named after the
 * device id marks success, and a static flag blocks a second request while one is running. The
 * callback writes the marker file only for a non-null result other than DNL_ERR_DB, so after such
 * a result the file is still absent and a later call tries again.
 */
package com.rentavik.lib.network;

import android.content.Context;

import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;

public final class DownloadTrackingManager {

	public static final String TAG = "DT manager";

	private static final LoggerExt LOG = LoggerExt.getInstance();

	private static final DownloadTrackingManager DT_MANAGER = new DownloadTrackingManager();

	static volatile boolean sDownloadInProgress = false;

	private static class RequestCallback extends
			DefaultRequestCallback<String> {

		private static final String DNL_ERR_DB = "DNL_ERR_DB";
		/**
		 * Held weakly so a pending request does not keep the Context alive; if it has been
		 * collected, no marker is written but the flag is still cleared.
		 */
		private final WeakReference<Context> mContext;
		private final String mFileName;

		private RequestCallback(Context context, String fileName) {
			mContext = new WeakReference<Context>(context);
			mFileName = fileName;
		}

		@Override
		public void onSuccessInBackground(String processResult) {
			Context context = mContext.get();
			if (context != null && processResult != null
					&& !processResult.equals(DNL_ERR_DB)) {
				writeFile(mFileName, context);
			}
			DownloadTrackingManager.sDownloadInProgress = false;
		}

		private static void writeFile(String fileName, Context context) {
			try {
				FileOutputStream fos = context.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				// Only the file's existence is checked later, so its content is just a random
				// number.
				osw.write(String.valueOf(Math.random()));
				osw.flush();
				osw.close();
			} catch (FileNotFoundException e) {
				LOG.logThrowable(TAG, e);
			} catch (IOException e) {
				LOG.logThrowable(TAG, e);
			}
		}
	}

	private DownloadTrackingManager() {
	}

	public static synchronized DownloadTrackingManager getInstance() {
		return DT_MANAGER;
	}

	/**
	 * Opening the file succeeds only if it exists, and the stream is closed in finally either way.
	 */
	private static boolean isFileExist(String fileName, Context context) {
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

	public synchronized void sendDTRequestIfNeeded(Context context) {
		String deviceId = Utils.getDeviceId(context);
		if (deviceId == null) {
			LOG.logError("DownloadTrackingManager",
					"Can not send download tracking request because device id is null");
		}
		if (deviceId != null && !sDownloadInProgress
				&& !isFileExist(deviceId, context)) {
			// Set before the request is made, so a call arriving while the request runs sees the
			// flag and skips sending.
			sDownloadInProgress = true;
			RequestManager.makeDownloadTrackRequest(context, deviceId, TAG,
					new RequestCallback(context, deviceId));
		}
	}
}
