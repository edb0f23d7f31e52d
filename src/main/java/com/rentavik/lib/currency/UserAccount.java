package com.rentavik.lib.currency;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class UserAccount implements Serializable {

	/**
	 * A fixed serial id keeps cache files written earlier readable after this class is recompiled.
	 */
	private static final long serialVersionUID = -419743042787314398L;

	private String mPubId;

	private String mUserId;

	private String mDeviceId;

	private boolean mUserIdDeviceIdBased;

	/**
	 * Transient, so it is never written to the file; readFile and saveAccount set it, and its
	 * being null marks an account as new.
	 */
	private transient String mCacheFilename;

	private final Map<String, UserCurrencyAccount> mCurrencyAccounts = new HashMap<String, UserCurrencyAccount>();

	/**
	 * @return the isNew
	 */
	public boolean isNew() {
		// True for any account not yet loaded from or saved to a file.
		return mCacheFilename == null;
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return mDeviceId;
	}

	/**
	 * @return the userDeviceIdBased
	 */
	public boolean isUserIdDeviceIdBased() {
		return mUserIdDeviceIdBased;
	}

	/**
	 * @param pUserIdDeviceIdBased
	 *            the userDeviceIdBased to set
	 */
	public void setUserIdDeviceIdBased(final boolean pUserIdDeviceIdBased) {
		mUserIdDeviceIdBased = pUserIdDeviceIdBased;
	}

	/**
	 * @param pDeviceId
	 *            the deviceId to set
	 */
	public void setDeviceId(final String pDeviceId) {
		mDeviceId = pDeviceId;
	}

	/**
	 * @return the pubId
	 */
	public String getPubId() {
		return mPubId;
	}

	/**
	 * @param pPubId
	 *            the pubId to set
	 */
	public void setPubId(final String pPubId) {
		mPubId = pPubId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return mUserId;
	}

	/**
	 * @param pUserId
	 *            the userId to set
	 */
	public void setUserId(final String pUserId) {
		mUserId = pUserId;
	}

	/**
	 * @return the cacheFilename
	 */
	public String getCacheFilename() {
		return mCacheFilename;
	}

	/**
	 * @param pCacheFilename
	 *            the cacheFilename to set
	 */
	public void setCacheFilename(final String pCacheFilename) {
		mCacheFilename = pCacheFilename;
	}

	/**
	 * @return the currencies
	 */
	public Map<String, UserCurrencyAccount> getAllCurrencyAccounts() {
		// Returns a copy, so changing the map does not touch this account; the currency accounts
		// inside are shared.
		return new HashMap<String, UserCurrencyAccount>(mCurrencyAccounts);
	}

	public UserCurrencyAccount getCurrencyAccount(final String pCurrecny) {
		return mCurrencyAccounts.get(pCurrecny);
	}

	public void setCurrencyAccount(final String pCurrency,
			final UserCurrencyAccount pCurrencyAccount) {
		mCurrencyAccounts.put(pCurrency, pCurrencyAccount);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Leaves out the device id and the cache file name.
		return "UserAccount [mPubId=" + mPubId + ", mUserId=" + mUserId
				+ ", mCurrencyAccounts=" + mCurrencyAccounts + "]";
	}

}
