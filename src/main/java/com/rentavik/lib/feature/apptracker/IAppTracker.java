/*
 * Declares an asynchronous fetch of a publisher targeting string that reports through a listener.
 */
package com.rentavik.lib.feature.apptracker;

import android.content.Context;
import android.os.AsyncTask;

public interface IAppTracker {
	public AsyncTask<Void, Void, Void> getPubTargetingStringAsync(Context context, String baseUrl, IAppTrackingListener callback);
}
