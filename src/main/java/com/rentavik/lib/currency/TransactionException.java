/*
 * Checked exception that stores a fixed message and returns it from getMessage.
 */
package com.rentavik.lib.currency;

class TransactionException extends Exception {

	private static final long serialVersionUID = 6768305246448762090L;
	private final String mMessage;
	
	TransactionException(String message) {
		mMessage = message;
	}
	
	@Override
	public String getMessage() {
		return mMessage;
	}
}
