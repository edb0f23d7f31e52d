/*
 * Turns the settings a server sends for the Millennial network, plus optional client targeting
 * data, into stored fields, and later copies the targeting fields into a string map.
 * initConfigurator must run first: it normalizes the client values through the mapping helpers,
 * then reads the server keys, which replace a stored value when present. configure then writes
 * every targeting field into the caller's map under fixed keys, turning the two Integer fields
 * into strings. The package-private getters expose the app id, goal id, ad type and the
 * interstitial and density flags to the rest of the package.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Date;
import java.util.Map;

/**
 * Configuration class for the Millennial network. For description of the intereted parameters please
 * consult the Millennial documentation.
 *
 */
class MillennialConfigurator extends AbstractNetworkConfigurator<Map<String, String>>{
    private static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * Keys looked up in the server parameter map; apID is the only one checked for presence.
     */
    public static final String AP_ID            = "apID";
    public static final String GOAL_ID      = "goalId";
    public static final String IGNORE_DENSITY= "ignoreDensity";
    public static final String AD_TYPE      = "adType";

    private final String mLogTag;
    // params from server
    private String mAppId;
    private String mGoalId;
    private MillennialAdTypes mAdType;
    private boolean mIsInterstitial;
    private boolean mIgnoreDensity;

    // network specific targeting params
    private Integer mAge;
    private String  mGender;
    private String  mZip;
    private String  mMartialStatus;
    private String  mOrientation;
    private String  mEthnicity;
    private Integer mIncome;
    private String  mKeywords;
    private String  mChildren;
    private String  mPolitics;
    private String  mEducation;

    MillennialConfigurator(String logTag) {
        // Prefixed so its log lines can be told apart, e.g. a tag "X" gives "Cfg for X".
        mLogTag = "Cfg for " + logTag;
    }

    @Override
    public void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // get client targeting params
        @SuppressWarnings("unchecked")
        Map<String,String> clientTargetingParams = (Map<String, String>) paramsFromServer.get("clientTargetingParams");
        // Client values are applied first so that the server keys read below win whenever they are
        // present.
        if( clientTargetingParams != null && clientTargetingParams.size()>0) {
            applyClientTargetingParamsToNetwork(clientTargetingParams);
        }

        // get params from server
        Object val = paramsFromServer.get(AP_ID);
        Utils.checkNotNull(val, "apID can not be null");
        mAppId      = (String) val;
        mGoalId     = (String) paramsFromServer.get(GOAL_ID);
        // parseBoolean gives true only for the text "true" in any case; a missing or other value
        // gives false.
        mIgnoreDensity = Boolean.parseBoolean(
                (String) paramsFromServer.get(IGNORE_DENSITY));
        mAdType     = MillennialAdTypes.getAdType((String)paramsFromServer.get(AD_TYPE));
        // Worked out once here from the ad type; setAdType leaves it unchanged, and
        // setIsInterstitial sets it separately.
        mIsInterstitial = ((mAdType == MillennialAdTypes.MMFullScreenAdLaunch) || (mAdType == MillennialAdTypes.MMFullScreenAdTransition));

        // Each of these keeps the client-derived value when the server key is missing, e.g. a
        // client gender "Male" survives unless the server sends "gender"; age and income must
        // arrive as Integer objects for the casts to hold.
        mAge        = ((val = paramsFromServer.get("age"))   != null?(Integer)val:mAge);
        mGender     = ((val = paramsFromServer.get("gender"))!= null?(String)val:mGender);
        mIncome     = ((val = paramsFromServer.get("income"))   != null?(Integer)val:mIncome);
        mZip        = ((val = paramsFromServer.get("zip"))!= null?(String)val:mZip);
        mMartialStatus = ((val = paramsFromServer.get("martial"))!= null?(String)val:mMartialStatus);
        mEthnicity  = ((val = paramsFromServer.get("ethnicity"))!= null?(String)val:mEthnicity);
        // Orientation, children and politics have no client source and are assigned directly, so a
        // missing key sets them to null.
        mOrientation= (String)paramsFromServer.get("orientation");
        mKeywords   = ((val = paramsFromServer.get("keywords"))!= null?(String)val:mKeywords);
        mChildren   = (String)paramsFromServer.get("children");
        mPolitics   = (String)paramsFromServer.get("politics");
        mEducation  = ((val = paramsFromServer.get("education"))!= null?(String)val:mEducation);

        LOG.logInfo(mLogTag, "apID for Millenial: {0}", mAppId);
    }

    private void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams) {
        // apply date of birth
        String val = (String) clientTargetingParams.get("dateOfBitrh");
        // Date of birth is parsed with the pattern dd/MM/yyyy, e.g. "05/03/1990", and then passed
        // to the inherited getAge.
        Date dob = Utils.getDateFromString(val, "dd/MM/yyyy");
        mAge = getAge(dob);

        mEducation = getEducationType(clientTargetingParams.get("educationType"));
        mEthnicity = getEthnicityType(clientTargetingParams.get("ethnicityType"));
        mGender = getGenderType(clientTargetingParams.get("gender"));
        // apply income
        mIncome = Utils.getIntValue(clientTargetingParams.get("income"),null);
        // Keywords and postal code are copied as given, so a missing key stores null.
        mKeywords = clientTargetingParams.get("keyWords");
        mMartialStatus = getMartialStatus(clientTargetingParams.get("martial"));
        mZip = clientTargetingParams.get("postalCode");
    }

    @Override
    public void configure(Map<String, String> objConfigure) {
            // Every key is put, null values included; age and income become decimal strings, e.g.
            // 34 becomes "34".
            objConfigure.put("age", (mAge!=null?mAge.toString():null));
            objConfigure.put("gender", mGender);
             objConfigure.put("zip", mZip);
            objConfigure.put("martial", mMartialStatus);
            objConfigure.put("orientation", mOrientation);
            objConfigure.put("ethnicity", mEthnicity);
            objConfigure.put("income", (mIncome!=null?mIncome.toString():null));
            objConfigure.put("keywords", mKeywords);
            objConfigure.put("children", mChildren);
            objConfigure.put("politics", mPolitics);
            objConfigure.put("education", mEducation);
    }

    /**
     * Matching ignores case: doctor and master map to phd and masters, the five other accepted
     * values come back in their input casing, e.g. "Bachelor" stays "Bachelor", and anything else
     * gives null.
     */
    private String getEducationType(String educationType) {
        if (educationType == null)
            return null;
        if (educationType.equalsIgnoreCase("doctor"))
            return "phd";
        if (educationType.equalsIgnoreCase("master"))
            return "masters";
        if (educationType.equalsIgnoreCase("highschool") ||
                educationType.equalsIgnoreCase("someCollege") ||
                educationType.equalsIgnoreCase("associate") ||
                educationType.equalsIgnoreCase("bachelor") ||
                educationType.equalsIgnoreCase("professional"))
            return educationType;
        return null;
            
    }

    /**
     * Matching ignores case: black becomes "afroamerican", middleEastern and nativeAmerican become
     * lowercase, mixed and other become "other", hispanic, asian, indian and white come back as
     * given, and unknown input gives null.
     */
    private String getEthnicityType(String ethnicityType) {
        if (ethnicityType == null)
            return null;
        if (ethnicityType.equalsIgnoreCase("black"))
            return "afroamerican";
        if (ethnicityType.equalsIgnoreCase("middleEastern"))
            return "middleeastern";
        if (ethnicityType.equalsIgnoreCase("nativeAmerican"))
            return "nativeamerican";
        if (ethnicityType.equalsIgnoreCase("hispanic") ||
                ethnicityType.equalsIgnoreCase("asian") ||
                ethnicityType.equalsIgnoreCase("indian") ||
                ethnicityType.equalsIgnoreCase("white"))
            return ethnicityType;
        if (ethnicityType.equalsIgnoreCase("pacificIslander"))
            return "pacificIslander";
        if (ethnicityType.equalsIgnoreCase("mixed") ||
                ethnicityType.equalsIgnoreCase("other"))
            return "other";
        return null;
    }

    /**
     * Accepts female, male or unknown in any case and returns the input unchanged, so "Male" stays
     * "Male"; other values give null.
     */
    private String getGenderType(String genderType) {
        if (genderType == null)
            return null;

        if (genderType.equalsIgnoreCase("female") ||
                genderType.equalsIgnoreCase("male") ||
                genderType.equalsIgnoreCase("unknown"))
            return genderType;
        return null;
    }

    /**
     * The five listed statuses pass through as given; singleAvailable becomes "single" and
     * singleUnavailable becomes "relationship", ignoring case; anything else gives null.
     */
    private String getMartialStatus(String martialStatus) {
        if (martialStatus == null)
            return null;

        if (martialStatus.equalsIgnoreCase("single") ||
                martialStatus.equalsIgnoreCase("divorced") ||
                martialStatus.equalsIgnoreCase("engaged") ||
                martialStatus.equalsIgnoreCase("relationship") ||
                martialStatus.equalsIgnoreCase("swinger"))
            return martialStatus;
        if (martialStatus.equalsIgnoreCase("singleAvailable"))
            return "single";
        if (martialStatus.equalsIgnoreCase("singleUnavailable"))
            return "relationship";
        return null;
    }

    String getAppId() {
        return mAppId;
    }

    String getGoalId() {
        return mGoalId;
    }

    MillennialAdTypes getAdType() {
        return mAdType;
    }

    void setAdType(MillennialAdTypes adType) {
        mAdType = adType;
    }

    boolean isInterstitial() {
        return mIsInterstitial;
    }

    void setIsInterstitial(boolean isInterstitial) {
        this.mIsInterstitial = isInterstitial;
    }

    boolean isIgnoreDensity() {
        return this.mIgnoreDensity;
    }
}
