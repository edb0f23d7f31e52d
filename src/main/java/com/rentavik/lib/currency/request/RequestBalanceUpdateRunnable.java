package com.rentavik.lib.currency.request;

import com.rentavik.lib.currency.AccountInfo;
import com.rentavik.lib.currency.UserAccount;
import com.rentavik.lib.currency.secured.SecuredRequestBuilder;
import com.rentavik.lib.feature.currency.ICurrencyListener;
import com.rentavik.lib.network.request.CurrencyRequestTask;
import com.rentavik.lib.util.LoggerExt;

import java.util.List;

/**
 * Processes task of requesting of update balance of current currency account on
 * server.
 * 
 */
class RequestBalanceUpdateRunnable implements Runnable {

  private static final LoggerExt LOG = LoggerExt.getInstance();

  private static final String TAG =
    RequestBalanceUpdateRunnable.class.getSimpleName();

  private final UserAccount mAccount;

  private final AccountInfo mNewAccount;

  private final List<ICurrencyListener> mListeners;

  /**
   * Default constructor which are used for runnable task processing.
   * 
   * @param account
   *            a user account which balance is updated.
   * @param newAccount
   *            account info for which actual balance is requested.
   * @param listeners
   *            list of installed by developer listeners.
   * 
   */
  RequestBalanceUpdateRunnable(final UserAccount account,
                               final AccountInfo newAccount,
                               final List<ICurrencyListener> listeners) {

    this.mAccount = account;
    this.mNewAccount = newAccount;
    this.mListeners = listeners;
  }

  /**
   * See {@link Runnable#run()}.
   */
  @Override
  public void run() {
    // Currency is left unset, so the request carries a null Currency.
    FindAccountRequest requestData = new FindAccountRequest();

    requestData.setPublisher(mNewAccount.getPubId());
    requestData.setUserUid(mNewAccount.getUserId());

    LOG.logDebug(TAG,
        "Check actual balance for: {0}", mNewAccount);

    Object toPOst = new SecuredRequestBuilder().setData(requestData)
      .buildFindAccountRequest();

    LOG.logDebug(TAG,
        "FindAccountRequest object is : {0}", requestData);

    CurrencyRequestTask<AccountInfoResponse> currencyRequestTask =
      new CurrencyRequestTask<AccountInfoResponse>(toPOst,
        AccountInfoResponse.class);

    // The callback receives the shared listener list and the account, to update the local account
    // and notify listeners.
    currencyRequestTask.setCallback(new UpdateCurrencyCallback(mListeners,
      mAccount));
    // run is posted to the UI handler. Work done inside execute decides which thread the network
    // call uses.
    currencyRequestTask.execute();
  }
}
