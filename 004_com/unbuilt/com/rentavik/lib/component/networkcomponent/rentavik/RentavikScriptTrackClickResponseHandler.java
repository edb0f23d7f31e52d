/*
 * Handles a track-click response like its parent handler, but supplies the URL passed at
 * construction whenever the overriding location URL is requested.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;

public class RentavikScriptTrackClickResponseHandler extends RentavikTrackClickResponseHandler {
	
	private String mUrl;

	public RentavikScriptTrackClickResponseHandler(Context context, ResponseData responseData, String url, ResponseBean fullResponse) {
		super(context, responseData, fullResponse);
		mTag = "RentavikScriptTrackClickRequestHandler";
		mUrl = url;
	}
	
	@Override
	protected String getOverridenLocationUrl() {
		return mUrl;
	}
	
}
