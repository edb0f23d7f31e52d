/*
 * Callback that receives the publisher targeting string from the asynchronous fetch in
 * IAppTracker.
 */
package com.rentavik.lib.feature.apptracker;

public interface IAppTrackingListener {
	public void getPubTargetingStringComplete (String pubTargetingString);
}
