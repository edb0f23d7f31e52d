package com.braneria.sdk;

/**
 * This class handles response field settings. Only AdController should
 * instantiate it.
 * 
 */
final class ResponseHandler {

	/**
	 * Every status and timeout update is forwarded to this controller.
	 */
	final AdController controller;

	// ///////////////////////////////////////////////////////////////////////////
	// Constructor
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 */
	ResponseHandler(AdController controller) {
		// Package-private, so AdController, in the same package, can create it.
		this.controller = controller;

	}

	// ///////////////////////////////////////////////////////////////////////////
	// Method implementations
	// ///////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the HTTP response status and the timeout for the ad view.
	 * 
	 * @param status
	 *            the request HTTP status code
	 * @param timeoutSeconds
	 *            the timeout of time to keep the response value. In seconds.
	 */
	public final void setResponseStatusAndTimeout(int status, int timeoutSeconds) {
		// Only forwards; any check or storage of the status and timeout belongs to updateResponse.
		controller.updateResponse(status, timeoutSeconds);
	}

}
