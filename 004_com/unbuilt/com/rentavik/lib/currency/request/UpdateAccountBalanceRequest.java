/*
 * Carries a balance change for this device's "points" account. The caller sets the publisher,
 * amount and transaction id, while the device id and the two flags of 1 come from field defaults.
 */
package com.rentavik.lib.currency.request;

import com.rentavik.lib.currency.ITransactional;
import com.rentavik.lib.util.Utils;

public final class UpdateAccountBalanceRequest implements ITransactional {

	private static final long serialVersionUID = 4369695671467165384L;

	private String Publisher;
	/**
	 * Read once from Utils.getDeviceId() when the object is created, so it keeps the id returned
	 * at that moment.
	 */
	private String UserUid = Utils.getDeviceId();
	private String Currency = "points";
	private String TransactionId;
	private double Amount;
	private int SearchActiveOnly = 1;
	private int CreateIfNew = 1;

	public void setPublisher(String publisherId) {
		Publisher = publisherId;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public double getAmount() {
		return Amount;
	}

	public String getPublisher() {
		return Publisher;
	}

	@Override
	public void setTransactioId(String transactionId) {
		TransactionId = transactionId;
	}

	@Override
	public String getTransactioId() {
		return TransactionId;
	}

	@Override
	public String toString() {
		return "UpdateAccountBalanceRequest [Amount=" + Amount
				+ ", CreateIfNew=" + CreateIfNew + ", Currency=" + Currency
				+ ", Publisher=" + Publisher + ", SearchActiveOnly="
				+ SearchActiveOnly + ", TransactionId=" + TransactionId
				+ ", UserUid=" + UserUid + "]";
	}

}
