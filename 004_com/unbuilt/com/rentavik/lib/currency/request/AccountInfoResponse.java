package com.rentavik.lib.currency.request;

import java.util.Arrays;

/**
 * Data holder class.<br>
 * Holds account balance information.
 * 
 */
public class AccountInfoResponse {
	/**
	 * Field names are capitalised to match the keys of the serialized response, so renaming them
	 * would break the mapping if it is done by field name.
	 */
	private String Message;
	private String StatusCode;
	private AccountBean[] Accounts;
	
	/**
	 * Data holder class.<br>
	 * Holds account balance information.
	 * 
	 */
	public static class AccountBean {
		/**
		 * Balance is a primitive, so a missing value reads as 0.0, while the String fields read as
		 * null.
		 */
		private double Balance;
		private String Currency;
		private String ExchangeRate;
		private String Status;

		/**
		 * Returns account balance.
		 * 
		 * @return double
		 */
		public double getBalance() {
			return Balance;
		}

		/**
		 * Returns account currency.
		 * 
		 * @return String
		 */
		public String getCurrency() {
			return Currency;
		}

		/**
		 * Returns account's exchange rate.
		 * 
		 * @return String
		 */
		public String getExchangeRate() {
			return ExchangeRate;
		}

		/**
		 * Returns account's status.
		 * 
		 * @return String
		 */
		public String getStatus() {
			return Status;
		}
	}

	/**
	 * Returns message for current account.
	 * 
	 * @return String
	 */
	public String getMessage() {
		return Message;
	}

	/**
	 * Returns account status code.
	 * 
	 * @return String
	 */
	public String getStatusCode() {
		return StatusCode;
	}

	/**
	 * Returns list of accounts.
	 * 
	 * @return AccountBean[]
	 */
	public AccountBean[] getAccounts() {
		return Accounts;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null array, so this never throws when no accounts
		// came back.
		return "AccountInfoResponse [Accounts=" + Arrays.toString(Accounts)
				+ ", Message=" + Message + ", StatusCode=" + StatusCode + "]";
	}

}
