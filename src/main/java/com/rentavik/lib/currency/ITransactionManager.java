package com.rentavik.lib.currency;

import java.util.List;

/**
 * <p>This interface defines methods required
 * for managing transactions in application.</p> 
 */
interface ITransactionManager {

	/**
	 * This method opens transaction data.
	 * 
	 * @param data Captured object with transaction data
	 */
	void startTransaction(ITransactional data);
	
	/**
	 * This method returns list of all pending transactions.
	 * 
	 * @return List of transactions
	 */
	List<ITransactional> getPendingTransactions();
	
	/**
	 * This method closes transaction with given data.
	 * 
	 * @param data Captured object with transaction data
	 */
	void endTransaction(ITransactional data);
}
