// Stand-in for the Braneria SDK's com.braneria.sdk.AdController: the request side of a banner view.
// load() reports a loaded ad to its AdListener on the main thread; a load timer (LoadTimeoutTask) can
// cancel it; updateResponse keeps the server's status and refresh timeout. Each banner's controller
// carries its ad size (dp).
package com.braneria.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

class AdController {

	AdListener listener;
	final Context context;
	final int width;
	final int height;
	final Map<String, String> parameters = new HashMap<String, String>();
	private Timer loadTimer;
	private boolean loading;
	/** Set by a test: the next load reports a failure. */
	public static volatile boolean failNextLoad;
	int responseStatus;
	int timeoutSeconds;

	AdController(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}

	void addParameter(String key, String value) {
		parameters.put(key, value);
	}

	void load() {
		loading = true;
		UiThread.post(new Runnable() {
			public void run() {
				if (loading) {
					loading = false;
					cancelLoadTimer(AdController.this);
					if (listener != null && failNextLoad) {
						failNextLoad = false;
						listener.onAdFailed(GSAdErrorCode.TIMEOUT);
					} else if (listener != null) {
						listener.onAdLoaded();
					}
				}
			}
		});
	}

	static void cancelLoadTimer(AdController controller) {
		if (controller.loadTimer != null) {
			controller.loadTimer.cancel();
			controller.loadTimer = null;
		}
	}

	static void loadUrl(AdController controller, String url) {
		controller.addParameter("url", url);
		controller.load();
	}

	void updateResponse(int status, int timeoutSeconds) {
		this.responseStatus = status;
		this.timeoutSeconds = timeoutSeconds;
	}

	void stopLoading() {
		loading = false;
	}
}
