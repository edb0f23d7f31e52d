package com.rentavik.lib.network.beans.cookie;

import java.util.Collection;

/**
 * Implementations are called from the caller's thread as well as the save thread, so they must
 * tolerate concurrent use.
 */
public interface ICookieStorage {

	/**
	 * Deletes cookies that are considered as invalid and returns all remaining
	 * cookies which are valid.
	 *
	 * @return collection of valid cookies or empty collection, never null.
	 */
	public Collection<CookieHolderWrapper> getValidCookies();

	/**
	 * Updates existing cookies that are stored and saves new ones.
	 *
	 * @param newCookieHolders new cookies to be saved.
	 * @throws Exception
	 */
	public void processCookies(
			Collection<CookieHolder> newCookieHolders) throws Exception;

}
