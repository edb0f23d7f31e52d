/*
 * Keeps cookies in a map keyed by cookie name. The constructor seeds it from a list (CookieManager
 * passes the SQLite storage's valid cookies), processCookies inserts or replaces entries, and
 * getValidCookies first drops expired entries and then returns a copy of what is left. The map is
 * not synchronized; the shown CookieManager calls this class only from its synchronized methods.
 */
package com.rentavik.lib.network.beans.cookie;

import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MemoryCookieStorage implements ICookieStorage {

	private static final String TAG = "MemoryCookieStorage";

	private static final LoggerExt LOG = LoggerExt.getInstance();

	private final Map<String, CookieHolderWrapper> mCookies = new HashMap<String, CookieHolderWrapper>(
			66);

	public MemoryCookieStorage(List<CookieHolderWrapper> initialCookies) {
		if (initialCookies != null && !initialCookies.isEmpty()) {
			for (CookieHolderWrapper cookieWrp : initialCookies) {
				if (cookieWrp != null) {
					// Later entries with the same name overwrite earlier ones, and null wrappers
					// are skipped.
					mCookies.put(cookieWrp.getCookie().getName(), cookieWrp);
				}
			}
		}
		LOG.logDebug(TAG, "Initialization completed.");
	}

	@Override
	public List<CookieHolderWrapper> getValidCookies() {
		deleteInvalidCookies();
		if (!mCookies.isEmpty()) {
			// A new list is returned, so callers may change it without touching the map; an empty
			// map yields null, not an empty list.
			return new ArrayList<CookieHolderWrapper>(mCookies.values());
		}
		return null;
	}

	/*
	 * Removes cookies whose expiration time has passed.
	 */
	private void deleteInvalidCookies() {
		final long currentTime = System.currentTimeMillis();
		CookieHolderWrapper cookieWrp = null;
		if (!mCookies.isEmpty()) {
			Iterator<Map.Entry<String, CookieHolderWrapper>> iterator = mCookies
					.entrySet().iterator();
			while (iterator.hasNext()) {
				cookieWrp = iterator.next().getValue();
				// The comparison is strictly less than, so a cookie whose expiration time equals
				// the current millisecond is still kept.
				if (cookieWrp.getExpirationTime() < currentTime) {
					LOG.logDebug(TAG,
							"Cookie expired: {0}. Expiration time: {1}", cookieWrp
							.getCookie().toString(), new Date(cookieWrp
							.getExpirationTime()).toString());
					// Removal goes through the iterator, because removing from the map directly
					// inside this loop would throw ConcurrentModificationException.
					iterator.remove();
				}
			}
		}
	}

	@Override
	public void processCookies(List<CookieHolder> inputCookies)
			throws Exception {
		if (inputCookies == null) {
			throw new IllegalArgumentException(
					"Cannot process null-referenced list of cookies.");
		}
		if (inputCookies.isEmpty()) {
			return;
		}
		CookieHolderWrapper newCookieWrp = null;
		CookieHolderWrapper prevCookieWrp = null;
		for (CookieHolder cookie : inputCookies) {
			if (cookie != null) {
				// put the new cookie item
				newCookieWrp = new CookieHolderWrapper(cookie);
				// put returns the wrapper previously stored under that name, and that decides
				// whether the log says updated or added.
				prevCookieWrp = mCookies.put(cookie.getName(), newCookieWrp);
				if (prevCookieWrp != null) {
					LOG.logDebug(TAG,
							"Cookie updated: {0}. Expiration time: {1}", cookie.toString(),
							new Date(newCookieWrp.getExpirationTime())
									.toString());
				} else {
					LOG.logDebug(TAG,
							"New cookie added: {0}. Expiration time: {1}", cookie.toString(),
							new Date(newCookieWrp.getExpirationTime())
									.toString());
				}
			}
		}
	}

	/**
	 * Deletes cookie with the specified name.<br>
	 * 
	 * @param cookieName Name of cookie to delete.
	 */
	public void deleteCookie(String cookieName) {
		if (cookieName != null) {
			mCookies.remove(cookieName);
		}
	}

	/**
	 * Removes all previously stored cookies.
	 * 
	 */
	public void clear() {
		mCookies.clear();
	}

}
