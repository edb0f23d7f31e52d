package com.rentavik.lib.feature.currency;

import com.rentavik.lib.currency.BalanceUpdateInfo;

import java.util.Map;

/**
 * Both callbacks carry a map keyed by currency id, so one update can report several currencies at
 * once.
 */
public interface ICurrencyListener {
	/**
	 * A set of BalanceUpdateInfo objects filled
	 * with data (balance increase and type of this increase).
	 * @param infos
	 */
	public void didUpdateBalance(Map<String, BalanceUpdateInfo> infos);
	
	/**
	 * Indicates that the balance didn't update.
	 */
	public void didFailToUpdateBalance(Map<String, BalanceUpdateInfo> info);
	
}
