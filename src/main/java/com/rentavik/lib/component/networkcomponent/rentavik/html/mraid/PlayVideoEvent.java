/*
 * Handles event 11 from playVideo by opening the URL in an ACTION_VIEW activity, so the system
 * picks the player. Rejected arguments and a null URL do nothing, and start failures are logged.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.content.Intent;
import android.net.Uri;

import com.rentavik.lib.util.LoggerExt;

class PlayVideoEvent extends MraidEvent {
	static final int EVENT_ID = 11;

	private static final String TAG = PlayVideoEvent.class.getSimpleName();
	private static final LoggerExt LOG = LoggerExt.getInstance();
	
	@Override
	void fireEvent(MraidView mraidView, Object[] params) {
		if (!checkArgs(params))
			return;

		String url = (String) params[0];

		if (url != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mraidView.getContext().startActivity(intent);
			} catch (Exception e) {
				LOG.logThrowable(TAG, e);
			}
		}
	}

}
