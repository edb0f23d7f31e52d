// Stand-in for the Elmelia (iVdopia) SDK's com.elmelia.client.android.PropertyList: the configuration
// store that the 003 web-ad classes read (channel settings, trackers) and that BackgroundPlaylist loads
// from the playlist. Keeps the values set by key; the playlist stream is not parsed.
package com.elmelia.client.android;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

final class PropertyList {

	private static final Map<String, Object> properties = new HashMap<String, Object>();

	static synchronized void initialize(InputStream in) {
		properties.clear();
	}

	static synchronized Object getConfiguration(String key) {
		return properties.get(key);
	}

	static synchronized Object getConfigurationObject(String key) {
		return properties.get(key);
	}

	@SuppressWarnings("unchecked")
	static synchronized HashMap<String, Object> getHashConfiguration(String key) {
		Object value = properties.get(key);
		return value instanceof HashMap ? (HashMap<String, Object>) value : null;
	}

	static synchronized void setPropertyValueForKey(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}
}
