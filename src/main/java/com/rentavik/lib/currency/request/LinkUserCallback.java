package com.rentavik.lib.currency.request;

import com.rentavik.lib.currency.AccountInfo;
import com.rentavik.lib.currency.UserAccount;
import com.rentavik.lib.currency.UserAccountStorage;
import com.rentavik.lib.network.request.DefaultRequestCallback;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Request callback which stores the linked user account data after a
 * successful link request.
 * 
 * 
 */
class LinkUserCallback<T> extends DefaultRequestCallback<T> {

  /**
   * Initial value for delay time for repeating server link request.
   */
  private static final int INIT_DELAY_VALUE = 10;

  /**
   * Delay time for repeating server link request if first attempt was failed.
   */
  final AtomicLong mDelayTime = new AtomicLong(INIT_DELAY_VALUE);

  /**
   * User account which are linked to new account.
   */
  private final UserAccount mOldAccount;

  /**
   * New account which are used as source for link.
   */
  private final AccountInfo mNewAccountInfo;

  /**
   * Default constructor.
   * 
   * @param oldAccount
   *            a user account which is linked to the new account.
   * @param newAccountInfo
   *            a new user account which are used as source for link
   */
  LinkUserCallback(final UserAccount oldAccount,
      final AccountInfo newAccountInfo) {
    super();
    this.mOldAccount = oldAccount;
    this.mNewAccountInfo = newAccountInfo;
  }

  /**
   * See {@link DefaultRequestCallback#onSuccessInBackground(Object)}.
   */
  @Override
  public void onSuccessInBackground(final T processResult) {
    // Runs off the UI thread.
    UserAccountStorage storage = UserAccountStorage.getInstance();

    // remove old account
    storage.clearStorage(this.mOldAccount.getCacheFilename());
    this.mOldAccount.setUserId(this.mNewAccountInfo.getUserId());
    this.mOldAccount.setPubId(this.mNewAccountInfo.getPubId());
    // set new cache filename
    this.mOldAccount.setCacheFilename(null);
    // store the new account
    storage.saveAccount(this.mOldAccount);
  }
}
