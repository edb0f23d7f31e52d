package com.rentavik.lib.currency;

import java.io.Serializable;

/**
 * <p>This interface is a base for all elements which can
 * be managed by {@link CurrencyManager}.</p>
 * <p>All classes which implement this interface must be {@link Serializable}.</p>
 */
public interface ITransactional extends Serializable {
	
	/**
	 * This method sets unique value associated with the transaction.
	 * 
	 * @param id Identifier of this class
	 */
	void setTransactioId(String id);
	
	/**
	 * This method returns unique value associated with the transaction.
	 * 
	 * @return Identifier of this class
	 */
	String getTransactioId();
}
