package com.rentavik.lib.currency.request;

import java.util.Arrays;

/**
 * A response class for update currency account request. (has
 * <code>"Accounts"</code> - as array of account beans).
 * 
 */
public class AccountInfoResponse {

  /**
   * Field names are capitalised to match the server's JSON keys. Renaming them breaks mapping of
   * the response.
   */
  private AccountBean[] Accounts;

  private String Message;

  /**
   * A string, not a number. Callers compare it against "0" and "2" with equals().
   */
  private String StatusCode;

  /**
   * Returns an account bean array object.
   * 
   * @return array of account beans which are received from server.
   */
  public AccountBean[] getAccounts() {
    // May be null when the server sends no accounts. Callers check both null and length 0.
    return Accounts;
  }

  /**
   * Returns additional description message of current request response.
   * 
   * @return additional description message of current request response.
   */
  public String getMessage() {
    return Message;
  }

  /**
   * Returns a request's response state code. (0-<code>"OK"</code>,
   * 2-<code>"ACCOUNT NOT FOUND"</code>)
   * 
   * @return request's response state code.
   */
  public String getStatusCode() {
    return StatusCode;
  }

  @Override
  public String toString() {
    return "AccountInfoResponse [Accounts=" + Arrays.toString(Accounts)
        + ", Message=" + Message + ", StatusCode=" + StatusCode + "]";
  }

  /**
   * Represents an account bean (has <code>"Balance"</code>,
   * <code>"Currency"</code>, <code>"ExchangeRate"</code> and
   * <code>"Status"</code> fields) item from data received from server.
   * 
   */
  public static class AccountBean {

    /**
     * A primitive, so a missing Balance key reads as 0 rather than null.
     */
    private int Balance;

    private String Currency;

    private String ExchangeRate;

    private String Status;

    /**
     * Returns a current account's balance.
     * 
     * @return balance of current account.
     */
    public int getBalance() {
      return Balance;
    }

    /**
     * Returns a currency for which this account was posted.
     * 
     * @return currency for which this account was posted
     */
    public String getCurrency() {
      return Currency;
    }

    /**
     * Returns an exchange rate of received value of balance.
     * 
     * @return an exchange rate of received value of balance.
     */
    public String getExchangeRate() {
      return ExchangeRate;
    }

    /**
     * Returns a current account's status.
     * 
     * @return a current account's status.
     */
    public String getStatus() {
      return Status;
    }

    @Override
    public String toString() {
      return "AccountBean [Balance=" + Balance + ", Currency=" + Currency
          + ", ExchangeRate=" + ExchangeRate + ", Status=" + Status + "]";
    }
  }
}
