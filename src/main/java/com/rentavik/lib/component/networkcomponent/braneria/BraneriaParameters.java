/*
 * Holds string constants for this network: the app ID and ad size parameter keys, the accepted ad
 * size values, and a geolocation targeting key with its true value.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

public class BraneriaParameters {

	/**
	 * The size values are matched case-insensitively by the adaptor and by
	 * BraneriaConfigurator.getAdSize.
	 */
	static final String AD_SIZE_320_50 = "320x50";
	static final String AD_SIZE_300_250 = "300x250";
	static final String AD_SIZE_728_90 = "728x90";
	static final String AD_SIZE_INTERSTITIAL = "interstitial";

	public static final String APP_ID = "appId";
	public static final String AD_SIZE = "adSize";

	public static class BraneriaTargeting {
		public static class Keys {
			/**
			 * Its value is the string form of a boolean, held in Values.
			 */
			public static final String USE_GEO_LOCATION = "useGeoLocation";
		}

		public static class Values {
			/**
			 * Lowercase text rather than a Java boolean.
			 */
			public static final String USE_GEO_LOCATION_TRUE = "true";
		}
	}
}
