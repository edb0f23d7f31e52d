package com.rentavik.lib.component.networkcomponent.rentavik;

import com.rentavik.lib.component.ITrackClickResponseHandler;

/**
 * Implemented by adaptors that can supply a handler for the click response.
 */
public interface IClickTracker {
	// return handler to process click on creative
	public ITrackClickResponseHandler getResponseHandler();
}
