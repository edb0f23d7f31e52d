/*
 * Carries the lookup parameters for an account query. Only the publisher id can be set; the device
 * id, the "points" currency and the active-only flag of 1 are fixed when the object is built.
 */
package com.rentavik.lib.currency.request;

import com.rentavik.lib.util.Utils;

/**
 * Data holder class.<br>
 * Contains information about current account.
 * 
 */
public final class FindAccountRequest {

	private String Publisher;
	private final String UserUid = Utils.getDeviceId();
	private final String Currency = "points";
	private final int SearchActiveOnly = 1;

	public void setPublisher(String publisherId) {
		Publisher = publisherId;
	}

	public String getPublisher() {
		return Publisher;
	}

	@Override
	public String toString() {
		return "FindAccountRequest [Currency=" + Currency + ", Publisher="
				+ Publisher + ", SearchActiveOnly=" + SearchActiveOnly
				+ ", UserUid=" + UserUid + "]";
	}

}
