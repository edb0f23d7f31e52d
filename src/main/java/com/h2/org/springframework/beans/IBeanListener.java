/*
 * Callback notified with a Bean once its initialization has finished.
 */
package com.h2.org.springframework.beans;

public interface IBeanListener {

	void afterInitialization(Bean bean); 

}
