package com.rentavik.lib.network;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose get also searches nested maps for the key when the top level holds no value for it.
 */
public final class ResponseObject extends HashMap<String, Object> {
	private static final long serialVersionUID = -5778096122792330226L;
	
	/**
	 * While this is set, get falls through to the plain HashMap lookup. That prevents the
	 * recursive search from calling itself again when srcMap is this object.
	 */
	private boolean mSuperGet;

	public ResponseObject() {
		super();
	}
	
	public ResponseObject(final Map<String, ?> map) {
		super(map);
	}

	@Override
	public Object get(Object key) {
		if (mSuperGet) {
			return super.get(key);
		} else {
			// Neither the flag nor the search is synchronized, so concurrent get calls can
			// interfere with each other.
			return getValueFromMap(key, this);
		}
	}

	private Object getValueFromMap(final Object key, Map<?, ?> srcMap) {
		//will return first met value with this key if it is not on the upper level
	    mSuperGet = true;
		// A key that maps to null counts as absent, so the search continues into nested maps.
		Object toRet = srcMap.get(key);
		if(toRet != null) {
		    mSuperGet = false;
		    return toRet;
		}
		for (Map.Entry<?, ?> entry : srcMap.entrySet()) {
			if (entry.getValue() instanceof Map<?, ?>) {
				toRet = getValueFromMap(key, (Map<?, ?>) entry.getValue());
				// Nested maps are searched until one holds the key.
				// Which match is returned first depends on HashMap iteration order.
				if (toRet != null) {
					break;
				}
			}
		}
		mSuperGet = false;
		return toRet;
	}
}
