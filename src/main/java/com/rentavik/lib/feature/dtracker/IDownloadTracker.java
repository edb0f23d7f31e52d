/*
 * Declares one call that takes an Android Context and may send a request.
 */
package com.rentavik.lib.feature.dtracker;

import android.content.Context;

public interface IDownloadTracker {
	public void sendDTRequestIfNeeded(Context mContext);
}
