package com.rentavik.lib.currency.request;

import com.rentavik.lib.currency.AccountInfo;
import com.rentavik.lib.currency.BalanceUpdateInfo;
import com.rentavik.lib.currency.secured.SecuredRequestBuilder;
import com.rentavik.lib.feature.currency.ICurrencyListener;
import com.rentavik.lib.network.request.CurrencyRequestTask;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Processes task of requesting of resetting balance of current currency account
 * on server.
 * 
 */
class RequestBalanceResetRunnable implements Runnable {

  static final LoggerExt LOG = LoggerExt.getInstance();

  static final String TAG = RequestBalanceResetRunnable.class
      .getSimpleName();

  static final int MS_IN_SEC = 1000;

  final AccountInfo mNewAccountInfo;

  private final List<ICurrencyListener> mListeners;

  /**
   * Default constructor.
   * 
   * @param newAccountInfo
   *            info bean for current user account for request updating.
   * @param listeners
   *            list of installed by developer listeners.
   */
  RequestBalanceResetRunnable(final AccountInfo newAccountInfo,
                              final List<ICurrencyListener> listeners) {
    this.mNewAccountInfo = newAccountInfo;
    this.mListeners = listeners;
  }

  /**
   * See {@link Runnable#run()}.
   */
  @Override
  public void run() {

    ResetAccountBalance updateRequest = prepareRequest(mNewAccountInfo);

    Object toPOst =
      new SecuredRequestBuilder().setData(updateRequest)
        .buildResetAccountRequest();

    CurrencyRequestTask<AccountBalanceChangeResponse> currencyRequestTask =
      new CurrencyRequestTask<AccountBalanceChangeResponse>(toPOst,
        AccountBalanceChangeResponse.class) {

        @Override
        protected AccountBalanceChangeResponse performInBackground() {

          AccountBalanceChangeResponse responseBean = super
            .performInBackground();

          RequestBalanceResetRunnable.LOG.logDebug(RequestBalanceResetRunnable.TAG,
            "Reset balance object is : {0}", responseBean);
          if (responseBean != null) {
            RequestBalanceResetRunnable.LOG.logDebug(RequestBalanceResetRunnable.TAG,
              "Reset request finished with \"{0}\" code and \"{1}\" message.",
              responseBean.getStatusCode(), responseBean.getMessage());

          }

          // Called whatever the outcome, including a null response. The blocked executor thread in
          // CurrencyRequester waits on it. The task returns null.
          RequestBalanceResetRunnable.this.onResetFinished();

          return null;
        }
      };
    currencyRequestTask.execute();
  }

  private ResetAccountBalance prepareRequest(final AccountInfo info) {
    ResetAccountBalance updateRequest = new ResetAccountBalance();
    // The account's own user id replaces the device id that UserUid defaults to.
    updateRequest.setPublisher(info.getPubId());
    updateRequest.setUserUid(info.getUserId());

    LOG.logDebug(TAG, "Reset balance object is: {0}", updateRequest);
    return updateRequest;
  }

  /**
   * Notifies all installed listeners about 1)current balance only or 2)current
   * balance and amount changes series.
   * 
   * @param event
   *            a set of current currency accounts state.
   * @param succeeded
   *            a boolean flag which idicates true - notification about
   *            successful updating of balance, false - notification about
   *            failed balance updating).
   */
  private void notifyListeners(final Map<String, BalanceUpdateInfo> event,
                               final boolean succeeded) {
    if (!mListeners.isEmpty()) {
      try {
        for (ICurrencyListener listener : new ArrayList<ICurrencyListener>(mListeners)) {
          if (!succeeded) {
            listener.didFailToUpdateBalance(event);
          } else {
            listener.didUpdateBalance(event);
          }
        }
      } catch (Exception exception) {
        // One throwing listener ends the loop. The rest are skipped.
        LOG.logWarning(TAG,
          "Uncaught Exception occured in currency listener: {0}", exception.getLocalizedMessage());
      }
    }
  }

  /**
   * Called from the request task's background work, not the UI thread.
   */
  protected void onResetFinished() {
    // overridden by subclasses to be notified when the reset request is done
  }

  void notifyReset(boolean success) {
    // An empty map is sent, so listeners see no per-currency balances on a reset.
    notifyListeners(new HashMap<String, BalanceUpdateInfo>(), success);

  }
}
