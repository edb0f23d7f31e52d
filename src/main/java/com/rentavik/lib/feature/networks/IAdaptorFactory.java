package com.rentavik.lib.feature.networks;

import com.rentavik.lib.component.IRentavikAdaptor;

import java.util.Map;

/**
 * Lifecycle is initialize, then any number of createAdaptor calls, then destroy.
 */
public interface IAdaptorFactory {
	/**
	 * This method is called to initialize the adapter factory.
	 *
	 * @param params
	 * @throws IllegalArgumentException
	 */
	void initialize(Map<String, ?> params) throws IllegalArgumentException;

	/**
	 * Called to create adaptor.
	 * @param params
	 * @return
	 */
	IRentavikAdaptor createAdaptor(Map<String, ?> params);

	/**
	 * Called for cleanup.
	 */
	void destroy();

	/**
	 * Get adaptor version.
	 * @return
	 */
	String getAdaptorVersion();
	
	/**
	 * Get SDK version.
	 * @return
	 */
	String getSdkVersion();
}
