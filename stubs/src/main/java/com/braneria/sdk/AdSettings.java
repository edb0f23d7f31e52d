// Stand-in for the Braneria SDK's com.braneria.sdk.AdSettings: the SDK-wide settings; the banner views
// store the publisher GUID here once and read it back.
package com.braneria.sdk;

import java.util.EnumMap;
import java.util.Map;

final class AdSettings {
	private static final Map<SettingKey, String> values = new EnumMap<SettingKey, String>(SettingKey.class);

	static synchronized boolean hasValue(SettingKey key) {
		return values.get(key) != null;
	}

	static synchronized void setGuid(String guid) {
		values.put(SettingKey.GUID, guid);
	}

	static synchronized String getGuid() {
		return values.get(SettingKey.GUID);
	}
}
