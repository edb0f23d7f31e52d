/*
 * Parses the Braneria server parameters into an app id, a normalized ad size, an interstitial flag
 * and an optional geo-location switch, and exposes them to the adaptor through package-private
 * getters. readParameters fills the fields in a fixed order because the interstitial flag depends
 * on the parsed ad size. updateLocation later uses the stored switch, plus a manifest check for
 * location permissions, to send the newest last-known GPS or network fix to the SDK. The generic
 * configure and client-targeting hooks are left empty.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.ManifestValidator;
import com.rentavik.lib.util.Utils;
import com.braneria.sdk.GSSdkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class BraneriaConfigurator extends AbstractNetworkConfigurator<Object> {
	
	private static final String TAG = BraneriaConfigurator.class.getSimpleName();
    private static final LoggerExt LOG = LoggerExt.getInstance();
	
	static final String AD_SIZE_320_50 = "320x50";
	static final String AD_SIZE_300_250 = "300x250";
	static final String AD_SIZE_728_90 = "728x90";
	static final String AD_SIZE_INTERSTITIAL = "interstitial";
		
    public static final String APP_ID = "appId";
    public static final String AD_SIZE = "adSize";
    
    private static final List<String> GEO_TARGETING_PERMISSIONS = Arrays
    .asList(new String[] { "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION" });
	
    private String mAppId;
    private String mAdSize;
    private String mGeoLocationParams;
    private boolean mIsInterstitial;
	
	/**
	 * appId is checked with Utils.checkNotNull before it is cast to String and trimmed; optional
	 * keys that are absent leave earlier field values untouched.
	 */
	public void readParameters(Map<String, ?> paramsFromServer)
			throws IllegalArgumentException {
		applyClientTargetingIfAllowed(paramsFromServer);
        Object val = paramsFromServer.get(APP_ID);
        Utils.checkNotNull(val, "appId can not be null");
        mAppId = ((String)val).trim();
        // setAdSize must run first, because setInterstitial reads mAdSize to force the flag for
        // the interstitial size.
        setAdSize(paramsFromServer);
        setInterstitial(paramsFromServer);        
        
        if (!(AD_SIZE_300_250.equals(mAdSize) || AD_SIZE_320_50.equals(mAdSize)
              || AD_SIZE_728_90.equals(mAdSize) || AD_SIZE_INTERSTITIAL.equals(mAdSize))) {
        	throw new IllegalArgumentException("Unknown adSize value provided");
        }
        
        // Kept as the raw string; updateLocation compares it with "true" ignoring case.
        val = paramsFromServer.get("useGeoLocation");
        if (val != null) {
        	mGeoLocationParams = (String) val;
        }
	}
	
	private void setInterstitial(Map<String, ?> paramsFromServer) {
		// An absent key leaves mIsInterstitial at its previous value, false on a new configurator.
		Object defaultInterstitial = paramsFromServer.get("isCodeValueInterstitial");
		if (defaultInterstitial != null) {
			mIsInterstitial = (Boolean) defaultInterstitial;
		}
		if (mAdSize != null && AD_SIZE_INTERSTITIAL.equals(mAdSize)) {
			mIsInterstitial = true;
		}
	}
	
	private void setAdSize(Map<String, ?> paramsFromServer) {
		Object defaultAdSize = paramsFromServer.get("adSizeCodeValue");
        // adSizeCodeValue gives the default, and a present adSize key overrides it; e.g.
        // adSizeCodeValue "728x90" with adSize "300X250" yields "300x250".
        mAdSize = getAdSize((String)defaultAdSize);
        final Object serverAdSize = paramsFromServer.get(AD_SIZE);
        if (serverAdSize != null) {
        	mAdSize = getAdSize((String)serverAdSize);
        }
	}

	@Override
	protected void applyClientTargetingParamsToNetwork(
			Map<String, String> clientTargetingParams) {
		// not used
	}
	
	@Override
	public void configure(Object params) {
		// not used
	}

	public void updateLocation(Context context) {
		if (mGeoLocationParams != null && getUseGeoLocation(mGeoLocationParams)) {
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			Location gpsLoc = null;
			Location locNet = null;
			Location result = null;
			try {
				// getLastKnownLocation throws IllegalArgumentException when the provider is
				// absent; each provider is tried on its own, so one failing still leaves the
				// other.
				gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} catch (IllegalArgumentException e) {
				LOG.logDebug(TAG, "Failed to retrieve GPS location: No GPS found", new Object[0]);
			}
			try {
				locNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (IllegalArgumentException e) {
				LOG.logDebug(TAG, "Failed to retrieve network location: No network provider found", new Object[0]);
			}
			
			if (gpsLoc != null && locNet != null) {
				// Picks the more recent fix by timestamp; e.g. GPS at 1000 ms and network at 2000
				// ms gives the network fix, and equal times also pick network.
				result = gpsLoc.getTime() > locNet.getTime() ? gpsLoc : locNet;
			} else if (gpsLoc != null) {
				result = gpsLoc;
			} else {
				result = locNet;
			}

			if (result != null) {
				GSSdkInfo.updateLocation(result);
			}
		}
	}

    private static boolean getUseGeoLocation(String val) {
    	ManifestValidator.ValidationResults results;
    	boolean result;
		try {
			// Only the two location permissions are checked; the result is true when the results
			// list no mandatory permissions and val is "true" ignoring case.
			results = ManifestValidator.customValidate(null, GEO_TARGETING_PERMISSIONS, null);
	        result = results.getMandatoryPermissions().isEmpty() && "true".equalsIgnoreCase(val);
		} catch (PackageManager.NameNotFoundException e) {
            LOG.logDebug(TAG, Log.getStackTraceString(e), new Object[0]);
			result = false;
		}

        return result;
    }
    
    String getAppId() {
    	return mAppId;
    }
    
    String getAdSize() {
    	return mAdSize;
    }
    
    /**
     * Maps a value to its canonical constant ignoring case, e.g. "INTERSTITIAL" to "interstitial";
     * null or any unrecognized value falls back to "320x50".
     */
    static String getAdSize(String value) {
    	String ret;
    	if (AD_SIZE_320_50.equalsIgnoreCase(value)) {
    		ret = AD_SIZE_320_50;
    	} else if (AD_SIZE_300_250.equalsIgnoreCase(value)) {
    		ret = AD_SIZE_300_250;
    	} else if (AD_SIZE_728_90.equalsIgnoreCase(value)) {
    		ret = AD_SIZE_728_90;
    	} else if (AD_SIZE_INTERSTITIAL.equalsIgnoreCase(value)) {
    		ret = AD_SIZE_INTERSTITIAL;
    	} else {
    		ret = AD_SIZE_320_50;
    	}
    	return ret;
    }
    
    boolean isInterstitial() {
    	return mIsInterstitial;
    }
}
