/*
 * Handles the reply to an account-info request: on a success status it merges each returned
 * account's balance into the shared user account and saves it, then passes a snapshot of all
 * currency balances to each registered currency listener. The success and failure callbacks both
 * run the same path, so the outcome comes from the response content and not from which callback
 * fired. Listener methods are called on the background thread the callback runs on.
 */
package com.rentavik.lib.currency.request;

import com.rentavik.lib.currency.BalanceUpdateInfo;
import com.rentavik.lib.currency.UserAccount;
import com.rentavik.lib.currency.UserAccountStorage;
import com.rentavik.lib.currency.UserCurrencyAccount;
import com.rentavik.lib.feature.currency.ICurrencyListener;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @hide
 */
class UpdateCurrencyCallback extends DefaultRequestCallback<AccountInfoResponse> {

    static final LoggerExt LOG = LoggerExt.getInstance();

    static final String TAG = UpdateCurrencyCallback.class.getSimpleName();

    /**
     * Shared with the caller; it is copied before iterating, so listeners added or removed during
     * notification do not disturb the loop.
     */
    private final List<ICurrencyListener> mCurrencyListeners;

    /**
     * Updated in place and saved after each merged currency; the same object is read to build the
     * balance snapshot sent to listeners.
     */
    private final UserAccount mUserAccount;

    /**
     * Pairs the outcome with a balance snapshot, which is filled in for failures too.
     */
    private static class RequestResult {
        /* package*/
        Map<String, BalanceUpdateInfo> mUpdateEvent;
        /* package*/
        boolean mSucceeded;
    }

    UpdateCurrencyCallback(List<ICurrencyListener> currencyListeners,
            UserAccount userAccount) {
        this.mCurrencyListeners = currencyListeners;
        this.mUserAccount = userAccount;
    }

    @Override
    public void onSuccessInBackground(AccountInfoResponse processResult) {
        // A failure callback whose response still carries status "0" is reported to listeners as a
        // success.
        processResult(processResult);
    }

    @Override
    public void onFailInBackground(AccountInfoResponse processResult) {
        processResult(processResult);
    }

    private void processResult(AccountInfoResponse response) {
        RequestResult updateEvent = createRequestResult(response);
        if (!mCurrencyListeners.isEmpty()) {
            try {
                // The try wraps the whole loop, so one listener that throws stops notification of
                // the rest; the exception is logged, not passed to the request thread.
                for (ICurrencyListener listener : new ArrayList<ICurrencyListener>(mCurrencyListeners)) {
                    if (updateEvent.mSucceeded) {
                        listener.didUpdateBalance(updateEvent.mUpdateEvent);
                    } else {
                        listener.didFailToUpdateBalance(updateEvent.mUpdateEvent);
                    }
                }
            } catch (Exception exception) {
                LOG.logThrowable(TAG, exception);
            }
        }
    }
    
    private RequestResult createRequestResult(AccountInfoResponse response) {
        RequestResult result = null;
        // Only a non-null response whose status code is the string "0" counts as success; null or
        // any other code falls through to failed().
        if (response != null && "0".equals(response.getStatusCode())) {
            AccountInfoResponse.AccountBean[] accounts = response.getAccounts();
            // An empty or missing account list is logged, yet the request is still reported as
            // succeeded with the unchanged balances.
            if (accounts == null || accounts.length == 0) {
                LOG.logWarning(TAG, "Server returned no accounts");
            } else {
                for (AccountInfoResponse.AccountBean accBean : accounts) {

                    final String currency = accBean.getCurrency();
                    final UserCurrencyAccount currInfo = mUserAccount
                            .getCurrencyAccount(currency);

                    // A currency not yet known gets a new account that starts at the server
                    // balance, with no old amount recorded.
                    if (currInfo == null) {
                        final UserCurrencyAccount curencyAccount = new UserCurrencyAccount(
                                currency);
                        curencyAccount.setTotalCurrencyAmount(accBean
                                .getBalance());
                        mUserAccount.setCurrencyAccount(currency,
                                curencyAccount);
                    } else {
                        // For a known currency the current actual balance becomes the old amount
                        // before the new total is set, e.g. 50 then server 80 leaves old 50 and
                        // total 80.
                        currInfo.setOldTotalCurrencyAmount(currInfo
                                .getActualBalance());
                        currInfo.setTotalCurrencyAmount(accBean.getBalance());
                    }
                    // Saving happens inside the loop, once per returned account, so three accounts
                    // mean three saves.
                    UserAccountStorage.getInstance().saveAccount(mUserAccount);
                }
            }
            result = succeeded();
        }

        // Still null only when the status check failed.
        if (result == null) {
            result = failed();
        }
        return result;
    }

    private RequestResult succeeded() {
        RequestResult result = new RequestResult();
        result.mSucceeded = true;
        // The snapshot covers every stored currency account, not just those in this response.
        result.mUpdateEvent = BalanceUpdateInfo.createFrom(mUserAccount
                .getAllCurrencyAccounts());
        return result;
    }

    private RequestResult failed() {
        // Failure reuses the success builder so listeners still get the current balances, then
        // only the flag is flipped.
        RequestResult result = succeeded();
        result.mSucceeded = false;
        return result;
    }
}
