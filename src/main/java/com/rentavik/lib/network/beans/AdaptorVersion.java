package com.rentavik.lib.network.beans;

import java.util.HashMap;

/**
 * Built as a map so it can be serialised directly as a small key/value object with the short keys
 * net, av and sv.
 */
public class AdaptorVersion extends HashMap<String,String>{
	/**
	 * Fixed serial id keeps serialised instances compatible while the fields are map entries.
	 */
	private static final long serialVersionUID = 5784120486308734836L;
	
	/**
	 * Constructs a data object to report an adapter and SDK version.
	 * @param networkName The ID used to represent the SDK itself.
	 * @param adapterVersion the version of the adaptor itself, i.e. how the SDK was integrated.
	 * @param sdkVersion Most API providers have some type of versioning system already. Version info should go here.
	 */
	public AdaptorVersion(String networkName, String adapterVersion, String sdkVersion){
		setNetworkName(networkName);
		setAdaptorVersion(adapterVersion);
		setSdkVersion(sdkVersion);
	}
	
	/**
	 * @param networkName The ID used to represent the SDK itself.
	 */
	public void setNetworkName(String networkName){
		// Short keys are what the receiving side reads; changing them changes the wire format.
		put("net", networkName);
	}
	/**
	 * @param adapterVersion the version of the adaptor itself, i.e. how the SDK was integrated.
	 */
	public void setAdaptorVersion(String adapterVersion){
		put("av", adapterVersion);
	}
	/**
	 * @param sdkVersion Most API providers have some type of versioning system already. Version info should go here.
	 */
	public void setSdkVersion(String sdkVersion){
		put("sv", sdkVersion);
	}
}
