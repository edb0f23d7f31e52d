/*
 * Handles event 1, sent by open() from the page and for non-http links. A String first argument is
 * passed to the rich media listener when one is set. Otherwise it opens in an ACTION_VIEW
 * activity, and start failures such as no matching app are logged.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.content.Intent;
import android.net.Uri;

import com.rentavik.lib.util.LoggerExt;

class OpenEvent extends MraidEvent {
	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final String TAG = OpenEvent.class.getSimpleName();
	static final int EVENT_ID = 1;

	@Override
	void fireEvent(MraidView mraidView, Object[] params) {
		String url = null;
		// A missing or non-String argument leaves url null, and the request is skipped with a
		// warning.
		if (params != null && params.length >= 1) {
			if (params[0] instanceof String) {
				url = (String) params[0];
			}
		}
		if (url == null) {
			LOG.logWarning(TAG, "Url is null. Skipped.");
			return;
		}

		if(mraidView.mRichMediaListener!=null)
			mraidView.mRichMediaListener.onClick(url);
		else
		{	
			
			MraidView.LOG.logDebug(MraidView.TAG,
					"Executing 'openUrlExternal' {0}", url);
			try {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mraidView.getContext().startActivity(intent);
			} catch (Exception anfe) {
				MraidView.LOG.logError(MraidView.TAG,
						anfe.getMessage());
	
			}
		}
	}

}
