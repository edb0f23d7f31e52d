// Stand-in for the Elmelia (iVdopia) SDK's com.elmelia.client.android.ApiSession: the session VDOView and
// VDOActivity open with the application key.
package com.elmelia.client.android;

import android.content.Context;

final class ApiSession {

	private static String apiKey;

	static void init(Context context, String key) {
		apiKey = key;
	}

	static String getApiKey() {
		return apiKey;
	}
}
