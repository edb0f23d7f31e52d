/*
 * Keeps cookies in a map from cookie name to wrapper, so each name has at most one entry and a
 * later cookie with the same name replaces the earlier one. Every map access after construction
 * runs under mLock. getValidCookies first removes expired entries and then returns a copy.
 * processCookies adds or replaces entries, and deleteCookie and clear remove them.
 */
package com.rentavik.lib.network.beans.cookie;

import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is used to store cookies only in memory.
 */
public final class MemoryCookieStorage implements ICookieStorage {

	private static final String TAG = "MemoryCookieStorage";
	private static final LoggerExt LOG = LoggerExt.getInstance();

	// separate lock object guarding mCookies
	final private Object mLock = new Object();

	/**
	 * Keyed by cookie name, so two cookies with the same name but different other details cannot
	 * both be kept.
	 */
	final private Map<String, CookieHolderWrapper> mCookies
			= new HashMap<String, CookieHolderWrapper>(66);

	/**
	 * Runs without the lock because no other thread can reach the object yet. Null wrappers are
	 * skipped, and for two wrappers with the same name the later one stays.
	 */
	public MemoryCookieStorage(final Collection<CookieHolderWrapper> initialCookies) {
		if (initialCookies != null && !initialCookies.isEmpty()) {
			for (CookieHolderWrapper cookieWrp :initialCookies) {
				if (cookieWrp != null) {
					mCookies.put(cookieWrp.getCookie().getName(), cookieWrp);
				}
			}
		}
		LOG.logDebug(TAG, "Initialization completed.");
	}

	@Override
	public Collection<CookieHolderWrapper> getValidCookies() {
		synchronized (mLock) {
			deleteInvalidCookies();
			if (!mCookies.isEmpty()) {
				// Returns a copy, so the caller can iterate over it while other threads change the
				// map.
				return new ArrayList<CookieHolderWrapper>(mCookies.values());
			}
			return Collections.emptyList();
		}
	}

	/**
	 * Callers must already hold mLock; the method does no locking itself.
	 */
	private void deleteInvalidCookies() {
		final long currentTime = System.currentTimeMillis();

		CookieHolderWrapper cookieWrp = null;

		if (!mCookies.isEmpty()) {
			final Iterator<Map.Entry<String, CookieHolderWrapper>> iterator
					= mCookies.entrySet().iterator();

			while (iterator.hasNext()) {
				cookieWrp = iterator.next().getValue();
				// Uses a strict less-than: with an expiration of 1000 ms, a cookie is kept when
				// the time is 1000 and removed when it is 1001.
				if (cookieWrp.getExpirationTime() < currentTime) {
					LOG.logDebug(TAG,
							"Cookie expired: {0}. Expiration time: {1}",
							cookieWrp.getCookie(),
							new Date(cookieWrp.getExpirationTime()));
					// Removes through the iterator so the loop over the map can go on without a
					// ConcurrentModificationException.
					iterator.remove();
				}
			}
		}
	}

	@Override
	public void processCookies(
			final Collection<CookieHolder> inputCookies) throws Exception {
		if (inputCookies == null) {
			throw new IllegalArgumentException(
					"Cannot process null-referenced list of cookies.");
		}

		// An empty collection returns without taking the lock.
		if (inputCookies.isEmpty()) {
			return;
		}

		CookieHolderWrapper newCookieWrp = null;
		CookieHolderWrapper prevCookieWrp = null;

		synchronized (mLock) {
			for (CookieHolder cookie : inputCookies) {

				// Null items in the collection are skipped; the rest are still processed.
				if (cookie != null) {

					newCookieWrp = new CookieHolderWrapper(cookie);

					// put gives back the entry it replaced, which decides whether the cookie is
					// logged as updated or as new.
					prevCookieWrp = mCookies.put(cookie.getName(),
							newCookieWrp);

					if (prevCookieWrp != null) {

						LOG.logDebug(TAG,
								"Cookie updated: {0}. Expiration time: {1}",
								cookie,
								new Date(newCookieWrp.getExpirationTime()));

					} else {

						LOG.logDebug(TAG,
								"New cookie added: {0}. Expiration time: {1}",
								cookie,
								new Date(newCookieWrp.getExpirationTime()));
					}
				}
			}
		}
	}

	/**
	 * Removes the cookie with the given name, if present.
	 *
	 * @param cookieName
	 */
	public void deleteCookie(final String cookieName) {
		// A null name is ignored rather than passed to the map.
		if (cookieName != null) {
			synchronized (mLock) {
				mCookies.remove(cookieName);
			}
		}
	}

	/**
	 * Removes all stored cookies.
	 */
	public void clear() {
		synchronized (mLock) {
			mCookies.clear();
		}
	}
}
