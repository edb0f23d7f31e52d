package com.rentavik.lib.currency;

import java.util.HashMap;
import java.util.Map;

/** Notification about removal
 *  or addition of some units to user's account
 * 
 */
public class BalanceUpdateInfo {

    /** Currency name for which this update information dedicated to */
    private final String mCurrency;

    /** User's total bank account before adding/removing something */
    private int mOldTotal;

    /** User's total bank account after adding/removing something */
    private int mNewTotal;

    /** Positive value of currency difference:
     *  user want to add it to the bank account.
     *  Negative value of currency difference:
     *  user want to remove it from the bank account.
     */
    private int mChange;

    /**
     * Private so that instances come only from createFrom, which derives the change from the two
     * totals.
     */
    private BalanceUpdateInfo(String pCurrency, int pOldTotal, int pNewTotal, int pChange) {
        mCurrency = pCurrency;
        mOldTotal = pOldTotal;
        mNewTotal = pNewTotal;
        mChange = pChange;
    }

    /** @return user's currency name */
    public String getCurrency() {
        return mCurrency;
    }

    /** @return user's total bank account before adding/removing something */
    public int getOldTotal() {
        return mOldTotal;
    }

    /** @return user's total bank account after adding/removing something */
    public int getNewTotal() {
        return mNewTotal;
    }

    /** @return positive value of currency difference for adding it to the
     *  bank account or negative value if user want to remove it
     */
    public int getChange() {
        return mChange;
    }

    /**
     * @param pOldTotal the oldTotal to set
     */
    void setOldTotal(int pOldTotal) {
        // Package-private setters let only classes in this package change totals after creation,
        // so getChange can drift from newTotal minus oldTotal if only one is set.
        mOldTotal = pOldTotal;
    }

    /**
     * @param pNewTotal the newTotal to set
     */
    void setNewTotal(int pNewTotal) {
        mNewTotal = pNewTotal;
    }

    /**
     * @param pChange the change to set
     */
    void setChange(int pChange) {
        mChange = pChange;
    }

    /** Creates BalanceUpdateInfo class instance from UserCurrencyAccount's
     *  balance values.
     * @param pAccount - all information about user account for some currency
     * @return current information about balance updates
     */
    public static BalanceUpdateInfo createFrom(UserCurrencyAccount pAccount) {
        // The change is new minus old, so a balance going from 10 to 7 gives a change of -3.
        int newBalance = pAccount.getActualBalance();
        int oldBalance = pAccount.getOldTotalCurrencyAmount();
        return new BalanceUpdateInfo(pAccount.getCurrency(), oldBalance, newBalance, newBalance - oldBalance);
    }

    /** Creates map with BalanceUpdateInfo class instances from UserCurrencyAccount's
     *  balance values.
     * @param pAccounts Map with currency names as keys
     *  and currency account instances as values
     * @return current information about balance updates for all currencies
     */
    public static Map<String, BalanceUpdateInfo> createFrom(Map<String, UserCurrencyAccount> pAccounts) {
        // Result keys are the input map's keys, not each account's own currency name, so a
        // mismatched key is carried over unchanged.
        Map<String, BalanceUpdateInfo> updates = new HashMap<String, BalanceUpdateInfo>();
        for (Map.Entry<String, UserCurrencyAccount> entry : pAccounts.entrySet()) {
            updates.put(entry.getKey(), createFrom(entry.getValue()));
        }
        return updates;
    }

}
