/*
 * Holds the fields of a download tracking request, with defaults, and derives a signing token from
 * some of them.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.util.Signature;

public class DownloadTrackingRequest {
	
	private String deviceId = "";
	private String bundleId = "";
	private String version = "1.0";
	private Boolean distribution = true;
	private String host = "sdk";
	private String key = "YOUR_SIGNING_KEY";
	
	public String calculateToken() {
		// The token input is bundleId + version + distribution, so bundle id "a.b" with the
		// default version and distribution gives "a.b1.0true", and a null distribution prints as
		// "null". deviceId and host do not take part.
		return Signature.getSignature(getBundleId() + getVersion() + getDistribution(), getKey());
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getBundleId() {
		return bundleId;
	}

	public String getVersion() {
		return version;
	}

	public Boolean getDistribution() {
		return distribution;
	}

	public String getHost() {
		return host;
	}

	public String getKey() {
		return key;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

	public void setDistribution(Boolean distribution) {
		this.distribution = distribution;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
