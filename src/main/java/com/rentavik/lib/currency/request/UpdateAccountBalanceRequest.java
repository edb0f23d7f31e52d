package com.rentavik.lib.currency.request;

import com.rentavik.lib.util.Utils;

/**
 * A data structure class which is used as data with the server for updating
 * users currency account balance.
 * 
 */
public final class UpdateAccountBalanceRequest {

  /**
   * A double, unlike the int balances in UserCurrencyAccount.
   */
  private double Amount;

  /**
   * Defaults to 1, so a missing account is created unless set to false.
   */
  private int CreateIfNew = 1;

  /**
   * Fixed at "points". There is no setter.
   */
  private String Currency = "points";

  private String Publisher;

  private int SearchActiveOnly = 1;

  /**
   * Always the device id. There is no setter, so every update targets this device's user.
   */
  private String UserUid = Utils.getDeviceId();

  /**
   * Sets publisher ID to current request.
   * 
   * @param publisherId
   *            a developer unique id.
   * 
   */
  public void setPublisher(final String publisherId) {
    this.Publisher = publisherId;
  }

  /**
   * Sets amount to current request.
   * 
   * @param amount
   *            value to be added to current request.
   * 
   */
  public void setAmount(final double amount) {
    this.Amount = amount;
  }

  /**
   * Gets amount of current request.
   * 
   * @return the {@code Amount} value.
   */
  public double getAmount() {
    return Amount;
  }

  /**
   * Sets the current request to create a new user account if no one exists.
   * 
   * @param createIfNew
   *            <li><code>TRUE</code> - set CreateIfNew = 1 for new user.</li>
   *            <li><code>FALSE</code> - set CreateIfNew = 0 for loading
   *            unexisted user.</li>
   */
  public void setCreateIfNew(final boolean createIfNew) {
    this.CreateIfNew = createIfNew ? 1 : 0;
  }

  /**
   * Returns developer-defined publisher ID.
   * 
   * @return publisher ID. ({@code Publisher} field).
   */
  public String getPublisher() {
    return Publisher;
  }

  @Override
  public String toString() {
    return "UpdateAccountBalanceRequest [Amount=" + Amount + ", CreateIfNew="
        + CreateIfNew + ", Currency=" + Currency + ", Publisher=" + Publisher
        + ", SearchActiveOnly=" + SearchActiveOnly + ", UserUid=" + UserUid
        + "]";
  }

}
