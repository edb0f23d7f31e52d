package com.rentavik.lib.currency.request;

import android.os.Handler;
import android.os.Looper;

import com.rentavik.lib.currency.AccountInfo;
import com.rentavik.lib.currency.UserAccount;
import com.rentavik.lib.currency.secured.SecuredRequestBuilder;
import com.rentavik.lib.network.request.CurrencyRequestTask;
import com.rentavik.lib.util.LoggerExt;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Processes task of requesting of linking of current currency accounts on
 * server.
 * 
 */
class RequestLinkAccountRunnable implements Runnable {
  static final String OK_SERVER_CODE = "0";

  static final String USER_NOT_FOUND_CODE = "2";

  static final int MS_IN_SEC = 1000;

  static final LoggerExt LOG = LoggerExt.getInstance();

  static final String TAG = RequestLinkAccountRunnable.class.getSimpleName();

  /**
   * Delay time for repeating server link request if first attempt was failed.
   */
  final AtomicInteger mDelayTime = new AtomicInteger(10);

  /**
   * User account which are linked to new account.
   */
  final UserAccount mAccount;

  /**
   * New account which are used as source for link.
   */
  final AccountInfo mNewAccount;

  // handler for UI thread
  final Handler mUIHandler = new Handler(Looper.getMainLooper());

  /**
   * Flag value for first request processing - it is set to true for the first
   * time (if there is no active accounts on the server) to accept also inactive
   * accounts.
   */
  boolean mTryInactiveAccounts;

  /**
   * Default constructor.
   * 
   * @param account
   *            a user account which is linked to the new account.
   * @param newAccount
   *            new user account which are used as source for link
   * 
   */
  RequestLinkAccountRunnable(final UserAccount account,
                             final AccountInfo newAccount) {
    this.mAccount = account;
    this.mNewAccount = newAccount;
  }

  /**
   * See {@link Runnable#run()}.
   */
  @Override
  public void run() {
    CurrencyRequestTask<AccountInfoResponse> currencyRequestTask =
      new CurrencyRequestTask<AccountInfoResponse>(null,
        AccountInfoResponse.class) {

        @Override
        protected String getDataToPost() {
          // Built lazily each time data is posted, so a retry picks up the current
          // mTryInactiveAccounts flag.
          LinkAccountRequest requestData =
            RequestLinkAccountRunnable.this.prepareRequest(RequestLinkAccountRunnable.this.mNewAccount);

          RequestLinkAccountRunnable.LOG.logDebug(RequestLinkAccountRunnable.TAG,
            "Linking account {0} to account {1}",
            RequestLinkAccountRunnable.this.mAccount.getUserId(),
            RequestLinkAccountRunnable.this.mNewAccount.getUserId());

          Object toPOst =
            new SecuredRequestBuilder().setData(requestData)
              .buildLinkAccountRequest();

          RequestLinkAccountRunnable.LOG.logDebug(RequestLinkAccountRunnable.TAG,
            "LinkAccountsRequest object is : {0}", requestData);

          setRequest(toPOst);

          return super.getDataToPost();
        }

      };
    currencyRequestTask.setCallback(new LinkUserCallback<AccountInfoResponse>(
      RequestLinkAccountRunnable.this.mAccount,
      RequestLinkAccountRunnable.this.mNewAccount) {

      @Override
      public void onFailInBackground(final AccountInfoResponse processResult) {

        // retry later, doubling the delay each time
        long delay = this.mDelayTime.get();
        // Reposts this whole runnable. The retry builds a new task but keeps the same delay
        // counter inside this callback instance, which starts at 10 s.
        RequestLinkAccountRunnable.this.mUIHandler.postDelayed(RequestLinkAccountRunnable.this,
          delay * MS_IN_SEC);
        // The delay doubles on each failure: 10, 20, 40 s and so on. There is no cap or retry
        // limit. The long value can eventually overflow.
        this.mDelayTime.set(delay * 2);
      }

      @Override
      public void onSuccessInBackground(final AccountInfoResponse processResult) {
        String statusCode = processResult.getStatusCode();

        if (OK_SERVER_CODE.equals(statusCode)) {
          AccountInfoResponse.AccountBean[] accounts =
            processResult.getAccounts();

          if (accounts != null && accounts.length != 0) {
            // only in case of success call update user data in storage
            super.onSuccessInBackground(processResult);
          } else {
            // An OK reply with no accounts causes a retry that also searches inactive accounts.
            RequestLinkAccountRunnable.this.mTryInactiveAccounts = true;
            this.onFailInBackground(processResult);
          }
        } else if (!USER_NOT_FOUND_CODE.equals(statusCode)) {
          this.onFailInBackground(processResult);
        } else {
          RequestLinkAccountRunnable.LOG.logDebug(RequestLinkAccountRunnable.TAG,
              "LinkAccountsRequest account not found on server : {0}",
              RequestLinkAccountRunnable.this.mNewAccount);
        }
      }
    });
    currencyRequestTask.execute();
  }

  LinkAccountRequest prepareRequest(final AccountInfo newAccount) {
    LinkAccountRequest requestData = new LinkAccountRequest();

    if (mTryInactiveAccounts) {
      requestData.setSearchActiveOnly(false);
      // A one-shot flag. After one inactive search, later attempts return to active-only.
      mTryInactiveAccounts = false;
    }

    requestData.setPublisher(mAccount.getPubId());
    requestData.setUserUid(mAccount.getUserId());
    requestData.setExternalPublisher(newAccount.getPubId());
    requestData.setExternalUserUid(newAccount.getUserId());
    return requestData;
  }
}
