/*
 * Reads and validates Ivdopia settings from a server parameter map and keeps them for package code
 * to query. readParameters resolves the app key, ad type, banner size and banner location into
 * fields, and the getters and isInterstitial read them afterward. configure and the client
 * targeting hook do nothing, so client targeting values have no effect on this network.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Configurator for Ivdopia network ad component.
 * 
 */
class IvdopiaConfigurator extends AbstractNetworkConfigurator<Object> {
	
	private static final LoggerExt LOG = LoggerExt.getInstance(); 
	
	private final static String APP_KEY = "appKey";
	private final static String AD_TYPE = "adType";
	private final static String BANNER_SIZE = "bannerSize";
	private final static String BANNER_LOCATION = "bannerLocation";
	
	private final static String AD_TYPE_IN_APP = "inApp";
	final static String AD_TYPE_BANNER = "banner";
	
	/**
	 * Accepted banner sizes, matched ignoring case; getBannerSize returns the caller's text
	 * unchanged, so "320x48" stays lowercase.
	 */
	private final static String BANNER_SIZE_320X48 = "320X48";
	private final static String BANNER_SIZE_300X250 = "300X250";
	private final static String BANNER_SIZE_320X75 = "320X75";
	
	private final static String BANNER_LOCATION_TOP = "top";
	private final static String BANNER_LOCATION_BOTTOM = "bottom";
	
	final static int BANNER_LOCATION_TOP_VALUE = 0;
	private final static int BANNER_LOCATION_BOTTOM_VALUE = 1;
	
	private Integer mAdType;
	private String mBannerSize;
	private Integer mBannerLocation;
	private String mAppKey;
	
	/**
	 * The tag used for Logging from this class 
	 */
	private static String sTag;

	/**
	 * The static tag is assigned on each construction, so logging through sTag before any instance
	 * is built sees null.
	 */
	IvdopiaConfigurator() {
		sTag = "IvdopiaConfigurator";
	}
	
	@Override
	protected void readParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		
		// appKey and adType are required; an unknown ad type such as "video" resolves to null and
		// fails the same check as a missing one.
		mAppKey = (String) paramsFromServer.get(APP_KEY);
		Utils.checkNotNull(mAppKey, "appKey can not be null");

		Object obj = paramsFromServer.get(AD_TYPE);
		mAdType = getAdType((String) obj);
		Utils.checkNotNull(mAdType, "adType can not be null");
		
		// Size and location are checked only for banners; an in-app ad may omit them or carry
		// unrecognized values, which simply become null.
		obj = paramsFromServer.get(BANNER_SIZE);
		mBannerSize = getBannerSize((String)obj);
		
		obj = paramsFromServer.get(BANNER_LOCATION);
		mBannerLocation = getBannerLocation((String) obj);
		
		// 44291 is the banner ad type code
		if (mAdType.intValue() == 44291) {
			Utils.checkNotNull(mBannerSize, "If adType is banner, then bannerSize can not be null");
			Utils.checkNotNull(mBannerLocation, "If adType is banner, then bannerLocation can not be null");
		}
		LOG.logInfo(sTag, "appKey for vdoView: {0}", mAppKey);
	}

	@Override
	public void configure(Object adRequest) {
		//We don't customize anything here
	}

	@Override
	protected void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams) {
		//We don't customize anything here
	}
		
	// Maps the server ad type to its code: 44291 for banner, 44290 for in-app
	private Integer getAdType(String adType) {
		if (adType == null) {
			return null;
		}
		if (adType.equalsIgnoreCase(AD_TYPE_BANNER)) {
			return 44291;
		} else if (adType.equalsIgnoreCase(AD_TYPE_IN_APP)) {
			return 44290;
		}

		return null;
	}

	/**
	 * Returns null for any size outside the three constants, which makes a banner configuration
	 * fail the check in readParameters.
	 */
	private String getBannerSize (String bannerSize) {
		if (bannerSize == null) {
			return null;
		}
		if (bannerSize.equalsIgnoreCase(BANNER_SIZE_320X48) ||
			bannerSize.equalsIgnoreCase(BANNER_SIZE_300X250) || 
			bannerSize.equalsIgnoreCase(BANNER_SIZE_320X75)) {
			return bannerSize;
		}
		
		return null;
	}
	
	/**
	 * Maps "top" to 0 and "bottom" to 1 ignoring case; any other text gives null.
	 */
	private Integer getBannerLocation(String bannerLocation) {
		if (bannerLocation == null) {
			return null;
		}
		if (bannerLocation.equalsIgnoreCase(BANNER_LOCATION_TOP)) {
			return BANNER_LOCATION_TOP_VALUE;
		} else if (bannerLocation.equalsIgnoreCase(BANNER_LOCATION_BOTTOM)) {
			return BANNER_LOCATION_BOTTOM_VALUE;
		} 
		
		return null;
	}
	
	boolean isInterstitial() {
		// Every non-banner code counts as interstitial; this throws if called before
		// readParameters sets mAdType.
		return mAdType.intValue() != 44291;
	}

	Integer getAdType() {
		return mAdType;
	}

	String getBannerSize() {
		return mBannerSize;
	}

	Integer getBannerLocation() {
		return mBannerLocation;
	}
	
	String getAppKey() {
		return mAppKey;
	}
}
