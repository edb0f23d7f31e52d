package com.rentavik.lib.currency.request;

import com.rentavik.lib.util.Utils;

/**
 * A data structure class which is used as data with the server for reseting
 * users currency account.
 * 
 */
public class ResetAccountBalance {

  private String Publisher;

  /**
   * 1 means active accounts only and 0 means any account. The setter accepts any int.
   */
  private int SearchActiveOnly = 1;

  /**
   * Defaults to the device id when the object is created. The setter can override it.
   */
  private String UserUid = Utils.getDeviceId();

  /**
   * Returns developer-defined publisher ID.
   * 
   * @return publisher ID. ({@code Publisher} field).
   */
  public String getPublisher() {
    return Publisher;
  }

  /**
   * Sets developer-defined publisher ID.
   * 
   * @param publisher
   *            publisher ID which are set to {@code Publisher} field.
   */
  public void setPublisher(final String publisher) {
    this.Publisher = publisher;
  }

  /**
   * Returns id of user currency account which balance should be reseted.
   * 
   * @return current value of {@code UserUid} field.
   */
  public String getUserUid() {
    return UserUid;
  }

  /**
   * Sets user id of user currency account which balance should be reseted.
   * 
   * @param userUid
   *            user id of user currency account which balance should be reseted
   *            to {@code UserUid} field.
   */
  public void setUserUid(final String userUid) {
    this.UserUid = userUid;
  }

  /**
   * Returns search condition flag.
   * 
   * @return searchActiveOnly field value (1 - search only active account, 0 -
   *         search any account).
   */
  public int getSearchActiveOnly() {
    return SearchActiveOnly;
  }

  /**
   * Sets search condition flag.
   * 
   * @param searchActiveOnly
   *            value for {@code SearchActiveOnly} field. (1 - search only active
   *            account, 0 - search any account).
   */
  public void setSearchActiveOnly(final int searchActiveOnly) {
    SearchActiveOnly = searchActiveOnly;
  }

  @Override
  public String toString() {
    return "ResetAccountBalance [Publisher=" + Publisher + ", UserUid="
        + UserUid + ", SearchActiveOnly=" + SearchActiveOnly + "]";
  }

}
