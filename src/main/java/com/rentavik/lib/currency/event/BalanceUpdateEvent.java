package com.rentavik.lib.currency.event;

/**
 * Immutable pair of balances handed to listeners. Both values are equal when a throttled update
 * reports the cached balance, and both are zero after a reset.
 */
public class BalanceUpdateEvent {

	private final int mNewBalance;
	private final int mOldBalance;

	public BalanceUpdateEvent(int balanceNew, int balanceOld) {
		mNewBalance = balanceNew;
		mOldBalance = balanceOld;
	}

	/**
	 * Get new balance.
	 * 
	 * @return int New balance.
	 */
	public int getNewBalance() {
		return mNewBalance;
	}

	/**
	 * Get old balance.
	 * 
	 * @return int Old balance value.
	 */
	public int getOldBalance() {
		return mOldBalance;
	}

	@Override
	public String toString() {
		return "BalanceUpdateEvent [mNewBalance=" + mNewBalance + ", mOldBalance=" + mOldBalance + "]";
	}

}
