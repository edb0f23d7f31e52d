/*
 * Keeps a virtual currency balance for one publisher/user pair, stores it through
 * UserAccountStorage and tells registered ICurrencyListener instances about each local change.
 * initManager must succeed first: it runs one-time setup of shared SDK services, then picks the
 * active AccountInfo that the public balance, backup and update methods read once checkInitialized
 * passes. Balance changes go through changeBalance, which edits the cached UserAccount in place,
 * writes it back to storage, then notifies listeners. The initialized flag, the account info and
 * the storage are static, so every instance shares them, while the listener list and requester
 * belong to each instance.
 */
package com.rentavik.lib.currency;

import android.content.Context;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.currency.request.CurrencyRequester;
import com.rentavik.lib.feature.currency.ICurrencyListener;
import com.rentavik.lib.feature.currency.ICurrencyManager;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CurrencyManager implements ICurrencyManager {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "CurrencyManager";

    /**
     * An ArrayList accepts the same listener twice, and removeCurrencyListener then drops only the
     * first occurrence.
     */
    private final List<ICurrencyListener> mListeners = new ArrayList<ICurrencyListener>();
    /**
     * The requester is given this same list reference, not a copy, so add, remove and clear act on
     * the list it received.
     */
    private final CurrencyRequester mRequester = new CurrencyRequester(mListeners);

    /**
     * sAccountInfo is replaced on every successful initManager call, while sStorage and the flag
     * are set once.
     */
    private static AccountInfo sAccountInfo;
    private static UserAccountStorage sStorage;
    /**
     * Volatile so other threads see the flag once internalInitManager sets it; it is set last, so
     * a passing checkInitialized means sStorage is already assigned.
     */
    private static volatile boolean sIninialized;

    public void initManager(final Context pContext, final String pPubId) {
        initManager(pContext, pPubId, null);
    }

    public void initManager(final Context pContext, final String pPubId, final String pUserId) {
        // A null or empty publisher id is only logged; nothing is thrown and no state changes, so
        // later calls still fail checkInitialized if no earlier init succeeded.
        if (pPubId == null || pPubId.length() <= 0) {
            LOG.logError(TAG,
                    "Publisher or user id should be not null and should not be an empty string. Pulisher id : {0}!",
                    pPubId,
                    pUserId);
            return;
        }

        internalInitManager(pContext, pPubId, pUserId);
    }

    private synchronized void internalInitManager(final Context pContext,
            final String pPubId,
            final String pUserId) {
        // The cache directory must be set before the storage is used at getAccount below, since
        // every file operation resolves names against it.
        if (!sIninialized) {
            Utils.setApplicationContext(pContext);
            RequestManager.initRquestManager(pContext);
            UserAccountStorage.initCacheDirectory(pContext.getApplicationContext());
            sStorage = UserAccountStorage.getInstance();
            RentavikSdk.init(pContext);
            sIninialized = true;
        }

        // A null or empty user id selects the one-argument AccountInfo, which the log line
        // describes as using the device ID.
        if (pUserId == null || pUserId.length() == 0) {
            LOG.logDebug(TAG, "Using default user ID == device ID");
            sAccountInfo = new AccountInfo(pPubId);
        } else {
            sAccountInfo = new AccountInfo(pPubId, pUserId);
        }

        // pCreateIfNew is true, so this yields an account either read from its file or built in
        // memory; isNew is true only for one that has no cache file name yet.
        UserAccount account = sStorage.getAccount(sAccountInfo, true);
        if (account.isNew()) {
            // The reset has to come before saveAccount: saving assigns a cache file name, after
            // which resetBalance would treat the account as stored and delete the file just
            // written.
            resetBalanceIfNeed(sAccountInfo);
            sStorage.saveAccount(account);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.rentavik.lib.feature.currency.ICurrencyManager#
     * addCurrencyListener
     * (com.rentavik.lib.feature.currency.ICurrencyListener)
     */
    public void addCurrencyListener(ICurrencyListener pListener) {
        if (pListener != null) {
            mListeners.add(pListener);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.rentavik.lib.feature.currency.ICurrencyManager#
     * removeCurrencyListener
     * (com.rentavik.lib.feature.currency.ICurrencyListener)
     */
    public void removeCurrencyListener(ICurrencyListener pListener) {
        if (pListener != null) {
            mListeners.remove(pListener);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.rentavik.lib.feature.currency.ICurrencyManager#
     * removeAllCurrencyListeners()
     */
    public void removeAllCurrencyListeners() {
        mListeners.clear();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rentavik.lib.feature.currency.ICurrencyManager#getUserId()
     */
    public String getUserId() {
        // Before initialization this returns null rather than throwing.
        String userId = null;
        if (sIninialized) {
            userId = sAccountInfo.getUserId();
        }

        return userId;
    }

    private int getBalance(final AccountInfo pAccountInfo,
            final String pCurrency) throws IllegalArgumentException {
        checkAccountInfo(pAccountInfo);
        if (pCurrency == null) {
            throw new IllegalArgumentException(
                    "Currency name can not be null!");
        }

        int balance = 0;
        // With pCreateIfNew false, a pair with no stored file gives a null account and a balance
        // of 0 instead of creating one.
        final UserAccount account = sStorage.getAccount(pAccountInfo, false);
        if (account == null) {
            return balance;
        }

        UserCurrencyAccount currencyAccount = account
                .getCurrencyAccount(pCurrency);
        // An unknown currency also yields 0, with only an info log.
        if (currencyAccount == null) {
            LOG.logInfo(TAG, "{0} is not known to the user {1}", pCurrency,
                    account);
        } else {
            balance = currencyAccount.getActualBalance();
        }

        return balance;
    }

    /*
     * (non-Javadoc)
     * @see com.rentavik.lib.feature.currency.ICurrencyManager#
     * getBalance(java.lang.String)
     */
    public int getBalance(final String pCurrency)
            throws IllegalArgumentException, IllegalStateException {

        // Checking first means sAccountInfo and sStorage are set before the private overload uses
        // them.
        checkInitialized();
        return getBalance(sAccountInfo, pCurrency);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rentavik.lib.feature.currency.ICurrencyManager
     * #increaseBalance(int, java.lang.String)
     */
    public int increaseBalance(final int pAmount, final String pCurrency)
            throws IllegalArgumentException, IllegalStateException {
        checkInitialized();
        return changeBalance(sAccountInfo, pAmount, pCurrency, true);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rentavik.lib.feature.currency.ICurrencyManager
     * #decreaseBalance(int, java.lang.String)
     */
    public int decreaseBalance(final int pAmount, final String pCurrency)
            throws IllegalArgumentException, IllegalStateException {
        checkInitialized();
        return changeBalance(sAccountInfo, pAmount, pCurrency, false);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rentavik.lib.feature.currency.ICurrencyManager#backupFileNames
     * ()
     */
    public String[] backupFileNames() throws IllegalStateException {
        checkInitialized();
        // One file name per saved account in the private cache directory.
        return sStorage.getCachedFileList();
    }

    private void resetBalanceIfNeed(AccountInfo pNewInfo) {
        // Only an account whose user id equals the device id, as with the default user id, is
        // reset when first seen; a caller-supplied id that differs skips this.
        String deviceId = Utils.getDeviceId();
        // drop balance for the account whose user id is the device id
        if (pNewInfo.getUserId().equals(deviceId)) {
            resetBalance(sAccountInfo);
        }
    }

    private void resetBalance(AccountInfo pOldInfo) {
        // A stored file is deleted only when this account came from disk; the balance reset
        // request is sent in either case.
        UserAccount account = sStorage.getAccount(pOldInfo, true);
        // clear the cache file of an account that was already stored
        if (!account.isNew()) {
            sStorage.clearStorage(account.getCacheFilename());
        }
        mRequester.requestBalanceReset(pOldInfo);

    }

    private int changeBalance(final AccountInfo pAccountInfo,
            final int pAmount,
            final String pCurrency,
            final boolean pIncrease) throws IllegalArgumentException {
        checkAccountInfo(pAccountInfo);
        if (pCurrency == null) {
            throw new IllegalArgumentException(
                    "Currency name can not be null!");
        }
        // pCreateIfNew is true, so a missing file still yields a fresh account and the final
        // return 0 is reached only if storage returns null.
        UserAccount account = sStorage.getAccount(pAccountInfo, true);
        if (account != null) {
            UserCurrencyAccount currencyAccount = account
                    .getCurrencyAccount(pCurrency);
            if (currencyAccount == null) {
                LOG.logInfo(TAG,
                        "\"{0}\" is not known to the user {1}. Created local currency.",
                        pCurrency, account);
                // An unknown currency is created locally and attached to the account before the
                // amount is applied.
                currencyAccount = new UserCurrencyAccount(pCurrency);
                account.setCurrencyAccount(pCurrency, currencyAccount);
            }
            // Snapshot of the balance before the change, which BalanceUpdateInfo.createFrom
            // subtracts; for example, if getActualBalance reads 50 here and 70 afterwards,
            // listeners get old 50, new 70, change 20.
            currencyAccount.setOldTotalCurrencyAmount(currencyAccount
                    .getActualBalance());
            // important!!! change real balance only here!
            if (pIncrease) {
                // Both branches only add pAmount to a running total, income for an increase and
                // outcome for a decrease; neither total is reduced here.
                currencyAccount.setTotalIncomeAmount(currencyAccount
                        .getTotalIncomeAmount()
                        + pAmount);
            } else {
                currencyAccount
                        .setTotalOutcomeAmount(currencyAccount
                                .getTotalOutcomeAmount()
                                + pAmount);
            }
            // Saved before notifying, so a listener that calls getBalance sees the new value.
            sStorage.saveAccount(account);
            // notify application about new balance
            notifyListeners(BalanceUpdateInfo.createFrom(currencyAccount));
            return currencyAccount.getActualBalance();
        }
        return 0;
    }

    private void notifyListeners(BalanceUpdateInfo pBalanceUpdateInfo) {
        if (!mListeners.isEmpty()) {
            // Listeners get a single-entry map keyed by currency name.
            Map<String, BalanceUpdateInfo> balanceUpdate = new HashMap<String, BalanceUpdateInfo>();
            balanceUpdate.put(pBalanceUpdateInfo.getCurrency(), pBalanceUpdateInfo);
            // Iterating over a copy lets a listener add or remove listeners inside
            // didUpdateBalance without a ConcurrentModificationException.
            for (ICurrencyListener listener : new ArrayList<ICurrencyListener>(mListeners)) {
                listener.didUpdateBalance(balanceUpdate);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rentavik.lib.feature.currency.ICurrencyManager
     * #checkForUpdate()
     */
    public void checkForUpdate() throws IOException,
            IllegalArgumentException,
            IllegalStateException {
        checkInitialized();
        checkForUpdate(sAccountInfo);
    }

    private void checkForUpdate(final AccountInfo pAccountInfo)
            throws IOException, IllegalArgumentException {
        // The network check runs before account validation, so when offline the caller gets an
        // IOException even if the account info is invalid.
        if (!RequestManager.isOnline()) {
            LOG.logDebug(TAG, "No network connection.");
            throw new IOException("No network connection.");
        }
        checkAccountInfo(pAccountInfo);

        // pCreateIfNew is true, so a user with no stored file still has an account to send with
        // the request.
        UserAccount account = sStorage.getAccount(pAccountInfo, true);
        mRequester.requestBalanceUpdate(account,
                pAccountInfo);
    }

    private void checkInitialized() throws IllegalStateException {
        if (!sIninialized) {
            throw new IllegalStateException(
                    "CurrencyManager has noot been properly initialized yet! Call for initManager first.");
        }
    }

    /**
     * Only null is rejected; empty publisher or user ids pass.
     */
    private void checkAccountInfo(final AccountInfo pInfo) throws IllegalArgumentException {
        checkNotNull(pInfo, "account info could not be null!");
        checkNotNull(pInfo.getPubId(), "Publisher id is null");
        checkNotNull(pInfo.getUserId(), "User id is null");
    }

    private void checkNotNull(final Object pToCheck, final String pMessage) throws IllegalArgumentException {
        if (pToCheck == null) {
            throw new IllegalArgumentException(pMessage);
        }
    }
}
