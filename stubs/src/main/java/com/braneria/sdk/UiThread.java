// Stand-in for the Braneria SDK's com.braneria.sdk.UiThread: posts work to the main thread.
package com.braneria.sdk;

import android.os.Handler;
import android.os.Looper;

final class UiThread {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	static void post(Runnable runnable) {
		HANDLER.post(runnable);
	}
}
