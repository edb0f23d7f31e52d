package com.rentavik.lib.currency;

import java.io.Serializable;

/**
 * Holds and updates currency balance for user for concrete currency.
 * 
 */
public class UserCurrencyAccount implements Serializable {

  /**
   * Fixed so that serialized copies stay readable after field changes. Changing it makes
   * previously stored accounts fail to deserialize.
   */
  private static final long serialVersionUID = 6844811382210237802L;

  // current currency for account.
  private final String mCurrency;

  // "total amount" defined by user himself, positive and negative values
  // allowed.
  // can be changed by checking balance on server
  // by default set to 0
  private int mOldTotalCurrencyAmount;
  /**
   * Starts at 0, and the setter accepts any sign. getActualBalance treats this as the base that
   * income and outcome adjust.
   */
  private int mTotalCurrencyAmount;

  // total amount of "income" between last server check.
  // added to total currency amount.
  // allowed negative and positive values.
  private int mTotalIncomeAmount;

  // total amount of "outcome" between last server check.
  // subtracted from total currency amount.
  private int mTotalOutcomeAmount;

  /**
   * Default constructor.
   * 
   * @param currency
   *            currency for which we create account.
   */
  public UserCurrencyAccount(final String currency) {
    super();
    // The currency is fixed at construction and has no setter. A null is stored as given.
    this.mCurrency = currency;
  }

  /**
   * Returns current total currency amount on this account.
   * 
   * @return positive/negative value of totalCurrencyAmount field.
   */
  public int getTotalCurrencyAmount() {
    return mTotalCurrencyAmount;
  }

  /**
   * Set current total currency amount on this account.
   * 
   * @param totalCurrencyAmount
   *            value to set to totalCurrencyAmount field.
   */
  public void setTotalCurrencyAmount(final int totalCurrencyAmount) {
    this.mTotalCurrencyAmount = totalCurrencyAmount;
  }

  /**
   * Returns total income amount on this account.
   * 
   * @return positive/negative value of totalIncomeAmount field.
   */
  public int getTotalIncomeAmount() {
    return mTotalIncomeAmount;
  }

  /**
   * Set total income amount on this account.
   * 
   * @param totalIncomeAmount
   *            value to set to totalIncomeAmount field.
   */
  public void setTotalIncomeAmount(final int totalIncomeAmount) {
    this.mTotalIncomeAmount = totalIncomeAmount;
  }

  /**
   * Returns total outcome amount on this account.
   * 
   * @return value of totalOutcomeAmount field.
   */
  public int getTotalOutcomeAmount() {
    return mTotalOutcomeAmount;
  }

  /**
   * Set total outcome amount on this account.
   * 
   * @param totalOutcomeAmount
   *            value to set to totalOutcomeAmount field.
   */
  public void setTotalOutcomeAmount(final int totalOutcomeAmount) {
    this.mTotalOutcomeAmount = totalOutcomeAmount;
  }

  /**
   * Returns currency for which this account was created.
   * 
   * @return value of currency field.
   */
  public String getCurrency() {
    return mCurrency;
  }

  /**
   * Returns actual balance for account.
   * 
   * @return actual balance.
   */
  public int getActualBalance() {
    // Income is added and outcome subtracted on top of the last known total. For example, total
    // 100, income 30 and outcome 20 give 110. The sum is plain int arithmetic and wraps silently
    // on overflow.
    return mTotalCurrencyAmount + mTotalIncomeAmount - mTotalOutcomeAmount;
  }

  /**
   * Returns old total currency amount on this account.
   * 
   * @return positive/negative value of oldTotalCurrencyAmount field.
   */
  public int getOldTotalCurrencyAmount() {
    return mOldTotalCurrencyAmount;
  }

  /**
   * Set old total currency amount on this account.
   * 
   * @param oldTotalCurrencyAmount
   *            value to old totalCurrencyAmount field.
   */
  public void setOldTotalCurrencyAmount(final int oldTotalCurrencyAmount) {
    this.mOldTotalCurrencyAmount = oldTotalCurrencyAmount;
  }

  @Override
  public String toString() {
    return "UserCurrencyAccount [mCurrency=" + mCurrency
        + ", mOldTotalCurrencyAmount=" + mOldTotalCurrencyAmount
        + ", mTotalCurrencyAmount=" + mTotalCurrencyAmount
        + ", mTotalIncomeAmount=" + mTotalIncomeAmount
        + ", mTotalOutcomeAmount=" + mTotalOutcomeAmount + "]";
  }
}
