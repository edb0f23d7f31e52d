// Stand-in for the Elmelia (iVdopia) SDK's com.elmelia.client.android.SdkUtils: the helpers VDOView and
// VDOActivity call (init, refresh interval, file opening, logger, tracking event names).
package com.elmelia.client.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class SdkUtils {

	enum TrackingEvent {
		tvi, tcl
	}

	static final class Logger {
		private static final String TAG = "VDO";

		static void debug(Object source, String message) {
			Log.d(TAG, source.getClass().getSimpleName() + ": " + message);
		}

		static void error(Object source, String message) {
			Log.e(TAG, source.getClass().getSimpleName() + ": " + message);
		}
	}

	private static Context appContext;

	static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Banner refresh period in milliseconds. */
	static int getRefreshInterval() {
		return 30000;
	}

	static FileInputStream openFile(Context context, String path) throws IOException {
		if (new File(path).isAbsolute()) {
			return new FileInputStream(path);
		}
		return context.openFileInput(path);
	}
}
