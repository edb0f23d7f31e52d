package com.rentavik.lib.debugging;

import java.util.Map;

/**
 * Mapping, logging and server values come from the debug tool. Hide and show calls bracket each
 * time the Activity changes visibility.
 */
public interface IDebugBridge {
	/**To ask Rentavik debug tool what the 'real' pub/zone ids will be*/
	Mapping getMapping(Map<String, Object> params);

	/**Has the logging been overridden by an external tool (debug tool)?*/
	boolean isLoggingOverridden();
	
	/**Server Rentavik should use, as indicated by an external tool (debug tool)*/
	String getServer();

	/**
	 * Ends use of the bridge.
	 */
	void destroy();

	/**Notifies the RentavikDebug tool that the Activity is hidden */
	void onHideActivity();

	/**Notifies the RentavikDebug tool that the Activity is showing */
	void onShowActivity();
	
	/**Sets the Zone ID on the RentavikDebug tool */
	void setZoneId(String zoneId);
	
	/**Sets the Pub ID on the RentavikDebug tool */
	void setPubId(String pubId);
	
	/**Sets the Rentavik View ID on the RentavikDebug tool */
	void setViewId(String viewId);
}
