/*
 * Turns a server parameter map, plus client targeting, into settings for a Millennial view.
 * initConfigurator must run before configure or the getters: it calls the inherited
 * applyClientTargetingIfAllowed first, then reads apID, goalId, ignoreDensity, adType and the
 * demographic fields, which applyClientTargetingParamsToNetwork also writes. configure then copies
 * ad type, demographics and location onto a view. Client values are mapped to the SDK's words by
 * the get*Type helpers, with unknown input becoming "unknown" or null.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import android.location.Location;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.NullSafeHashtable;
import com.rentavik.lib.util.Utils;
import com.millennialmedia.android.MMAdView;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * An configurator for Millennial SDK. Accepts parameters input from server,
 * checks them and configure Millennial views.
 *
 */
class MillennialConfigurator extends AbstractNetworkConfigurator<MMAdView> {
	/**
	 * Provider name given to the Location built from server coordinates.
	 */
	private static final String MILLENNIAL_LOCATION_PROVIDER = "MillennialConfigurator";
	private static final LoggerExt LOG = LoggerExt.getInstance();

	// Millennial Specific parameter
	public static final String AP_ID = "apID";
    public static final String GOAL_ID = "goalId";
    public static final String IGNORE_DENSITY = "ignoreDensity";
    public static final String AD_TYPE = "adType";

    private final String mLogTag;
    /**
     * Demographic fields sent by configure as meta values; null means not set.
     */
    private Integer mAge;
    private String mGender;
    private Integer mIncome;
    private String mZip;
    private String mMartialStatus;
    private String mEthnicity;
    private String mOrientation;
    private String mKeywords;
    private String mChildren;
    private String mPolitics;
    private String mEducation;
    private String mAppId;
    private String mGoalId;
    private MillennialAdTypes mAdType;
    private boolean mIsInterstitial;
    private boolean mIgnoreDensity;
    private Location mLocation;

	MillennialConfigurator(String logTag) {
	    mLogTag = "Cfg for " + logTag;
	}

	@Override
	public void initConfigurator(Map<String, ?> paramsFromServer)
			throws IllegalArgumentException {
        // Runs before the server values are read, so a server value overwrites any client value
        // written to the same field.
        applyClientTargetingIfAllowed(paramsFromServer);

        // The cast expects a String; checkNotNull rejects a missing apID before anything else is
        // read.
        mAppId = (String) paramsFromServer.get(AP_ID);
		Utils.checkNotNull(mAppId, "apID can not be null");
        LOG.logInfo(mLogTag, "apID for Millenial: {0}", mAppId);

		mGoalId = (String) paramsFromServer.get(GOAL_ID);
		// parseBoolean yields false for a missing key or any text other than "true" in any case,
		// e.g. "TRUE" gives true and "yes" gives false.
		mIgnoreDensity = Boolean.parseBoolean((String) paramsFromServer
				.get(IGNORE_DENSITY));

		String adTypeStr = (String) paramsFromServer.get(AD_TYPE);
		mAdType = MillennialAdTypes.getAdType(adTypeStr);
		// Only the two full-screen ad types count as interstitial; any other ad type means banner.
		mIsInterstitial = mAdType == MillennialAdTypes.MMFullScreenAdLaunch
				|| mAdType == MillennialAdTypes.MMFullScreenAdTransition;

		// For most fields a missing server key keeps the current value, e.g. a client age of 30
		// stays when the map has no "age"; age and income must be Integer objects, since a String
		// there fails the cast.
		Object val = paramsFromServer.get("age");
		mAge = val != null ? (Integer) val : mAge;
		val = paramsFromServer.get("gender");
		mGender = val != null ? (String) val : mGender;
		val = paramsFromServer.get("income");
		mIncome = val != null ? (Integer) val : mIncome;
		val = paramsFromServer.get("zip");
		mZip = val != null ? (String) val : mZip;
		val = paramsFromServer.get("martial");
		mMartialStatus = val != null ? (String) val : mMartialStatus;
		val = paramsFromServer.get("ethnicity");
		mEthnicity = val != null ? (String) val : mEthnicity;
		// Orientation, children and politics are always overwritten, so a missing key sets them to
		// null.
		mOrientation = (String) paramsFromServer.get("orientation");
		val = paramsFromServer.get("keywords");
		mKeywords = val != null ? (String) val : mKeywords;
		mChildren = (String) paramsFromServer.get("children");
		mPolitics = (String) paramsFromServer.get("politics");
		val = paramsFromServer.get("education");
		mEducation = val != null ? (String) val : mEducation;
		// Null unless both coordinates are present and parse as numbers.
		mLocation = getLocationValue(paramsFromServer);
	}

	@Override
	protected void applyClientTargetingParamsToNetwork(
			Map<String, String> clientTargetingParams) {
		String val = clientTargetingParams.get("dateOfBirth");
		// dateOfBirth is read with the pattern dd-MM-yyyy and the resulting date is turned into an
		// age by the inherited getAge.
		Date date = Utils.getDateFromString(val, "dd-MM-yyyy");
		mAge = getAge(date);
		mEducation = getEducationType(clientTargetingParams.get("educationType"));
		mEthnicity = getEthnicityType(clientTargetingParams.get("ethnicityType"));
		mGender = getGenderType(clientTargetingParams.get("gender"));
		mIncome = Utils.getIntValue(clientTargetingParams.get("income"), null);
		val = clientTargetingParams.get("keyWords");
		if (val != null) {
			// Spaces become commas, e.g. "cars music" becomes "cars,music"; without keyWords the
			// previous value stays.
			mKeywords = val.replace(' ', ',');
		}
		mMartialStatus = getMartialStatus(clientTargetingParams.get("martial"));
		mZip = clientTargetingParams.get("postalCode");
	}

	@Override
	public void configure(MMAdView objConfigure) {
		objConfigure.setAdType(mAdType.toString());
		// A NullSafeHashtable is used because many of these values can be null, which a plain
		// Hashtable would refuse.
		Hashtable<String, String> map = new NullSafeHashtable<String, String>();
		map.put("age", mAge != null ? mAge.toString() : null);
		map.put("gender", mGender);
		map.put("zip", mZip);
		map.put("martial", mMartialStatus);
		map.put("orientation", mOrientation);
		map.put("ethnicity", mEthnicity);
		map.put("income", mIncome != null ? mIncome.toString() : null);
		map.put("keywords", mKeywords);
		map.put("children", mChildren);
		map.put("politics", mPolitics);
        map.put("education", mEducation);

        objConfigure.setMetaValues(map);
        // The location is sent only when getLocationValue could build one.
        if (mLocation != null) {
            objConfigure.updateUserLocation(mLocation);
        }
    }

    private Location getLocationValue(Map<String, ?> paramsFromServer) {
        Location location = null;
        try {
            String latitudeString = (String) paramsFromServer.get("latitude");
            String longitudeString = (String) paramsFromServer.get("longitude");
            // Both coordinates are needed; one of them alone gives no location.
            if (latitudeString != null && longitudeString != null) {
                double latitude = Double.parseDouble(latitudeString);
                double longitude = Double.parseDouble(longitudeString);
                location = new Location(MILLENNIAL_LOCATION_PROVIDER);
                location.setLatitude(latitude);
                location.setLongitude(longitude);
            }
        } catch (NumberFormatException nfe) {
            // A non-numeric coordinate is logged and the location stays null, so the ad request
            // still goes ahead without it.
            LOG.logWarning(mLogTag, "Invalid location parameter specified {0}! Longitude and latitude have to be float numbers",
                    nfe.getMessage());
        }
        return location;
    }

    /**
     * Null or unrecognised input becomes "unknown"; "doctor" maps to "phd", "master" to "masters",
     * and five other values pass through in their original case, e.g. "Bachelor" stays "Bachelor".
     */
    private String getEducationType(String educationType) {
        if (educationType == null) {
            return "unknown";
        }

        if (educationType.equalsIgnoreCase("doctor")) {
            return "phd";
        }

        if (educationType.equalsIgnoreCase("master")) {
            return "masters";
        }

        if (educationType.equalsIgnoreCase("highschool") ||
                educationType.equalsIgnoreCase("someCollege") ||
                educationType.equalsIgnoreCase("associate") ||
                educationType.equalsIgnoreCase("bachelor") ||
                educationType.equalsIgnoreCase("professional")) {
            return educationType;
        }

        return "unknown";
    }

    private String getEthnicityType(String ethnicityType) {
        // Unlike education and gender, null or an unmatched value gives null here, e.g. "latino"
        // gives null.
        if (ethnicityType == null) return null;

        if (ethnicityType.equalsIgnoreCase("black")) {
            return "afroamerican";
        }

        if (ethnicityType.equalsIgnoreCase("middleEastern")) {
            return "middleeastern";
        }

        if (ethnicityType.equalsIgnoreCase("nativeAmerican")) {
            return "nativeamerican";
        }

        if (ethnicityType.equalsIgnoreCase("hispanic") ||
                ethnicityType.equalsIgnoreCase("asian") ||
                ethnicityType.equalsIgnoreCase("indian") ||
                ethnicityType.equalsIgnoreCase("white")) {
            return ethnicityType;
        }

        if (ethnicityType.equalsIgnoreCase("pacificIslander")) {
            return "pacificIslander";
        }

        // Both "mixed" and "other" map to "other".
        if (ethnicityType.equalsIgnoreCase("mixed") ||
                ethnicityType.equalsIgnoreCase("other")) {
            return "other";
        }

        return null;
    }

    private String getGenderType(String genderType) {
        // Only female, male and unknown pass through in their original case; null or anything else
        // gives "unknown".
        if (genderType == null) return "unknown";

        if (genderType.equalsIgnoreCase("female") ||
                genderType.equalsIgnoreCase("male") ||
                genderType.equalsIgnoreCase("unknown")) {
            return genderType;
        }

        return "unknown";
    }

    private String getMartialStatus(String martialStatus) {
        // Only the five listed statuses pass through; null or anything else, e.g. "married", gives
        // null.
        if (martialStatus == null) return null;
        if (martialStatus.equalsIgnoreCase("single") ||
                martialStatus.equalsIgnoreCase("divorced") ||
                martialStatus.equalsIgnoreCase("engaged") ||
                martialStatus.equalsIgnoreCase("relationship") ||
                martialStatus.equalsIgnoreCase("swinger")) {
            return martialStatus;
        }

        return null;
    }

    String getAppId() {
        return mAppId;
    }

    String getGoalId() {
        return mGoalId;
    }

    String getAdTypeCode() {
        // Throws NullPointerException if no ad type is set, as after the adaptor's destroy.
        return mAdType.getMMAdCode();
    }

    void setAdType(MillennialAdTypes adType) {
        mAdType = adType;
    }

    boolean isInterstitial() {
        return mIsInterstitial;
    }

    /**
     * Called by MillennialListener when an overlay launches, which makes later callbacks and
     * getAdType treat the ad as interstitial.
     */
    void setIsInterstitial(boolean isInterstitial) {
        mIsInterstitial = isInterstitial;
    }

    boolean isIgnoreDensity() {
        return mIgnoreDensity;
    }
}
