// Stand-in for the Elmelia (iVdopia) SDK's com.elmelia.client.android.ObjectCache: the bounded
// (least recently used first out) cache of banner bitmaps in VDOView.
package com.elmelia.client.android;

import java.util.LinkedHashMap;
import java.util.Map;

final class ObjectCache<K, V> {

	private final Map<K, V> map;

	ObjectCache(final int capacity) {
		map = new LinkedHashMap<K, V>(capacity, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > capacity;
			}
		};
	}

	synchronized V get(K key) {
		return map.get(key);
	}

	synchronized void put(K key, V value) {
		map.put(key, value);
	}
}
