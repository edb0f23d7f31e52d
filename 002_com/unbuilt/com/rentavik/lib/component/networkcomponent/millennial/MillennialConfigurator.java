/*
 * Holds the Millennial ad settings for one ad slot and applies them to an MMAdView. readParameters
 * fills the fields from the server map, after first calling the inherited client-targeting hook.
 * applyClientTargetingParamsToNetwork maps client values such as birth date, gender or ethnicity
 * onto Millennial's vocabulary. configure then pushes the ad type, the targeting meta values and
 * an optional location into the view, so it must run after readParameters. The package-level
 * getters and setters share the ad type and interstitial flag with the rest of the package.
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

class MillennialConfigurator extends AbstractNetworkConfigurator<MMAdView> {

    /**
     * Provider name given to every Location built from server coordinates; it resolves to
     * "MillennialConfigurator".
     */
    private final static String MILLENNIAL_LOCATION_PROVIDER = MillennialConfigurator.class.getSimpleName();
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    // mandatory fields
    public static final String AP_ID = "apID";
    
    // optional fields
    public static final String GOAL_ID = "goalId";
    public static final String IGNORE_DENSITY = "ignoreDensity";
    public static final String AD_TYPE = "adType";

    private final String mLogTag;
    
    private String mAppId;
    private String mGoalId;
    private boolean mIgnoreDensity;
    private MillennialAdTypes mAdType;
    /**
     * Set in readParameters from the ad type, but setIsInterstitial can later force it true, for
     * instance when an overlay is launched.
     */
    private boolean mIsInterstitial;
    
    /**
     * Targeting values, where null means "not set"; configure sends each of them as a meta value.
     */
    private Integer mAge;
    private String mGender, mZip, mMartialStatus, mEthnicity, mOrientation, mKeywords, mChildren, mPolitics, mEducation;
    private Integer mIncome;
    private Location mLocation;    
    
    MillennialConfigurator(String logTag) {
        mLogTag = "Cfg for " + logTag;
    }
    
    @Override
    public void readParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // Runs before the server fields are read, so any field it sets is overwritten wherever the
        // server map holds a non-null value for that field.
        applyClientTargetingIfAllowed(paramsFromServer);
        // The app id must arrive as a String; any other type fails the cast with
        // ClassCastException before the null check runs.
        mAppId = (String) paramsFromServer.get(AP_ID);
        Utils.checkNotNull(mAppId, AP_ID + " can not be null");
        LOG.logInfo(mLogTag, "{0} for Millennial: {1}", AP_ID, mAppId);
        mGoalId = (String) paramsFromServer.get(GOAL_ID);
        // A missing value parses as false; only "true", in any letter case, turns density handling
        // off.
        mIgnoreDensity = Boolean.parseBoolean((String) paramsFromServer.get(IGNORE_DENSITY));        
        mAdType = MillennialAdTypes.getAdType((String)paramsFromServer.get(AD_TYPE));
        // Only the two full-screen types count as interstitial; any other type, banners included,
        // leaves the flag false.
        mIsInterstitial =  mAdType == MillennialAdTypes.MMFullScreenAdLaunch ||
                           mAdType == MillennialAdTypes.MMFullScreenAdTransition;

        Object val;
        
        val = paramsFromServer.get("age");
        // Age and income must arrive as Integer objects, not strings, or the cast throws
        // ClassCastException. A missing key keeps the earlier value, for example one set by client
        // targeting.
        mAge = val != null ? (Integer)val : mAge;
        
        val = paramsFromServer.get("gender");
        mGender = val != null ? (String)val : mGender;
        
        val = paramsFromServer.get("income");
        mIncome = val != null ? (Integer)val : mIncome;
        
        val = paramsFromServer.get("zip");
        mZip = val != null ? (String)val : mZip;
        
        val = paramsFromServer.get("martial");
        mMartialStatus = val != null ? (String)val : mMartialStatus;
        
        val = paramsFromServer.get("ethnicity");
        mEthnicity = val != null ? (String)val : mEthnicity;
        
        // Unlike the neighbouring fields, orientation, children and politics are assigned
        // directly, so a missing key clears any earlier value to null.
        mOrientation = (String)paramsFromServer.get("orientation");
        
        val = paramsFromServer.get("keywords");
        mKeywords = val != null ? (String)val : mKeywords;
        
        mChildren = (String)paramsFromServer.get("children");
        
        mPolitics = (String)paramsFromServer.get("politics");
        
        val = paramsFromServer.get("education");
        mEducation = val != null ? (String)val : mEducation;
        
        // Replaced on every call, so a server map without coordinates clears any earlier location.
        mLocation = getLocationValue(paramsFromServer);        
    }
    
    @Override
    protected void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams) {
        String val;
        Date date;
        
        val = clientTargetingParams.get("dateOfBirth");
        // The birth date is expected as day-month-year, for example "31-12-1980".
        date = Utils.getDateFromString(val, "dd-MM-yyyy");
        mAge = getAge(date);

        mEducation = getEducationType(clientTargetingParams.get("educationType"));

        mEthnicity = getEthnicityType(clientTargetingParams.get("ethnicityType"));

        mGender = getGenderType(clientTargetingParams.get("gender"));

        mIncome = Utils.getIntValue(clientTargetingParams.get("income"), null);

        val = clientTargetingParams.get("keyWords");
        // Spaces become commas, so "cars sports news" is sent as "cars,sports,news"; a missing
        // value keeps the earlier keywords.
        if (val != null) {
            mKeywords = val.replace(' ', ',');
        }

        mMartialStatus = getMartialStatus(clientTargetingParams.get("martial"));

        // Assigned directly, so a missing postal code clears the zip to null.
        mZip = clientTargetingParams.get("postalCode");         
    }

    @Override
    public void configure(MMAdView objConfigure) {
        // Needs mAdType, which readParameters or setAdType sets; if it is still null, this line
        // throws NullPointerException.
        objConfigure.setAdType(mAdType.toString());
        // Several values put below can be null, which a plain Hashtable rejects with
        // NullPointerException.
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
        // Location is optional; without coordinates from the server the view's location is left
        // untouched.
        if (mLocation != null) {
            objConfigure.updateUserLocation(mLocation);
        }
    }
    
    private Location getLocationValue(Map<String, ?> paramsFromServer) {
        String latitudeString;
        String longitudeString;
        double latitude;
        double longitude;
    
        Location location = null;
        try {
            latitudeString = (String) paramsFromServer.get("latitude");
            longitudeString = (String) paramsFromServer.get("longitude");
    
            // Both coordinates are needed; if either is missing, no location is built and null is
            // returned.
            if (latitudeString != null && longitudeString != null) {
                latitude = Double.parseDouble(latitudeString);
                longitude = Double.parseDouble(longitudeString);
    
                location = new Location(MILLENNIAL_LOCATION_PROVIDER);
                location.setLatitude(latitude);
                location.setLongitude(longitude);
            }
        }
        catch (NumberFormatException nfe) {
            LOG.logWarning(mLogTag, "Invalid location parameter specified {0}! Longitude and" +
                    " latitude have to be float numbers", nfe.getMessage());
        }
        return location;
    }
    
    private String getEducationType(String educationType) {
        if (educationType == null) {
            return "unknown";
        }
    
        // Client names are mapped to Millennial's names ("doctor" becomes "phd", "master" becomes
        // "masters"); null and unlisted values become "unknown".
        if (educationType.equalsIgnoreCase("doctor")) {
            return "phd";
        }
        if (educationType.equalsIgnoreCase("master")) {
            return "masters";
        }
        if (educationType.equalsIgnoreCase("highschool")
                || educationType.equalsIgnoreCase("someCollege")
                || educationType.equalsIgnoreCase("associate")
                || educationType.equalsIgnoreCase("bachelor")
                || educationType.equalsIgnoreCase("professional")) {
    
            // Returned in the caller's letter case, so "HighSchool" stays "HighSchool".
            return educationType;
        }
        return "unknown";
    }
    
    private String getEthnicityType(String ethnicityType) {
        if (ethnicityType == null) {
            return null;
        }
    
        // Unlike education and gender, a null or unlisted ethnicity yields null, so nothing is
        // sent for it.
        if (ethnicityType.equalsIgnoreCase("black")) {
            return "afroamerican";
        }
    
        if (ethnicityType.equalsIgnoreCase("middleEastern")) {
            return "middleeastern";
        }
    
        if (ethnicityType.equalsIgnoreCase("nativeAmerican")) {
            return "nativeamerican";
        }
    
        if (ethnicityType.equalsIgnoreCase("hispanic") || ethnicityType.equalsIgnoreCase("asian")
                || ethnicityType.equalsIgnoreCase("indian") || ethnicityType.equalsIgnoreCase("white")) {
    
            return ethnicityType;
        }
    
        if (ethnicityType.equalsIgnoreCase("pacificIslander")) {
            return "pacificIslander";
        }
    
        // "mixed" and "other" both become "other".
        if (ethnicityType.equalsIgnoreCase("mixed") ||ethnicityType.equalsIgnoreCase("other")) {
            return "other";
        }
    
        return null;
    }
    
    private String getGenderType(String genderType) {
        if (genderType == null) {
            return "unknown";
        }
    
        // Recognised values are passed through in their original case; null and anything else
        // become "unknown".
        if (genderType.equalsIgnoreCase("female") || genderType.equalsIgnoreCase("male")
                || genderType.equalsIgnoreCase("unknown")) {
    
            return genderType;
        }
        return "unknown";
    }
    
    private String getMartialStatus(String martialStatus) {
        if (martialStatus == null) {
            return null;
        }
    
        // Only these five statuses are kept, in the caller's case; anything else, null included,
        // yields null.
        if (martialStatus.equalsIgnoreCase("single") || martialStatus.equalsIgnoreCase("divorced")
                || martialStatus.equalsIgnoreCase("engaged") || martialStatus.equalsIgnoreCase("relationship")
                || martialStatus.equalsIgnoreCase("swinger")) {
    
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

    /**
     * Throws NullPointerException if no ad type has been set yet.
     */
    String getAdTypeCode() {
        return mAdType.getMMAdCode();
    }

    void setAdType(MillennialAdTypes adType) {
        this.mAdType = adType;
    }

    boolean isInterstitial() {
        return mIsInterstitial;
    }

    /**
     * Called by MillennialListener when an overlay launches, so later load and caching events are
     * reported as interstitial.
     */
    void setIsInterstitial(boolean isInterstitial) {
        this.mIsInterstitial = isInterstitial;
    }

    boolean isIgnoreDensity() {
        return mIgnoreDensity;
    }
}
