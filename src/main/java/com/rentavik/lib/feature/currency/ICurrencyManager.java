package com.rentavik.lib.feature.currency;

import android.content.Context;

import java.io.IOException;

/**
 * initManager must run before balance or update calls; the other methods declare
 * IllegalStateException for the uninitialised case.
 */
public interface ICurrencyManager {
	/**
	 * Create a currency manager instance.
	 *
	 * @param context
	 *            application (or activity) Context.
	 * @param appId
	 *            application id on the server.
	 */
	void initManager(Context context, String appId);

	/**
	 * Create a currency manager instance for user appUserId.
	 *
	 * @param context
	 *            application (or activity) Context.
	 * @param appId
	 *            application id on the server.
	 * @param appUserId
	 *            - application specific user Id.
	 */
	void initManager(Context context, String appId, String appUserId);

	/**
	 * Checks for balance updates.
	 *
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	void checkForUpdate() throws IllegalStateException, IOException, IllegalArgumentException;
	
	/**
	 * register an callback for the update event.
	 *
	 * @param newListener
	 *            - object implementing ICurrencyListener interface. Make sure to unregister callback after not needed.
	 */
	void addCurrencyListener(ICurrencyListener newListener);

	/**
	 * Unregister an callback for the update event.
	 *
	 * @param listener
	 */
	void removeCurrencyListener(ICurrencyListener listener);
	
	/**
	 * Unregister all callbacks for the update event.
	 *
	 */
	void removeAllCurrencyListeners();
	
	/**
	 * Get user Id.
	 */
	String getUserId();

	/**
	 * Get internal file names for backup.
	 *
	 * @return
	 * @throws IllegalStateException
	 */
	String[] backupFileNames() throws IllegalStateException;
	
	/**
	 * Get balance for a specific currency.
	 * @param currencyId - Id for the currency balance.
	 * @return int
	 * @throws IllegalStateException
	 */
	int getBalance(String currencyId) throws IllegalStateException, IllegalArgumentException;
	
	/**
	 * Increase balance for specific currency.
	 *
	 * @param value
	 *            - int
	 * @param currencyId
	 *            Id for the currency balance.
	 * @return
	 * @throws IllegalStateException
	 */
	int increaseBalance(int value, String currencyId) throws IllegalStateException, IllegalArgumentException;
	
	/**
	 * Decrease balance for a specific currency.
	 *
	 * @param value
	 *            - int
	 * @param currencyId
	 *            Id for the currency balance.
	 * @return
	 * @throws IllegalStateException
	 */
	int decreaseBalance(int value, String currencyId) throws IllegalStateException, IllegalArgumentException;
	
}
