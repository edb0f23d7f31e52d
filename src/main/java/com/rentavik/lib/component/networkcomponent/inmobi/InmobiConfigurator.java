/*
 * Turns ad-network parameters from a server map, plus optional client targeting, into settings on
 * an InMobi IMAdRequest and into a banner size. readParameters must run before configure and
 * setSizeToParams, because both only read the fields it fills. It first calls the inherited
 * applyClientTargetingIfAllowed, then reads the server keys; for several keys a missing entry
 * keeps the earlier value. configure copies each field that holds a value onto the request, and
 * always sets the device-ID mask, location inquiry, test mode and library log level.
 * setSizeToParams turns the numeric ad unit, chosen from the server's size string, into a scaled
 * layout width and height.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.commons.IMCommonUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

class InmobiConfigurator extends AbstractNetworkConfigurator<IMAdRequest> {

	private static final LoggerExt LOG = LoggerExt.getInstance();

	private static final String TAG = "InmobiConfigurator";

	/**
	 * Keys looked up in the server parameter map; LOG_LEVEL_VERBOSE is the only logLevel value
	 * that turns library logging on.
	 */
	public static final String IS_INTERSTITIAL = "isInterstitial";	
	public static final String LOG_LEVEL_2 = "logLevel";
	public static final String TEST_MODE = "testMode";
	public static final String LOG_LEVEL_VERBOSE = "verbose";

	/**
	 * -1 marks the age as unset, so configure skips setAge; mIncome uses the same sentinel.
	 */
	private int mAge = -1;	
	private String mAreaCode;		
	private Date mDateOfBirth;	
	private IMAdRequest.EducationType mEducationType;
	private IMAdRequest.EthnicityType mEthnicityType;
	private IMAdRequest.GenderType mGenderType;	
	private int mIncome = -1;	
	private String mInterests;
	
	private boolean mIsLocationAllowed;

	private String mKeywords;	
	private String mPostalCode;
	
	private String mSearchString;
	
	private String mAppId;
	/**
	 * Numeric code chosen by getAdUnitCode from a size string such as "300x250"; it stays 0 for
	 * interstitials, and no size branch matches 0.
	 */
	private int mAdUnit;
	private boolean mIsInterstitial;
	private IMAdRequest.IMIDType mIdType;
	private String mIdTypeValue;
	/**
	 * Bit mask built by getDeviceId and handed to IMCommonUtil in configure.
	 */
	private int mDeviceIdMask;
	private String mCity;
	private String mState;
	private String mCountry;
	private boolean mIsTestMode;
	private String mLogLevel;

	@Override
	public void readParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		// This runs before the server reads below, so a server value that is present replaces
		// anything this call may have set, while fields read with a fallback keep that value when
		// the server omits the key.
		applyClientTargetingIfAllowed(paramsFromServer);
		
		mAppId = (String)paramsFromServer.get("appId");
        Utils.checkNotNull(mAppId,"appId cannot be null");
        
		// Boolean.parseBoolean gives false for a missing key, so a banner is the default and the
		// ad unit is read.
		mIsInterstitial = Boolean.parseBoolean((String)paramsFromServer.get(IS_INTERSTITIAL));
		if (!mIsInterstitial) {
			String adUnit = (String)paramsFromServer.get("adUnit" );
			mAdUnit =  getAdUnitCode(adUnit);
		}		
		mIsTestMode = Boolean.parseBoolean((String)paramsFromServer.get(TEST_MODE));
		mLogLevel = (String)paramsFromServer.get(LOG_LEVEL_2);
		
		// Fallback reads: the current value is passed as the default, so a missing key leaves the
		// field unchanged.
		mAge = Utils.getIntValue((String)paramsFromServer.get("age"), mAge);
		Object val = paramsFromServer.get("areaCode");
		mAreaCode = val != null ? (String)val : mAreaCode;
		val = paramsFromServer.get("dateOfBirth");
		// Server dates use slashes, dd/MM/yyyy, unlike the dashed client format.
		mDateOfBirth = val != null ? Utils.getDateFromString((String)val, "dd/MM/yyyy") : mDateOfBirth;		
		mDeviceIdMask = getDeviceId((String)paramsFromServer.get("deviceIdMask"));
		val = paramsFromServer.get("educationType");
		mEducationType = val != null ? getEducationType((String)val) : mEducationType;
		val = paramsFromServer.get("ethnicityType");
		mEthnicityType = val != null ? getEthnicityType((String)val) : mEthnicityType;
		val = paramsFromServer.get("genderType");
		mGenderType = val != null ? getGenderType((String)val) : mGenderType;
		mIncome = Utils.getIntValue((String)paramsFromServer.get("income"), mIncome);		
		// Unlike the reads around it, interests, search string and the location flag are
		// overwritten even when absent, becoming null or false.
		mInterests = (String)paramsFromServer.get("interests");
		
		val = paramsFromServer.get("keywords");
		mKeywords = val != null ? (String)val : mKeywords;		
		val = paramsFromServer.get("postalCode");
		mPostalCode = val != null ? (String)val : mPostalCode;
		mSearchString = (String)paramsFromServer.get("searchString");
		mIsLocationAllowed = Boolean.parseBoolean((String)paramsFromServer.get("locationAllowed"));
		
		// Both helpers leave their fields unchanged unless every key they need is present.
		extractIdType(paramsFromServer);
		extractCityStateCountryLocation(paramsFromServer);
	}

	public void setSizeToParams(ViewGroup.LayoutParams defaultPatams) {
		int width = 0;
		int height = 0;
		// Maps each code back to the size getAdUnitCode took it from; for example, "300x250" gave
		// 10, which gives 300 by 250 before scaling.
		if(mAdUnit == 13){
			width = 120;
			height = 600;
		} else if(mAdUnit == 10){ 
			width = 300;
			height = 250;
		}else if (mAdUnit == 12) {
			width = 468;
			height = 60;			
		}else if (mAdUnit == 11) {
			width = 728;
			height = 90;
		}else if (mAdUnit == 9) {
			width = 320;
			height = 48;			
		}else  if (mAdUnit == 15){
			width = 320;
			height = 50;
		}else {
			// Reached for code 0, which interstitials keep; the layout params are then left as
			// they were.
			LOG.logWarning(TAG, "Unsupported Inmobi Ad Unit");
			return;
		}
		// Adding 0.5 before the int cast rounds the scaled size to the nearest pixel, so 49.6
		// becomes 50.
		defaultPatams.width = (int) (Utils.scale(width) + 0.5f);
		defaultPatams.height = (int) (Utils.scale(height) + 0.5f);			
	}
	
	@Override
	protected void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams) {
		String val;
		// Client dates use dashes, dd-MM-yyyy; the date is stored even when parsing gives null,
		// but the age is derived only from a non-null date.
		val = clientTargetingParams.get("dateOfBirth");
		if (val != null) {
			Date date = Utils.getDateFromString(val, "dd-MM-yyyy");
			mDateOfBirth = date;
			if(date != null){
				try {
					// If getAge throws IllegalArgumentException, the error is swallowed and mAge
					// keeps its previous value.
					int age = getAge(date);
					mAge = age;
				}
				catch(IllegalArgumentException iae)
				{}
			}
		}
		
		// Unlike the date and keywords, these fields are overwritten even when the key is missing:
		// strings and enums become null, gender becomes NONE and income becomes -1.
		mAreaCode = clientTargetingParams.get("areaCode");
		mEducationType = getEducationTypeFromClient(clientTargetingParams.get("educationType"));
		mEthnicityType = getEthnicityTypeFromClient(clientTargetingParams.get("ethnicityType"));
		mGenderType = getGenderType(clientTargetingParams.get("gender"));
		mIncome = Utils.getIntValue(clientTargetingParams.get("income"), -1);
		
		// The client key is keyWords; spaces become commas, so "cars bikes" is sent as
		// "cars,bikes".
		val = clientTargetingParams.get("keyWords");
		if (val != null) {
			mKeywords = val.replace(' ', ',');
		}
		
		mPostalCode = clientTargetingParams.get("postalCode");
	}
	
	@Override
	public void configure(IMAdRequest adRequest){
		// -1 and null mean unset, and for those the matching setter is not called.
		if(mAge != -1) adRequest.setAge(mAge);
		if(mAreaCode != null) adRequest.setAreaCode(mAreaCode);
		// Location by name is sent only when city, state and country were all read together.
		if (mCity != null && mState != null && mCountry != null)
			adRequest.setLocationWithCityStateCountry(mCity,mState,mCountry);
		if (mDateOfBirth != null) {
			// The request takes a Calendar, so the stored Date is wrapped in one built in the
			// default time zone.
			Calendar cal = Calendar.getInstance();
			cal.setTime(mDateOfBirth);			
			adRequest.setDateOfBirth(cal);			
		}
		if (mEducationType != null) adRequest.setEducation(mEducationType);
		if (mEthnicityType != null) adRequest.setEthnicity(mEthnicityType);
		if (mIdType != null && mIdTypeValue != null) adRequest.addIDType(mIdType, mIdTypeValue);
		if (mGenderType != null) adRequest.setGender(mGenderType);
		if (mIncome != -1) adRequest.setIncome(mIncome);
		if (mInterests != null) adRequest.setInterests(mInterests);
		if (mKeywords != null) adRequest.setKeywords(mKeywords);
		if (mPostalCode != null) adRequest.setPostalCode(mPostalCode);
		if (mSearchString != null) adRequest.setSearchString(mSearchString);	
		// These last calls run on every configure; the mask and the log level go through static
		// IMCommonUtil methods rather than through the request.
		IMCommonUtil.setDeviceIDMask(mDeviceIdMask);	
		adRequest.setLocationInquiryAllowed(mIsLocationAllowed);
		adRequest.setTestMode(mIsTestMode);
		enableProperLogLevel(mLogLevel);
	}
	
	private static void enableProperLogLevel(String logLevel) {
		// Any other value, including null, turns library logging off.
		if (LOG_LEVEL_VERBOSE.equalsIgnoreCase(logLevel)) {
			IMCommonUtil.setLogLevel(IMCommonUtil.LOG_LEVEL.DEBUG);
		} else {
			IMCommonUtil.setLogLevel(IMCommonUtil.LOG_LEVEL.NONE);
		}
	}

	private void extractIdType(Map<String, ?> paramsFromServer) {
		String idType = (String)paramsFromServer.get("idType");
		String idTypeValue = (String)paramsFromServer.get("idTypeValue");
		// Both keys are required; if either is missing, the previous ID type and value stay.
		if (idType == null || idTypeValue == null) {
			return;
		}
		try {
			// The name is upper-cased to match the enum constant; an unknown name throws
			// IllegalArgumentException, which is swallowed before mIdTypeValue is set, so type and
			// value change together or not at all.
			mIdType = IMAdRequest.IMIDType.valueOf(idType.toUpperCase());	
			mIdTypeValue = idTypeValue;
		} catch (IllegalArgumentException rte) {
		}
	}
	
	/**
	 * Helper Method to extract the city, state and country information.
	 */
	private void extractCityStateCountryLocation(Map<String, ?> paramsFromServer) {
		String city = (String)paramsFromServer.get("city");
		String state = (String)paramsFromServer.get("state");
		String country = (String)paramsFromServer.get("country");
		// All three must be non-empty; otherwise the previous city, state and country are kept.
		if (city != null && city.length() > 0
				&& state != null && state.length() > 0
				&& country != null && country.length() > 0) {
			mCity = city;
			mState = state;
			mCountry = country;
		}
	}
	
	private int getAdUnitCode(String adUnit) {
		
		// Matching ignores case; null or any unlisted size falls through to 15, which
		// setSizeToParams treats as 320x50.
		if ("120x600".equalsIgnoreCase(adUnit)) {
			 return 13;
		}else if("300x250".equalsIgnoreCase(adUnit)){
			return 10;
		}else if("468x60".equalsIgnoreCase(adUnit)){
			return 12;
		}else if("728x90".equalsIgnoreCase(adUnit)){
			return 11;
		}else if("320x48".equalsIgnoreCase(adUnit)){
			return 9;
		}
		
		return 15;
	}
	
	private static int getDeviceId(String deviceIdString) {
		// The library's current mask is both the result for a missing or empty string and the
		// fallback passed for each item.
		int deviceIdMask = IMCommonUtil.getDeviceIdMask();
		int deviceId = deviceIdMask;
		if (deviceIdString == null || deviceIdString.length() <= 0) {
			return deviceId;
		}
		deviceId = 0;
		// Comma-separated items are ORed together, so "1,4" gives 5 when neither equals the
		// current mask; an item for which Utils.getIntValue returns that mask makes the whole
		// result the mask.
		List<String> deviceIdParams = Arrays.asList(deviceIdString.split(","));
		for (String deviceIdItem: deviceIdParams) {
			int deviceIdItemInt = Utils.getIntValue(deviceIdItem, deviceIdMask);
			if (deviceIdItemInt == deviceIdMask) {
				return deviceIdMask;
			}
			deviceId = deviceId | deviceIdItemInt;
		}
		return deviceId;
	}
	
	private static IMAdRequest.EducationType getEducationType(String educationType) {
		// Case-insensitive; an unrecognised name returns null, which clears mEducationType in
		// readParameters.
		if (educationType == null) return null;
		if (educationType.equalsIgnoreCase("bachelor")) return IMAdRequest.EducationType.Edu_BachelorsDegree;
		if (educationType.equalsIgnoreCase("doctor")) return IMAdRequest.EducationType.Edu_DoctoralDegree;
		if (educationType.equalsIgnoreCase("highschool")) return IMAdRequest.EducationType.Edu_HighSchool;
		if (educationType.equalsIgnoreCase("inCollege")) return IMAdRequest.EducationType.Edu_InCollege;
		if (educationType.equalsIgnoreCase("master")) return IMAdRequest.EducationType.Edu_MastersDegree;
		if (educationType.equalsIgnoreCase("other")) return IMAdRequest.EducationType.Edu_Other;
		if (educationType.equalsIgnoreCase("someCollege")) return IMAdRequest.EducationType.Edu_SomeCollege;
		if (educationType.equalsIgnoreCase("none")) return IMAdRequest.EducationType.Edu_None;
		return null;
	}
	
	private static IMAdRequest.EducationType getEducationTypeFromClient(String educationType) {
		if (educationType == null) return null;
		if (educationType.equalsIgnoreCase("bachelor")) return IMAdRequest.EducationType.Edu_BachelorsDegree;
		if (educationType.equalsIgnoreCase("doctor")) return IMAdRequest.EducationType.Edu_DoctoralDegree;
		if (educationType.equalsIgnoreCase("highschool")) return IMAdRequest.EducationType.Edu_HighSchool;
		if (educationType.equalsIgnoreCase("inCollege")) return IMAdRequest.EducationType.Edu_InCollege;
		if (educationType.equalsIgnoreCase("master")) return IMAdRequest.EducationType.Edu_MastersDegree;
		// The client mapping also accepts professional, folded into Edu_Other, which the server
		// mapping does not.
		if (educationType.equalsIgnoreCase("other") || educationType.equalsIgnoreCase("professional")) return IMAdRequest.EducationType.Edu_Other;
		if (educationType.equalsIgnoreCase("someCollege")) return IMAdRequest.EducationType.Edu_SomeCollege;
		if (educationType.equalsIgnoreCase("none")) return IMAdRequest.EducationType.Edu_None;
		return null;
	}
	
	private static IMAdRequest.EthnicityType getEthnicityType(String ethnicityType) {
		if (ethnicityType == null) return null;
		if (ethnicityType.equalsIgnoreCase("asian")) return IMAdRequest.EthnicityType.Eth_Asian;
		if (ethnicityType.equalsIgnoreCase("black")) return IMAdRequest.EthnicityType.Eth_Black;
		if (ethnicityType.equalsIgnoreCase("hispanic")) return IMAdRequest.EthnicityType.Eth_Hispanic;
		if (ethnicityType.equalsIgnoreCase("mixed")) return IMAdRequest.EthnicityType.Eth_Mixed;
		if (ethnicityType.equalsIgnoreCase("nativeAmerican")) return IMAdRequest.EthnicityType.Eth_NativeAmerican;
		if (ethnicityType.equalsIgnoreCase("other")) return IMAdRequest.EthnicityType.Eth_Other;
		if (ethnicityType.equalsIgnoreCase("white")) return IMAdRequest.EthnicityType.Eth_White;
		if (ethnicityType.equalsIgnoreCase("none")) return IMAdRequest.EthnicityType.Eth_None;
		return null;
	}
	
	private static IMAdRequest.EthnicityType getEthnicityTypeFromClient(String ethnicityType) {
		if (ethnicityType == null) return null;
		if (ethnicityType.equalsIgnoreCase("asian")) return IMAdRequest.EthnicityType.Eth_Asian;
		if (ethnicityType.equalsIgnoreCase("black")) return IMAdRequest.EthnicityType.Eth_Black;
		if (ethnicityType.equalsIgnoreCase("hispanic")) return IMAdRequest.EthnicityType.Eth_Hispanic;
		if (ethnicityType.equalsIgnoreCase("mixed")) return IMAdRequest.EthnicityType.Eth_Mixed;
		if (ethnicityType.equalsIgnoreCase("nativeAmerican")) return IMAdRequest.EthnicityType.Eth_NativeAmerican;
		// The client mapping also folds indian, middleEastern and pacificIslander into Eth_Other.
		if (ethnicityType.equalsIgnoreCase("other")
				||ethnicityType.equalsIgnoreCase("indian")
				||ethnicityType.equalsIgnoreCase("middleEastern")
				||ethnicityType.equalsIgnoreCase("pacificIslander")) return IMAdRequest.EthnicityType.Eth_Other;
		if (ethnicityType.equalsIgnoreCase("white")) return IMAdRequest.EthnicityType.Eth_White;
		if (ethnicityType.equalsIgnoreCase("none")) return IMAdRequest.EthnicityType.Eth_None;
		return null;
	}
	
	private static IMAdRequest.GenderType getGenderType(String genderType) {
		// Never returns null: an absent or unknown gender reads as NONE.
		if (genderType == null) return IMAdRequest.GenderType.NONE;
		if (genderType.equalsIgnoreCase("female")) return IMAdRequest.GenderType.FEMALE;
		if (genderType.equalsIgnoreCase("male")) return IMAdRequest.GenderType.MALE;
		return IMAdRequest.GenderType.NONE;
	}

	String getAppId() {
		return mAppId;
	}
	
	/**
	 * 0 for interstitials, because readParameters reads no ad unit for them.
	 */
	int getAdUnit() {
		return mAdUnit;
	}

	boolean isInterstitial() {
		return mIsInterstitial;
	}
	
}
