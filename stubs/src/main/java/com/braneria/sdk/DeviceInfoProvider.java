// Stand-in for the Braneria SDK's com.braneria.sdk.DeviceInfoProvider: gives GSSdkInfo the device's
// ANDROID_ID hashed with the named digest (hex).
package com.braneria.sdk;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

final class DeviceInfoProvider {

	private final Context context;

	private DeviceInfoProvider(Context context) {
		this.context = context;
	}

	static DeviceInfoProvider getDeviceInfoController(Context context) {
		return new DeviceInfoProvider(context);
	}

	String getHashedAndroidId(String algorithm) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) {
			return null;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(id.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
