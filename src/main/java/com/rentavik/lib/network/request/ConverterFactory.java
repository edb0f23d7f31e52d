/*
 * Supplies, per target class, a converter that turns a raw response string into that type,
 * building each converter once and then reusing it from a static cache keyed by the class's
 * canonical name.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.util.Utils;

import java.util.HashMap;
import java.util.Map;

final class ConverterFactory {

	private static final Map<String, IResponseConverter<?>> CACHE = new HashMap<String, IResponseConverter<?>>(5);

	private ConverterFactory() {
	}
	
	@SuppressWarnings("unchecked")
	static <T> IResponseConverter<T> getConverter(Class<T> targetClass) {
		String key = targetClass.getCanonicalName();
		// containsKey is used rather than a null check, so a cached null for an unsupported class
		// is returned without being rebuilt.
		if (CACHE.containsKey(key)) {
			return (IResponseConverter<T>) CACHE.get(key);
		}
		IResponseConverter<T> conv = getSpecificConverter(targetClass);
		CACHE.put(key, conv);
		return conv;
	}

	@SuppressWarnings("unchecked")
	private static <T> IResponseConverter<T> getSpecificConverter(final Class<T> targetClass) {
		if (targetClass.equals(ResponseObject.class)) {
			return new IResponseConverter<T>() {
				@Override
				public T convertResponse(String jsonRespose) {
					return (T)Utils.fromJson(jsonRespose);
				}
			};
		} else if (targetClass.equals(ResponseBean.class)
				|| targetClass.equals(TrackClickResult.class)) {
			return new IResponseConverter<T>() {
				@Override
				public T convertResponse(String jsonRespose) {
					return Utils.fromJson(jsonRespose, targetClass);
				}
			};
		} else if (targetClass.equals(String.class)) {
			return new IResponseConverter<T>() {

				@Override
				public T convertResponse(String jsonRespose) {
					// The raw string is returned unchanged, with no parsing.
					return (T) jsonRespose;
				}
			};
		}
		// Any other class yields null, which getConverter caches and returns as is.
		return null;
	}
}
