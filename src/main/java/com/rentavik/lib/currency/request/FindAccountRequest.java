package com.rentavik.lib.currency.request;

/**
 * A data structure class which is used as data with the server for finding
 * users currency account.
 * 
 */
public final class FindAccountRequest {

  /**
   * Capitalised names match the server's field keys.
   */
  private String Currency;

  private String Publisher;

  /**
   * Always 1, and final. These requests always search active accounts only.
   */
  private final int SearchActiveOnly = 1;

  private String UserUid;

  /**
   * Sets publisher ID to current request.
   * 
   * @param publisherId
   *            a developer unique id.
   */
  public void setPublisher(final String publisherId) {
    this.Publisher = publisherId;
  }

  /**
   * Sets currency for which currency request is posted.
   * 
   * @param currency
   *            currency for which currency request is posted.
   */
  public void setCurrency(final String currency) {
    this.Currency = currency;
  }

  public String getPublisher() {
    return Publisher;
  }

  public String getUserUid() {
    return UserUid;
  }

  public void setUserUid(final String userUid) {
    UserUid = userUid;
  }

  public String getCurrency() {
    return Currency;
  }

  @Override
  public String toString() {
    return "FindAccountRequest [Currency=" + Currency + ", Publisher="
        + Publisher + ", SearchActiveOnly=" + SearchActiveOnly + ", UserUid="
        + UserUid + "]";
  }

}
