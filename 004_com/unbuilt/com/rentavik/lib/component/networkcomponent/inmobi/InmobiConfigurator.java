/*
 * Turns a server parameter map, optionally carrying a nested client targeting map, into InMobi ad
 * settings and then copies them onto an IMAdRequest. initConfigurator must run before configure:
 * it first takes targeting values from the client map, then reads the server keys, which override
 * most of them, and stores everything in fields. configure reads those fields and sets only the
 * ones that hold a value, with null or -1 meaning "not set". The app id, ad unit code and
 * interstitial flag are exposed to package code through getters.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.Utils;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdRequest.EducationType;
import com.inmobi.androidsdk.IMAdRequest.EthnicityType;
import com.inmobi.androidsdk.IMAdRequest.GenderType;

import java.util.Date;
import java.util.Map;

/**
 * Configurator for InMobi network ad component.
 * 
 */
class InmobiConfigurator extends AbstractNetworkConfigurator<IMAdRequest> {

	/**
	 * Server map keys; every server value is cast to String, so a non-String value under these or
	 * the targeting keys throws ClassCastException.
	 */
	public final static String APP_ID = "appId";
	public final static String AD_UNIT = "adUnit";
	public final static String IS_INTERSTITIAL = "isInterstitial";
	public final static String TEST_MODE = "testMode";
	
	private String mAppId;
	private int mAdUnit;
	private boolean mIsInterstitial;
	private boolean mIsTestMode;
	/**
	 * -1 means no age; configure skips setAge while it holds that value, and mIncome uses the same
	 * sentinel.
	 */
	private int mAge = -1;
	private String mAreaCode;
	private Date mDateOfBirth;
	private IMAdRequest.EducationType mEducationType;
	private IMAdRequest.EthnicityType mEthnicityType;
	private IMAdRequest.GenderType mGenderType;
	private int mIncome = -1;
	private String mInterests;
	private String mKeywords;
	private String mPostalCode;
	private String mSearchString;

	@Override
	public void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // Client targeting values are applied first. Age, area code, date of birth, education,
        // ethnicity, gender, income, keywords and postal code are overwritten below only when the
        // server sends them.
        Map<String,String> clientTargettingParams = (Map<String, String>) paramsFromServer.get("clientTargetingParams");
        if (null != clientTargettingParams && clientTargettingParams.size() > 0)
        {
        	applyClientTargetingParamsToNetwork(clientTargettingParams);
        }
        
		// appId is the only key checked for presence, and the check runs after the client step has
		// already written the targeting fields.
		mAppId = (String) paramsFromServer.get(APP_ID);
		Utils.checkNotNull(mAppId, "appId cannot be null");
		// Boolean.parseBoolean gives false for null or any text other than a case-insensitive
		// "true", so a missing flag means a banner. For interstitials mAdUnit is not assigned and
		// keeps its earlier value, 0 on a fresh instance.
		mIsInterstitial = Boolean.parseBoolean((String) paramsFromServer.get(IS_INTERSTITIAL));
		if (!mIsInterstitial) {
			mAdUnit = getAdUnitCode(
					(String) paramsFromServer.get(AD_UNIT));
		}
		mIsTestMode = Boolean.parseBoolean((String) paramsFromServer.get(TEST_MODE));
		mAge = Utils.getIntValue(
				(String) paramsFromServer.get("age"), mAge);
		Object val = paramsFromServer.get("areaCode");
		mAreaCode = val != null ? (String) val : mAreaCode;
		val = paramsFromServer.get("dateOfBirth");
		// Example: "05/03/1990" is read as day 5, month 3. A server date replaces the client one
		// but, unlike the client path, does not recompute mAge.
		mDateOfBirth = val != null ? Utils.getDateFromString((String) val, "dd/MM/yyyy") : mDateOfBirth;
		val = paramsFromServer.get("educationType");
		mEducationType = val != null ? getEducationType((String) val) : mEducationType;
		val = paramsFromServer.get("ethnicityType");
		mEthnicityType = val != null ? getEthnicityType((String) val) : mEthnicityType;
		val = paramsFromServer.get("genderType");
		mGenderType = val != null ? getGenderType((String) val) : mGenderType;
		mIncome = Utils.getIntValue(
				(String) paramsFromServer.get("income"), mIncome);
		// Interests and search string come only from the server and are replaced on every call,
		// becoming null when the key is absent.
		mInterests = (String) paramsFromServer.get("interests");
		val = paramsFromServer.get("keywords");
		mKeywords = val != null ? (String) val : mKeywords;
		val = paramsFromServer.get("postalCode");
		mPostalCode = val != null ? (String) val : mPostalCode;
		mSearchString = (String) paramsFromServer.get("searchString");
	}
	
	private void applyClientTargetingParamsToNetwork(Map<String,String> clientTargetingParams)
	{
		// Client key names differ from the server ones: dateOfBitrh, gender and keyWords here
		// versus dateOfBirth, genderType and keywords on the server side.
		String sDateOfBitrh = clientTargetingParams.get("dateOfBitrh");
		if (null != sDateOfBitrh)
		{
	        mDateOfBirth = Utils.getDateFromString(sDateOfBitrh, "dd/MM/yyyy");
	        if (null != mDateOfBirth)
	        {
	        	try {
	        		// Age is derived from the parsed date; if getAge throws
	        		// IllegalArgumentException, mAge keeps its previous value and the date alone
	        		// reaches the request.
	        		mAge = getAge(mDateOfBirth);
	        	}
	        	catch(IllegalArgumentException e)
	        	{
	        		//That's ok instead of age we will use DOB
	        	}
	        }
		}
        
        // Unlike the server step, each client key is assigned unconditionally, so a missing key
        // sets the field to null, or to -1 for income.
        mAreaCode = clientTargetingParams.get("areaCode");
        
   	    // The client mappings accept values that the server mappings send to Edu_None or Eth_None:
   	    // "professional" becomes Edu_Other, and "indian", "middleEastern" and "pacificIslander"
   	    // become Eth_Other.
   	    mEducationType = this.getEducationTypeFromClient(clientTargetingParams.get("educationType"));
   	    mEthnicityType = this.getEthnicityTypeFromClient(clientTargetingParams.get("ethnicityType"));
   	    mGenderType = this.getGenderType(clientTargetingParams.get("gender"));
   	    
   	    mIncome = Utils.getIntValue(clientTargetingParams.get("income"), -1);
   	    mKeywords = clientTargetingParams.get("keyWords");
   	    mPostalCode = clientTargetingParams.get("postalCode");
	}

	@Override
	public void configure(IMAdRequest adRequest) {
		// Each setter is called only for fields holding a value; test mode is always set, and it
		// is false unless the server sent "true".
		if (mAge != -1) {
			adRequest.setAge(mAge);
		}
		if (mAreaCode != null) {
			adRequest.setAreaCode(mAreaCode);
		}
		if (mDateOfBirth != null) {
			adRequest.setDateOfBirth(mDateOfBirth);
		}
		if (mEducationType != null) {
			adRequest.setEducation(mEducationType);
		}
		if (mEthnicityType != null) {
			adRequest.setEthnicity(mEthnicityType);
		}
		if (mGenderType != null) {
			adRequest.setGender(mGenderType);
		}
		if (mIncome != -1) {
			adRequest.setIncome(mIncome);
		}
		if (mInterests != null) {
			adRequest.setInterests(mInterests);
		}
		if (mKeywords != null) {
			adRequest.setKeywords(mKeywords);
		}
		if (mPostalCode != null) {
			adRequest.setPostalCode(mPostalCode);
		}
		if (mSearchString != null) {
			adRequest.setSearchString(mSearchString);
		}
		adRequest.setTestMode(mIsTestMode);
	}

	// Maps a banner size to the InMobi ad unit code
	private int getAdUnitCode(final String adUnit) {
		// Matching ignores case; a null or unlisted size, such as "320x50", falls through to 15.
		// Example: "728X90" returns 11.
		if ("120x600".equalsIgnoreCase(adUnit)) {
			return 13;
		} else if ("300x250".equalsIgnoreCase(adUnit)) {
			return 10;
		} else if ("468x60".equalsIgnoreCase(adUnit)) {
			return 12;
		} else if ("728x90".equalsIgnoreCase(adUnit)) {
			return 11;
		} else if ("300x48".equalsIgnoreCase(adUnit)) {
			return 9;
		}
		return 15;
	}

	private EducationType getEducationType(String educationType) {
		// null yields null, so configure skips education, while any unrecognized non-null text
		// yields Edu_None, which is still sent.
		if (educationType == null) {
			return null;
		}
		if (educationType.equalsIgnoreCase("bachelor")) {
			return EducationType.Edu_BachelorsDegree;
		} else if (educationType.equalsIgnoreCase("doctor")) {
			return EducationType.Edu_DoctoralDegree;
		} else if (educationType.equalsIgnoreCase("highschool")) {
			return EducationType.Edu_HighSchool;
		} else if (educationType.equalsIgnoreCase("inCollege")) {
			return EducationType.Edu_InCollege;
		} else if (educationType.equalsIgnoreCase("master")) {
			return EducationType.Edu_MastersDegree;
		} else if (educationType.equalsIgnoreCase("other")) {
			return EducationType.Edu_Other;
		} else if (educationType.equalsIgnoreCase("someCollege")) {
			return EducationType.Edu_SomeCollege;
		} else {
			return EducationType.Edu_None;
		}
	}

	private EducationType getEducationTypeFromClient(String educationType) {
		if (educationType == null) {
			return null;
		}
		if (educationType.equalsIgnoreCase("bachelor")) {
			return EducationType.Edu_BachelorsDegree;
		} else if (educationType.equalsIgnoreCase("doctor")) {
			return EducationType.Edu_DoctoralDegree;
		} else if (educationType.equalsIgnoreCase("highschool")) {
			return EducationType.Edu_HighSchool;
		} else if (educationType.equalsIgnoreCase("inCollege")) {
			return EducationType.Edu_InCollege;
		} else if (educationType.equalsIgnoreCase("master")) {
			return EducationType.Edu_MastersDegree;
		} else if (educationType.equalsIgnoreCase("other")
				|| educationType.equalsIgnoreCase("professional")) {
			return EducationType.Edu_Other;
		} else if (educationType.equalsIgnoreCase("someCollege")) {
			return EducationType.Edu_SomeCollege;
		} else {
			return EducationType.Edu_None;
		}
	}
	
	/**
	 * Same rules as the education mapping: null stays null so nothing is sent, and unknown text
	 * becomes Eth_None.
	 */
	private EthnicityType getEthnicityType(String ethnicityType) {
		if (ethnicityType == null) {
			return null;
		}
		if (ethnicityType.equalsIgnoreCase("asian")) {
			return EthnicityType.Eth_Asian;
		} else if (ethnicityType.equalsIgnoreCase("black")) {
			return EthnicityType.Eth_Black;
		} else if (ethnicityType.equalsIgnoreCase("hispanic")) {
			return EthnicityType.Eth_Hispanic;
		} else if (ethnicityType.equalsIgnoreCase("mixed")) {
			return EthnicityType.Eth_Mixed;
		} else if (ethnicityType.equalsIgnoreCase("nativeAmerican")) {
			return EthnicityType.Eth_NativeAmerican;
		} else if (ethnicityType.equalsIgnoreCase("other")) {
			return EthnicityType.Eth_Other;
		} else if (ethnicityType.equalsIgnoreCase("white")) {
			return EthnicityType.Eth_White;
		} else {
			return EthnicityType.Eth_None;
		}
	}

	private EthnicityType getEthnicityTypeFromClient(String ethnicityType) {
		if (ethnicityType == null) {
			return null;
		}
		if (ethnicityType.equalsIgnoreCase("asian")) {
			return EthnicityType.Eth_Asian;
		} else if (ethnicityType.equalsIgnoreCase("black")) {
			return EthnicityType.Eth_Black;
		} else if (ethnicityType.equalsIgnoreCase("hispanic")) {
			return EthnicityType.Eth_Hispanic;
		} else if (ethnicityType.equalsIgnoreCase("mixed")) {
			return EthnicityType.Eth_Mixed;
		} else if (ethnicityType.equalsIgnoreCase("nativeAmerican")) {
			return EthnicityType.Eth_NativeAmerican;
		} else if (ethnicityType.equalsIgnoreCase("other")
				|| ethnicityType.equalsIgnoreCase("indian")
				|| ethnicityType.equalsIgnoreCase("middleEastern")
				|| ethnicityType.equalsIgnoreCase("pacificIslander")) {
			return EthnicityType.Eth_Other;
		} else if (ethnicityType.equalsIgnoreCase("white")) {
			return EthnicityType.Eth_White;
		} else {
			return EthnicityType.Eth_None;
		}
	}
	
	/**
	 * Comparison ignores case; anything but "female" or "male", including an empty string, maps to
	 * NONE.
	 */
	private GenderType getGenderType(String genderType) {
		if (genderType == null) {
			return null;
		}
		if (genderType.equalsIgnoreCase("female")) {
			return GenderType.FEMALE;
		} else if (genderType.equalsIgnoreCase("male")) {
			return GenderType.MALE;
		} else {
			return GenderType.NONE;
		}
	}

	String getAppId() {
		return mAppId;
	}
	
	int getAdUnit() {
		return mAdUnit;
	}
	
	boolean isInterstitial() {
		return mIsInterstitial;
	}
}
