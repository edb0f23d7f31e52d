/*
 * Timer task that fires when an ad load takes too long: it cancels the controller's load timer,
 * reports a timeout failure to the controller's listener, then posts a stop-loading task to the UI
 * thread.
 */
package com.braneria.sdk;

import java.util.TimerTask;

final class LoadTimeoutTask extends TimerTask {

	// ///////////////////////////////////////////////////////////////////////////
	// Constructor
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 */
	LoadTimeoutTask(AdController controller) {
		this.controller = controller;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Fields
	// ///////////////////////////////////////////////////////////////////////////
	final AdController controller;

	// ///////////////////////////////////////////////////////////////////////////
	// Method implementations
	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public final void run() {
		AdLogger.log("LOAD TIMER TIMING OUT");
		AdController.cancelLoadTimer(this.controller);
		// This failure callback runs on the timer thread, before the stop task runs on the UI
		// thread.
		this.controller.listener.onAdFailed(GSAdErrorCode.TIMEOUT);
		UiThread.post(new StopLoadingTask(this));
	}

}
