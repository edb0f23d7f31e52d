/*
 * Holds the settings for Millennial ad requests. readParameters reads the app id, goal id, density
 * flag, interstitial flag, ad size, location flag and demographic targeting from the server map.
 * applyClientTargetingParamsToNetwork maps client targeting values onto the same demographic
 * fields. configure copies those fields into an MMRequest as meta values, and the adaptor reads
 * the rest through package-private getters. As a location listener, it passes each better fix to
 * MMRequest's static setUserLocation rather than to any one request.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import android.location.Location;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.conveniencelayer.RentavikAdSize;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.NullSafeHashtable;
import com.rentavik.lib.util.Utils;
import com.millennialmedia.android.MMRequest;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

class MillennialConfigurator extends AbstractNetworkConfigurator<MMRequest>
    implements LocationValet.ILocationValetListener {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private final String mLogTag;
    
    public static final String AP_ID = "apID";
    public static final String GOAL_ID = "goalId";
    public static final String IGNORE_DENSITY = "ignoreDensity";
    public static final String LOCATION_ALLOWED = "locationAllowed";
    
    /**
     * The demographic fields below are null until targeting or server values fill them.
     */
    private boolean mLocationAllowed;
    private Integer mAge;
    private String mGender;
    private String mZip;
    private String mMartialStatus;
    private String mOrientation;
    private String mEthnicity;
    private Integer mIncome;
    private String mKeywords;
    private String mChildren;
    private String mPolitics;
    private String mEducation;
    private String mAppId;
    private String mGoalId;
    private boolean mIsInterstitial;
    private boolean mIgnoreDensity;
    /**
     * Zero means no fixed size; both the adaptor and createBanner need width and height to be
     * nonzero.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    MillennialConfigurator(String logTag) {
        mLogTag = "Cfg for " + logTag;
    }
    
    public void readParameters(Map<String, ?> paramsFromServer) 
        throws IllegalArgumentException {
        // Client targeting runs first, so any server key that is present overwrites the client
        // value for that field.
        applyClientTargetingIfAllowed(paramsFromServer);
        mAppId = (String)paramsFromServer.get(AP_ID);
        Utils.checkNotNull(mAppId, AP_ID + " can not be null");
        LOG.logInfo(
            mLogTag, 
            "apID for Millennial: {0}", mAppId);
        
        mGoalId = (String) paramsFromServer.get(GOAL_ID);
        // parseBoolean yields true only for "true" in any case, so a missing key means false.
        mIgnoreDensity = Boolean.parseBoolean((String)paramsFromServer.get(IGNORE_DENSITY));

        setInterstitial(paramsFromServer);
        setAdSize(paramsFromServer);
        mLocationAllowed = Boolean.parseBoolean((String)paramsFromServer.get(LOCATION_ALLOWED));
        
        Object val = paramsFromServer.get("age");
        // The value passes through toString, so numbers that are not strings are accepted too.
        mAge = val != null ? Utils.getIntValue(val.toString(), mAge) : mAge;
        val = paramsFromServer.get("gender");
        mGender = val != null ? (String)val : mGender;
        val = paramsFromServer.get("income");
        mIncome = val != null ? Utils.getIntValue(val.toString(), mIncome) : mIncome;
        val = paramsFromServer.get("zip");
        mZip = val != null ? (String)val : mZip;
        val = paramsFromServer.get("martial");
        mMartialStatus = val != null ? (String)val : mMartialStatus;
        val = paramsFromServer.get("ethnicity");
        mEthnicity = val != null ? (String)val : mEthnicity;
        // Orientation, children and politics are assigned directly, so a missing key sets them to
        // null.
        mOrientation = (String)paramsFromServer.get("orientation");
        val = paramsFromServer.get("keywords");
        mKeywords  = val != null ? (String)val : mKeywords;
        mChildren = (String)paramsFromServer.get("children");
        mPolitics = (String)paramsFromServer.get("politics");
        val = paramsFromServer.get("education");
        mEducation = val != null ? (String)val : mEducation;
    }



    protected void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams) {
        // The expected format is dd-MM-yyyy, for example "15-03-1990".
        String val = clientTargetingParams.get("dateOfBirth");
        Date date = Utils.getDateFromString(val, "dd-MM-yyyy");
        mAge = getAge(date);
        mEducation = getEducationType(clientTargetingParams.get("educationType"));
        mEthnicity = getEthnicityType(clientTargetingParams.get("ethnicityType"));
        mGender = getGenderType(clientTargetingParams.get("gender"));
        mIncome = Utils.getIntValue(clientTargetingParams.get("income"), null);
        val = clientTargetingParams.get("keyWords");
        if(val != null) {
            // Spaces become commas: "red shoes sale" becomes "red,shoes,sale".
            mKeywords = val.replace(' ', ',');
        }
        mMartialStatus = getMartialStatus(clientTargetingParams.get("martial"));
        mZip = clientTargetingParams.get("postalCode");
    }

    @Override
    public void configure(MMRequest objConfigure) {
        // Every field is put even when it is null, which a plain Hashtable would reject with a
        // NullPointerException.
        Hashtable<String, String> params = new NullSafeHashtable();
        
        params.put("age", mAge != null ? mAge.toString() : null);
        params.put("gender", mGender);
        params.put("zip", mZip);
        params.put("martial", mMartialStatus);
        params.put("orientation", mOrientation);
        params.put("ethnicity", mEthnicity);
        params.put("income", mIncome != null ? mIncome.toString() : null);
        params.put("keywords", mKeywords);
        params.put("children", mChildren);
        params.put("politics", mPolitics);
        params.put("education", mEducation);
        
        objConfigure.setMetaValues(params);
    }
    
    private void setInterstitial(Map<String, ?> paramsFromServer){
        // The Boolean key is read first and the string key after it, so the string key wins.
        // "true" in any case, "YES" or "1" count as true; "yes" counts as false. With neither key,
        // the field keeps its value.
        Object val = paramsFromServer.get("isCodeValueInterstitial");
        if(val != null){
            mIsInterstitial = ((Boolean)val).booleanValue();
        }
        val = paramsFromServer.get("isInterstitial");
        if(val != null){
            mIsInterstitial = Boolean.parseBoolean((String)val) || "YES".equals(val) || "1".equals(val);
        }
    }
    
    private void setAdSize(Map<String, ?> paramsFromServer) {
        // Precedence is the width/height pair, then the adWidth/adHeight pair, then
        // adSizeCodeValue; -1 marks a missing value.
        Object obj = paramsFromServer.get("adSizeCodeValue");
        if (obj != null) {
            RentavikAdSize adSize = RentavikAdSize.parseAdSize((String)obj);
            if (adSize != null) {
                mWidth = adSize.getWidth();
                mHeight = adSize.getHeight();
            }
        }

        int width = Utils.getIntValue((String)paramsFromServer.get("width"), -1);
        int height = Utils.getIntValue((String)paramsFromServer.get("height"), -1);

        // If either value of the first pair is missing, both are taken from the second pair. For
        // example, width "320" with no height, adWidth "300" and adHeight "250" gives 300x250.
        if (width == -1 || height == -1) {
            width = Utils.getIntValue((String)paramsFromServer.get("adWidth"), -1);
            height = Utils.getIntValue((String)paramsFromServer.get("adHeight"), -1);
        }

        if (width != -1) {
            mWidth = width;
        }

        if (height != -1) {
            mHeight = height;
        }
    }
    
    /**
     * "doctor" maps to "phd" and "master" to "masters". The five other listed values pass through
     * in the caller's casing, and anything else, or null, becomes "unknown".
     */
    private String getEducationType(String educationType) {
        if(educationType == null) {
            return "unknown";
        }

        if(educationType.equalsIgnoreCase("doctor")) {
            return "phd";
        }

        if(educationType.equalsIgnoreCase("master")) {
            return "masters";
        }

        if(educationType.equalsIgnoreCase("highschool") || educationType.equalsIgnoreCase("someCollege")
                || educationType.equalsIgnoreCase("associate") || educationType.equalsIgnoreCase("bachelor")
                || educationType.equalsIgnoreCase("professional")) {
            return educationType;
        }

        return "unknown";
    }
    
    /**
     * Some values are renamed, some pass through in the caller's casing, and unmatched or null
     * input gives null, so no ethnicity is sent.
     */
    private String getEthnicityType(String ethnicityType) {
        if(ethnicityType == null) {
            return null;
        }

        if(ethnicityType.equalsIgnoreCase("black")) {
            return "afroamerican";
        }

        if(ethnicityType.equalsIgnoreCase("middleEastern")) {
            return "middleeastern";
        }

        if(ethnicityType.equalsIgnoreCase("nativeAmerican")) {
            return "nativeamerican";
        }

        if(ethnicityType.equalsIgnoreCase("hispanic") || ethnicityType.equalsIgnoreCase("asian")
                || ethnicityType.equalsIgnoreCase("indian") || ethnicityType.equalsIgnoreCase("white")) {
            return ethnicityType;
        }

        if(ethnicityType.equalsIgnoreCase("pacificIslander")) {
            return "pacificIslander";
        }

        if(ethnicityType.equalsIgnoreCase("mixed") || ethnicityType.equalsIgnoreCase("other")) {
            return "other";
        }

        return null;
    }

    /**
     * Only female, male and unknown pass through, in the caller's casing; anything else, or null,
     * becomes "unknown".
     */
    private String getGenderType(String genderType) {
        if(genderType == null) {
            return "unknown";
        }

        if(genderType.equalsIgnoreCase("female") || genderType.equalsIgnoreCase("male")
                || genderType.equalsIgnoreCase("unknown")) {
            return genderType;
        }

        return "unknown";
    }
    
    /**
     * Only the five listed statuses pass through; any other value, or null, gives null.
     */
    private String getMartialStatus(String martialStatus) {
        if(martialStatus == null) {
            return null;
        }

        if(martialStatus.equalsIgnoreCase("single") || martialStatus.equalsIgnoreCase("divorced")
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

    boolean isInterstitial() {
        return mIsInterstitial;
    }

    /**
     * Lets the caller override the value that readParameters derived.
     */
    void setIsInterstitial(boolean isInterstitial) {
        mIsInterstitial = isInterstitial;
    }

    boolean isIgnoreDensity() {
        return mIgnoreDensity;
    }

    @Override
    public void onBetterLocationFound(Location l) {
        MMRequest.setUserLocation(l);        
    }
    
    boolean isLocationAllowed() {
        return mLocationAllowed;
    }

    int getWidth() { return mWidth; }

    int getHeight() { return mHeight; }
}
