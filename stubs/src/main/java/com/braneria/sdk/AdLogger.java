// Stand-in for the Braneria SDK's com.braneria.sdk.AdLogger: debug log of the SDK.
package com.braneria.sdk;

import android.util.Log;

final class AdLogger {
	static void log(String message) {
		Log.d("Braneria", message);
	}
}
