/*
 * Gathers InMobi ad settings from a server parameter map, and from client targeting values, into
 * fields, then copies them onto an IMAdRequest. initConfigurator fills every field and must run
 * before configure or setSizeToParams, which only read them. Unset targeting is marked by -1 for
 * ints and null for objects, and configure skips those values. Text codes from the server and the
 * client go through separate mapping methods, because the two sources name values and keys
 * differently. setSizeToParams turns the stored banner code into a scaled width and height.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdRequest.EducationType;
import com.inmobi.androidsdk.IMAdRequest.EthnicityType;
import com.inmobi.androidsdk.IMAdRequest.GenderType;
import com.inmobi.androidsdk.IMAdRequest.IMIDType;
import com.inmobi.androidsdk.IMSDKUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

class InmobiConfigurator extends AbstractNetworkConfigurator<IMAdRequest> {

    private static final String TAG = "InmobiConfigurator";

    public static final String APP_ID = "appId";
    public static final String AD_UNIT = "adUnit";
    public static final String IS_INTERSTITIAL = "isInterstitial";
    public static final String LOG_LEVEL = "logLevel";
    public static final String TEST_MODE = "testMode";
    public static final String LOG_LEVEL_VERBOSE = "verbose";

    /**
     * -1 means "no age", and configure never sends it; mIncome uses the same sentinel.
     */
    private int mAge = -1;
    private String mAreaCode;
    private Date mDateOfBirth;
    private EducationType mEducationType;
    private EthnicityType mEthnicityType;
    private GenderType mGenderType;
    private int mIncome = -1;
    private String mInterests;
    private String mKeywords;
    private String mPostalCode;
    private String mSearchString;

    private String mAppId;
    /**
     * Stays 0 for interstitials because it is only set for banners, so setSizeToParams treats an
     * interstitial as an unsupported unit.
     */
    private int mAdUnit;
    private boolean mIsInterstitial;
    private IMIDType mIdType;
    private String mIdTypeValue;
    private int mDeviceIdMask;
    private String mCity;
    private String mState;
    private String mCountry;
    private boolean mIsTestMode;
    private String mLogLevel;

    /** {@inheritDoc} */
    @Override
    public void initConfigurator(final Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // Client targeting is applied first. Age, area code, date of birth, education, ethnicity,
        // gender, income, keywords and postal code read from the server below replace the client's
        // only when the server sends them; the other targeting fields overwrite whatever the client
        // supplied.
        applyClientTargetingIfAllowed(paramsFromServer);
        mAppId = (String) paramsFromServer.get(APP_ID);
        Utils.checkNotNull(mAppId, "appId cannot be null");
        // Boolean.parseBoolean gives false for a missing key or any text other than "true" in any
        // case, so a map without this key configures a banner.
        mIsInterstitial = Boolean.parseBoolean((String) paramsFromServer.get(IS_INTERSTITIAL));
        if (!mIsInterstitial) {
            // Only banners need a size code; getAdUnitCode never fails, since unknown or missing
            // sizes fall back to 15.
            mAdUnit = getAdUnitCode((String) paramsFromServer.get(AD_UNIT));
        }
        mIsTestMode = Boolean.parseBoolean((String) paramsFromServer.get(TEST_MODE));
        mLogLevel = (String) paramsFromServer.get(LOG_LEVEL);

        // these params are for targeting the advertisement
        mAge = Utils.getIntValue((String) paramsFromServer.get("age"), mAge);
        Object val = paramsFromServer.get("areaCode");
        mAreaCode = val != null ? (String)val : mAreaCode;
        val = paramsFromServer.get("dateOfBirth");
        // The server sends dates with slashes, for example "31/12/1990", while client dates use
        // dashes; a date in the wrong format does not parse here.
        mDateOfBirth = val != null ? Utils.getDateFromString((String)val, "dd/MM/yyyy") : mDateOfBirth;
        // Always recomputed rather than kept from earlier; a missing key gives 1.
        mDeviceIdMask = getDeviceId((String)paramsFromServer.get("deviceIdMask"));
        val = paramsFromServer.get("educationType");
        mEducationType = val != null ? getEducationType((String)val) : mEducationType;
        val = paramsFromServer.get("ethnicityType");
        mEthnicityType = val != null ? getEthnicityType((String)val) : mEthnicityType;
        val = paramsFromServer.get("genderType");
        mGenderType = val != null ? getGenderType((String)val) : mGenderType;
        mIncome = Utils.getIntValue((String) paramsFromServer.get("income"), mIncome);
        mInterests = (String)paramsFromServer.get("interests");
        val = paramsFromServer.get("keywords");
        mKeywords = val != null ? (String)val : mKeywords;
        val = paramsFromServer.get("postalCode");
        mPostalCode = val != null ? (String)val : mPostalCode;
        mSearchString = (String)paramsFromServer.get("searchString");

        // Both helpers change their fields only on complete, valid input, so bad or partial values
        // keep what was already stored.
        extractIdType(paramsFromServer);
        extractCityStateCountryLocation(paramsFromServer);
    }

    /**
     * Changes the caller's LayoutParams in place. For an unknown code, including 0 for an
     * interstitial, it logs a warning and leaves the params as they were.
     */
    public void setSizeToParams(ViewGroup.LayoutParams defaultPatams) {
        if (mAdUnit == 13) {
            defaultPatams.width = 120;
            defaultPatams.height = 600;
        } else if (mAdUnit == 10) {
            defaultPatams.width = 300;
            defaultPatams.height = 250;
        } else if (mAdUnit == 12) {
            defaultPatams.width = 468;
            defaultPatams.height = 60;
        } else if (mAdUnit == 11) {
            defaultPatams.width = 728;
            defaultPatams.height = 90;
        } else if (mAdUnit == 9) {
            defaultPatams.width = 320;
            defaultPatams.height = 48;
        } else if (mAdUnit == 15) {
            defaultPatams.width = 320;
            defaultPatams.height = 50;
        } else {
            LoggerExt.getInstance().logWarning(TAG, "Unsupported Inmobi Ad Unit");
            return;
        }
        //Scale to model's pixel from DPI
        defaultPatams.width = (int)(Utils.scale(defaultPatams.width) + 0.5f);
        defaultPatams.height = (int)(Utils.scale(defaultPatams.height) + 0.5f);
    }

    /** {@inheritDoc} */
    @Override
    protected void applyClientTargetingParamsToNetwork(final Map<String, String> clientTargetingParams) {
        // these params are for targeting the advertisement
        String val = clientTargetingParams.get("dateOfBirth");
        if (val != null) {
            // A date that does not parse gives null, and that null still replaces any earlier date
            // of birth; the age is then left unchanged.
            Date date = Utils.getDateFromString(val, "dd-MM-yyyy");
            mDateOfBirth = date;

            if (date != null) {
                try {
                    // The age is derived from the birth date rather than sent separately; a
                    // failure inside getAge only keeps the previous age.
                    int age = getAge(date);
                    mAge = age;
                } catch (IllegalArgumentException iae) {
                    // age could not be computed, keep the previous one
                }
            }
        }
        // From here on the values overwrite the fields without a null check, so a key the client
        // leaves out clears any earlier value.
        mAreaCode = clientTargetingParams.get("areaCode");
        mEducationType = getEducationTypeFromClient(clientTargetingParams.get("educationType"));
        mEthnicityType = getEthnicityTypeFromClient(clientTargetingParams.get("ethnicityType"));
        // The client key is "gender" but the server key is "genderType". getGenderType never
        // returns null, so after client targeting configure always sets a gender.
        mGenderType = getGenderType(clientTargetingParams.get("gender"));
        // Falls back to -1, the sentinel for "no income", rather than keeping the old income.
        mIncome = Utils.getIntValue(clientTargetingParams.get("income"), -1);
        val = clientTargetingParams.get("keyWords");
        if (val != null) {
            // The key is spelled "keyWords" here, unlike the server's "keywords". Spaces become
            // commas, so "golf travel" is sent as "golf,travel".
            mKeywords = val.replace(' ', ',');
        }
        mPostalCode = clientTargetingParams.get("postalCode");
    }

    @Override
    public void configure(IMAdRequest adRequest) {
        // Each optional value goes onto the request only when it is not the -1 or null sentinel,
        // so the request keeps its own state for anything unset.
        if (mAge != -1) {
            adRequest.setAge(mAge);
        }
        if (mAreaCode != null) {
            adRequest.setAreaCode(mAreaCode);
        }
        // City, state and country go in together or not at all; extractCityStateCountryLocation
        // only stores them when all three are non-empty.
        if (mCity != null && mState != null && mCountry != null) {
            adRequest.setLocationWithCityStateCountry(mCity, mState, mCountry);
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
        if (mIdType != null && mIdTypeValue != null) {
            adRequest.addIDType(mIdType, mIdTypeValue);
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
        //Device's id data
        adRequest.setDeviceIDMask(mDeviceIdMask);
        adRequest.setTestMode(mIsTestMode);
        // The log level is not part of the request; it goes through a static IMSDKUtil call.
        enableProperLogLevel(mLogLevel);
    }

    private static void enableProperLogLevel(final String logLevel) {
        // Calling equalsIgnoreCase on the constant means a null logLevel gives level 0 and does
        // not throw. Only "verbose", in any case, selects level 1.
        if (LOG_LEVEL_VERBOSE.equalsIgnoreCase(logLevel)) {
            IMSDKUtil.setLogLevel(1);
        } else {
            IMSDKUtil.setLogLevel(0);
        }
    }

    private void extractIdType(final Map<String, ?> paramsFromServer) {
        String idType = (String) paramsFromServer.get("idType");
        String idTypeValue = (String) paramsFromServer.get("idTypeValue");

        if (idType != null && idTypeValue != null) {
            try {
                // The server name is upper-cased before valueOf, so "abc" is looked up as "ABC".
                // An unknown name throws before mIdTypeValue is set, so the type and the value are
                // stored together or not at all.
                mIdType = IMIDType.valueOf(idType.toUpperCase());
                mIdTypeValue = idTypeValue;
            } catch (IllegalArgumentException rte) {
                // invalid ID type
            }
        }
    }

    private void extractCityStateCountryLocation(final Map<String, ?> paramsFromServer) {

        String city = (String) paramsFromServer.get("city");
        String state = (String) paramsFromServer.get("state");
        String country = (String) paramsFromServer.get("country");

        // An empty string counts as missing, so a partial location never replaces a full one that
        // was stored before.
        if (city != null && city.length() > 0 && state != null && state.length() > 0 && country != null && country.length() > 0) {
            mCity = city;
            mState = state;
            mCountry = country;
        }
    }

    private int getAdUnitCode(final String adUnit) {
        // Matching ignores case, and any other string, or null, falls through to 15, which
        // setSizeToParams sizes as 320x50.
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
        } else {
            return 15;
        }
    }

    /**
     * Returns 1 when the string is null or empty. Otherwise it ORs together the comma-separated
     * integers, but any item equal to 1, or one that getIntValue falls back to 1 for, makes the
     * whole result 1. For example "2,4" gives 6, while "2,1,4" gives 1.
     */
    private int getDeviceId(final String deviceIdString) {
        int deviceId = 1;
        if (deviceIdString != null && deviceIdString.length() > 0) {
            deviceId = 0;
            List<String> deviceIdParams = Arrays.asList(deviceIdString.split(","));
            for (String deviceIdItem : deviceIdParams) {
                int deviceIdItemInt = Utils.getIntValue(deviceIdItem, 1);
                if (deviceIdItemInt == 1) {
                    deviceId = 1;
                    break;
                }
                deviceId = deviceId | deviceIdItemInt;
            }
        }
        return deviceId;
    }

    private EducationType getEducationType(final String educationType) {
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
        } else if (educationType.equalsIgnoreCase("none")) {
            return EducationType.Edu_None;
        }
        return null;
    }

    /**
     * Same as getEducationType, except that the client value "professional" also maps to
     * Edu_Other; unknown text gives null.
     */
    private EducationType getEducationTypeFromClient(final String educationType) {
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
        } else if (educationType.equalsIgnoreCase("none")) {
            return EducationType.Edu_None;
        }
        return null;
    }

    private EthnicityType getEthnicityType(final String ethnicityType) {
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
        } else if (ethnicityType.equalsIgnoreCase("none")) {
            return EthnicityType.Eth_None;
        }
        return null;
    }

    /**
     * Same as getEthnicityType, except that the client values "indian", "middleEastern" and
     * "pacificIslander" also map to Eth_Other.
     */
    private EthnicityType getEthnicityTypeFromClient(final String ethnicityType) {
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
        } else if (ethnicityType.equalsIgnoreCase("none")) {
            return EthnicityType.Eth_None;
        }
        return null;
    }

    private GenderType getGenderType(final String genderType) {
        if (genderType == null) {
            // Missing or unknown values give NONE rather than null.
            return GenderType.NONE;
        }
        if (genderType.equalsIgnoreCase("female")) {
            return GenderType.FEMALE;
        } else if (genderType.equalsIgnoreCase("male")) {
            return GenderType.MALE;
        }
        return GenderType.NONE;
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
