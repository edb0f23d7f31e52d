package com.rentavik.lib.currency.request;

/**
 * A data structure class which is used as data with the server for linking
 * of users currency accounts.
 * 
 */
public final class LinkAccountRequest {

  /**
   * Always "points". There is no setter for the linked currency.
   */
  private final String Currency = "points";

  private String ExternalPublisher;

  private String ExternalUserUid;

  private String Publisher;

  /**
   * Sent as an int, 1 or 0, rather than a boolean. The getter and setter convert between the two.
   */
  private int SearchActiveOnly = 1;

  private String UserUid;

  /**
   * Returns publisher ID to current request.
   * 
   * @return Publisher ID to current request.
   */
  public String getPublisher() {
    return this.Publisher;
  }

  /**
   * Sets publisher ID to current request.
   * 
   * @param publisher
   *            a developer unique id.
   */
  public void setPublisher(final String publisher) {
    this.Publisher = publisher;
  }

  /**
   * Return a user ID to current request.
   * 
   * @return a user ID to current request.
   */
  public String getUserUid() {
    return this.UserUid;
  }

  /**
   * Sets a user ID to current request.
   * 
   * @param userUid
   *            user ID to current request.
   */
  public void setUserUid(final String userUid) {
    this.UserUid = userUid;
  }

  /**
   * Return external developer Publisher ID to current request.
   * 
   * @return external developer Publisher ID to current request.
   */
  public String getExternalPublisher() {
    return this.ExternalPublisher;
  }

  /**
   * Sets external developer Publisher ID to current request.
   * 
   * @param externalPublisher
   *            external developer Publisher ID to current request.
   */
  public void setExternalPublisher(final String externalPublisher) {
    this.ExternalPublisher = externalPublisher;
  }

  /**
   * Return an external developer user ID to current request.
   * 
   * @return an external developer user ID to current request.
   */
  public String getExternalUserUid() {
    return this.ExternalUserUid;
  }

  /**
   * Sets an external developer user ID to current request.
   * 
   * @param externalUserUid
   *            an external developer user ID to current request.
   */
  public void setExternalUserUid(final String externalUserUid) {
    this.ExternalUserUid = externalUserUid;
  }

  /**
   * Return currency which are used for link operation.
   * 
   * @return currency which are used for link operation.
   */
  public String getCurrency() {
    return this.Currency;
  }

  /**
   * Returns condition value for searching only active accounts.
   * 
   * @return condition value for searching only active accounts.
   */
  public boolean isSearchActiveOnly() {
    return SearchActiveOnly == 1;
  }

  /**
   * Set condition for searching only active accounts.
   * 
   * @param searchOnlyActive
   *            <li><code>TRUE</code> - 1 for condition of searching only active
   *            accounts (true).</li> <li><code>FALSE</code> - 0 for condition
   *            of searching any accounts (active and not active).</li>
   */
  public void setSearchActiveOnly(final boolean searchOnlyActive) {
    // true becomes 1 and false becomes 0, matching the server flag.
    this.SearchActiveOnly = (searchOnlyActive) ? 1 : 0;
  }

  @Override
  public String toString() {
    return "LinkAccountRequest [Publisher=" + Publisher + ", UserUid="
        + UserUid + ", ExternalPublisher=" + ExternalPublisher
        + ", ExternalUserUid=" + ExternalUserUid + ", Currency=" + Currency
        + ", SearchActiveOnly=" + SearchActiveOnly + "]";
  }

}
