package com.rentavik.lib.currency;

import android.content.Context;
import android.os.Looper;

import com.rentavik.lib.currency.request.AccountBalanceChangeResponse;
import com.rentavik.lib.currency.request.AccountInfoResponse;
import com.rentavik.lib.currency.request.FindAccountRequest;
import com.rentavik.lib.currency.request.UpdateAccountBalanceRequest;
import com.rentavik.lib.currency.secured.SecuredRequestBuilder;
import com.rentavik.lib.network.request.CurrencyRequestTask;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.List;

/**
 * <p>
 * This class is responsible for communication with the server
 * for currency management.
 * </p>
 */
public final class CurrencyManager {

	/** Current class tag for logging */
	private static final String TAG = "CurrencyManager";
	/** Logger object */
	private static final LoggerExt LOG = LoggerExt.getInstance();
	/** Transaction manager object */
	private static ITransactionManager sTransactionManager;

	/** This exception is thrown if arguments are invalid */
	public static class InvalidRequestData extends Exception {

		private static final long serialVersionUID = 5349322915169110820L;

        /** Message for the exception */
		private final String mMessage;

		/**
		 * Private constructor
		 */
		private InvalidRequestData(String message) {
			this.mMessage = message;
		}

		@Override
		public String getMessage() {
			return mMessage;
		}
	}

	/**
	 * Private constructor
	 */
	private CurrencyManager() {
	}

	/**
	 * Initialize currency manager
	 */
	public static synchronized void initManager(Context context) {
		// Must run before any request, since the public entry points refuse to work until the
		// transaction manager is set.
		RequestManager.initRquestManager(context);
		sTransactionManager = new SerializationTransactionManager(context);
        Utils.setApplicationContext(context);
	}

	/**
	 * Requests the account balance from the server.
	 * 
	 * @param accountData
	 *            Data user want to send to the server in order to get balance
	 * @return balance, or null if offline or the request failed
	 * @throws InvalidRequestData
	 *             If data is not valid
	 */
	private static Double getBalance(FindAccountRequest accountData) throws InvalidRequestData {
		if(!RequestManager.isOnline()) {
		    LOG.logWarning(TAG, "No network connection.");
		    return null;
		}
		Object toPOst = null;
		Double result = null;
		CurrencyRequestTask<AccountInfoResponse> currencyRequestTask = null;

		// A network request may need a Looper on the calling thread, so one is created when the
		// thread has none.
		prepareLooper();

		validateFindRequest(accountData);
		toPOst = new SecuredRequestBuilder().setData(accountData)
				.buildFindAccountRequest();

		LOG.logDebug(TAG, "FindAccountRequest object is : {0}",
				accountData);

		currencyRequestTask = new CurrencyRequestTask<AccountInfoResponse>(
				toPOst, AccountInfoResponse.class);

		AccountInfoResponse responseBean = (AccountInfoResponse) currencyRequestTask
				.executeInThisThread();
		LOG.logDebug(TAG, "AccountInfoResponse object is : {0}",
				responseBean);
		if (responseBean != null) {
			AccountInfoResponse.AccountBean[] accounts = responseBean
					.getAccounts();
			// Status "0" means success; with no accounts found the balance is reported as 0.0, not
			// null.
			if (responseBean.getStatusCode().equals("0")) {
				if (accounts != null && accounts.length != 0) {
					result = accounts[0].getBalance();
					LOG.logDebug(TAG,
							"Balance for account: {0}", result);
				} else {
					result = new Double(0.0);
					LOG.logDebug(TAG,
							"No accounts were found with {0} request.",
							accountData);
				}
			} else {
				LOG.logDebug(TAG,
						"Error while updating balance: {0}", responseBean
								.getMessage());
			}
		}
		return result;
	}

    /**
     * Wrapper of the same methods with the parameters.
     *
     * @param publisherId - id of the publisher.
     * @return balance
     */
    public static Double getBalance(String publisherId) throws InvalidRequestData {
        // Returns null rather than throwing when not initialized, so callers cannot tell this
        // apart from being offline.
        if (sTransactionManager == null) {
            LOG.logError(TAG, "Currency manager has not been initialized yet! " +
                    "Call for CurrencyManager.initManager first.");
            return null;
        }

        FindAccountRequest request = new FindAccountRequest();
		request.setPublisher(publisherId);

        return getBalance(request);
    }

	/**
	 * Checks if {@link FindAccountRequest} instance is valid.
	 * 
	 * @param request
	 *            Data user want to send to the server in order to get balance
	 * @throws InvalidRequestData
	 *             If data is not valid
	 */
	private static void validateFindRequest(FindAccountRequest request)
			throws InvalidRequestData {
		checkNotNull(request.getPublisher(), "Publisher id is null"); //$NON-NLS-1$
	}

	/**
	 * Sends pending transactions and then the given balance update to the
	 * server. The update is kept as a pending transaction until the server
	 * responds.
	 * 
	 * @param data
	 *            Data user want to send to the server
	 * @return new balance, or null if offline or the request failed
	 * @throws InvalidRequestData
	 *             If data is not valid
	 */
	private static synchronized Double updateBalance(
			UpdateAccountBalanceRequest data) throws InvalidRequestData {
		if(!RequestManager.isOnline()) {
            LOG.logWarning(TAG, "No network connection.");
            return null;
        }

		Object toPOst = null;
		Double result = null;
		CurrencyRequestTask<AccountBalanceChangeResponse> currencyRequestTask = null;

		// prepare a looper for this thread if not exist
		prepareLooper();

		validateUpdateRequest(data); // Check if instance is valid

		// updates all requests which has failed
		List<ITransactional> pendingTransactions = sTransactionManager
				.getPendingTransactions();
		// The new update is saved to disk before anything is sent, so if the process dies or the
		// request fails it stays pending for the next call.
		sTransactionManager.startTransaction(data);
		// Pending transactions are read before the new one is saved, so the new request is not
		// sent twice in this call.
		batchPendingRequests(pendingTransactions);
		pendingTransactions.clear();

		LOG.logDebug(TAG,
				"UpdateAccountBalanceRequest object is : {0}", data);

		// perform newest request
		toPOst = new SecuredRequestBuilder().setData(data)
				.buildUpdateAccountRequest();

		currencyRequestTask = new CurrencyRequestTask<AccountBalanceChangeResponse>(
				toPOst, AccountBalanceChangeResponse.class);

		AccountBalanceChangeResponse responseBean = currencyRequestTask
				.executeInThisThread();
		LOG.logDebug(TAG, "AccountBalanceChangeResponse object is : {0}", responseBean);
		if (responseBean != null) {
			// Any non-null response closes the transaction, even one with an error status; only a
			// missing response leaves it queued.
			sTransactionManager.endTransaction(data);
			if (!responseBean.getStatusCode().equals("0")) {
				LOG.logDebug(TAG,
						"Error while updating balance: {0}", responseBean
								.getMessage());
			} else {
				AccountInfoResponse.AccountBean[] accounts = responseBean
						.getAccounts();
				if (accounts != null && accounts.length != 0) {
					result = accounts[0].getBalance();
				}
			}
		} else {
			LOG.logInfo(TAG, 
					"Update balance request has ended unsecessfully! It will be queued to next request.");
		}
		return result;
	}

    /**
     * Wrapper of the same methods with the parameters.
     *
     * @param publisherId - id of the publisher.
     * @param amount - amount to change the balance by.
     * @return new balance
     * @throws InvalidRequestData
     */
    public static Double updateBalance(String publisherId, double amount) throws InvalidRequestData {
        if (sTransactionManager == null) {
            LOG.logError(TAG, "Currency manager has not been initialized yet! " +
                    "Call for CurrencyManager.initManager first.");
            return null;
        }

        UpdateAccountBalanceRequest request = new UpdateAccountBalanceRequest();
		request.setPublisher(publisherId);
		request.setAmount(amount);

        return updateBalance(request);
    }

	/**
	 * Sends requests which has failed earlier, one by one.
	 * 
	 * @param pendingTransactions
	 *            Transactions which had failed earlier
	 */
	private static void batchPendingRequests(

			List<ITransactional> pendingTransactions) {
		Object toPOst;
		AccountBalanceChangeResponse responseBean = null;
		CurrencyRequestTask<AccountBalanceChangeResponse> currencyRequestTask = null;
		for (ITransactional transaction : pendingTransactions) {
			toPOst = new SecuredRequestBuilder().setData(transaction)
					.buildUpdateAccountRequest();
			currencyRequestTask = new CurrencyRequestTask<AccountBalanceChangeResponse>(
					toPOst, AccountBalanceChangeResponse.class);
			responseBean = currencyRequestTask.executeInThisThread();
			// A transaction stays on disk when its resend gets no response and is retried on the
			// next update.
			closeTransaction(responseBean, transaction);
		}
	}

	private static void closeTransaction(Object responseBean,
			ITransactional transaction) {
		if (responseBean != null) {
			sTransactionManager.endTransaction(transaction);
		}
	}

	/**
	 * Prepares a looper for the current thread if it has none.
	 */
	private static void prepareLooper() {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
	}

	/**
	 * Checks if {@link UpdateAccountBalanceRequest} instance is valid.
	 * 
	 * @param request
	 *            Data user want to send to the server in order to update balance
	 * @throws InvalidRequestData
	 *             If data is not valid
	 */
	private static void validateUpdateRequest(UpdateAccountBalanceRequest request)
			throws InvalidRequestData {
		checkNotNull(request.getPublisher(), "Publisher id is null"); //$NON-NLS-1$
	}

	/**
	 * Checks if object passed to the request is null
	 * 
	 * @param obj
	 *            Object
	 * @param message
	 *            Message
	 * @throws InvalidRequestData
	 *             If data is not valid
	 */
	private static void checkNotNull(Object obj, String message)
			throws InvalidRequestData {
		if (obj == null) {
			throw new InvalidRequestData(message);
		}
	}

	/**
	 * @return current transaction manager
	 */
	public static ITransactionManager getTransactionManager() {
		return sTransactionManager;
	}

	/**
	 * @param sTransactionManager transaction manager to use
	 */
	public static void setTransactionManager(
			ITransactionManager sTransactionManager) {
		CurrencyManager.sTransactionManager = sTransactionManager;
	}
}
