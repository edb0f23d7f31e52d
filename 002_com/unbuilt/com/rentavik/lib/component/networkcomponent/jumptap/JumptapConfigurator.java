/*
 * Collects Jumptap ad settings from the server's request parameters and from the client's
 * targeting values, then copies them onto a JtAdWidgetSettings instance. readParameters runs the
 * client-targeting step first and then reads the request map. Targeting fields such as postal
 * code, country, age, gender, income bracket and adult-content policy keep their earlier value
 * when the request omits them, so client-supplied values survive unless the server overrides them.
 * configure should run after readParameters, because it reads only these cached fields and sets
 * only the optional ones that are non-null or not -1. Lowercase gender codes and income brackets
 * are built by the private helpers.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.Utils;
import com.jumptap.adtag.JtAdWidgetSettings;

import java.util.Date;
import java.util.Map;

class JumptapConfigurator extends AbstractNetworkConfigurator<JtAdWidgetSettings> {
    public static final String AD_SPOT = "adSpot";
    public static final String IS_INTERSTITIAL = "isInterstitial";
    public static final String DISMISS_LABEL = "dismissLabel";
    public static final String APPLICATION_ID = "applicationId";
    public static final String APPLICATION_VERSION = "applicationVersion";
    private static final String PUBLISHER_ID = "publisherId";
    private static final String SITE_ID = "siteId";
    private static final String SHOULD_SEND_LOCATION = "shouldSendLocation";
    private static final String AD_TRANSPARENT_BGR_KEY = "transparentBgr";
    private static final String REFRESH_PERIOD_IN_SEC = "refreshPeriodInSec";
    private static final String AD_WIDTH_KEY = "adWidth";
    private static final String AD_HEIGHT_KEY = "adHeight";

    private String mPublisherId;
    private String mSiteId;
    private String mSpotId;
    private int mRefreshPeriodInSec = 0;
    private String mDismissLabel;
    private String mApplicationId;
    private String mApplicationVersion;
    private String mAdultContent;
    private boolean mShouldSendLocation = true;
    private boolean mTransparentBackground;
    private boolean mIsInterstitial;
    /**
     * Not set from the request map; only setPrecacheInterstitial changes it, and configure does
     * not read it.
     */
    private boolean mIsPrecacheInterstitial;
    private String mLanguage;
    private String mPostalCode;
    private String mCountry;
    private String mAge;
    private String mGender;
    private String mHhi;
    /**
     * -1 marks "not given"; configure skips width or height while they hold -1.
     */
    private Integer mHeight;
    private Integer mWidth;

    @Override
    public void readParameters(Map<String, ?> requestParams) throws IllegalArgumentException {
        // Runs before the reads below, so request values for the same targeting keys take
        // precedence over client values.
        applyClientTargetingIfAllowed(requestParams);
        mPublisherId = (String) requestParams.get(PUBLISHER_ID);
        Utils.checkNotNull(mPublisherId, "'" + PUBLISHER_ID + "' is unset. Set it on server.");

        Object val = requestParams.get(IS_INTERSTITIAL);
        // Only "yes" in any case turns interstitial mode on; a missing key or any other text means
        // banner.
        mIsInterstitial = val != null ? ((String)val).equalsIgnoreCase("YES") : false;

        mSiteId = (String) requestParams.get(SITE_ID);
        mSpotId = (String) requestParams.get(AD_SPOT);
        mDismissLabel = (String) requestParams.get(DISMISS_LABEL);
        // A missing or unparseable period falls back to 0.
        mRefreshPeriodInSec = Utils.getIntValue((String) requestParams.get(REFRESH_PERIOD_IN_SEC), 0);
        mApplicationId = (String) requestParams.get(APPLICATION_ID);
        mApplicationVersion = (String) requestParams.get(APPLICATION_VERSION);
        val = requestParams.get(SHOULD_SEND_LOCATION);
        // Boolean.parseBoolean yields false for null or any text other than "true" in any case, so
        // a missing key sets this to false.
        mShouldSendLocation = Boolean.parseBoolean(((String) val));
        mHeight = Utils.getIntValue((String)requestParams.get(AD_HEIGHT_KEY), -1);
        mWidth = Utils.getIntValue((String)requestParams.get(AD_WIDTH_KEY), -1);
        val = requestParams.get(AD_TRANSPARENT_BGR_KEY);
        mTransparentBackground = Boolean.parseBoolean((String) val);

        //setting targeting parameters
        mLanguage = (String)requestParams.get("language");
        // Unlike language just above, which is overwritten even with null, each of these keeps its
        // prior value when the key is missing or maps to null.
        val = requestParams.get("postalCode");
        mPostalCode = val != null ? (String) val : mPostalCode;
        val = requestParams.get("country");
        mCountry = val != null ? (String) val : mCountry;
        val = requestParams.get("age");
        mAge = val != null ? (String) val : mAge;
        // Only "male" or "female" convert; any other text becomes null and the previous gender
        // stays.
        val = getGenderType(((String)requestParams.get("gender")));
        mGender = val != null ? (String) val : mGender;
        val = requestParams.get("hhi");
        mHhi = val != null ? (String) val : mHhi;
        // An unrecognised policy string maps to null, which leaves the earlier policy in place.
        val = getAdultContentPolicy(((String)requestParams.get("adultContent")));
        mAdultContent = val != null ? (String) val : mAdultContent;
    }

    /**
     * Replaces all six targeting fields outright, so a key absent from params clears the
     * corresponding field to null, unlike the fallback logic in readParameters.
     */
    @Override
    protected void applyClientTargetingParamsToNetwork(Map<String, String> params) {
        String val = (String)params.get("adultContent");
        mAdultContent = getAdultContentPolicy(val);
        val = (String)params.get("dateOfBirth");
        // The birth date string is expected as day-month-year, e.g. "05-03-1990"; the resulting
        // age is stored as text.
        Date bd = Utils.getDateFromString(val, "dd-MM-yyyy");
        mAge = String.valueOf(getAge(bd));
        mCountry = params.get("country");
        val = (String)params.get("gender");
        mGender = getGenderType(val);
        val = (String)params.get("income");
        mHhi = getIncomeParamFromValue(val);
        mPostalCode = params.get("postalCode");
    }

    /**
     * Publisher id, refresh period and location flag are always applied; every other setting is
     * applied only when present, so unset fields leave the widget's own defaults.
     */
    @Override
    public void configure(JtAdWidgetSettings instance) {

        instance.setPublisherId(mPublisherId);

        //optional settings
        if (mSpotId != null) {
            instance.setSpotId(mSpotId);
        }
        if (mSiteId != null) {
            instance.setSiteId(mSiteId);
        }
        if (mLanguage != null) {
            instance.setLanguage(mLanguage);
        }
        if (mPostalCode != null) {
            instance.setPostalCode(mPostalCode);
        }
        if (mCountry != null) {
            instance.setCountry(mCountry);
        }
        if (mAge != null) {
            instance.setAge(mAge);
        }
        if (mGender != null) {
            instance.setGender(mGender);
        }
        if (mHhi != null) {
            instance.setHHI(mHhi);
        }
        if (null != mDismissLabel) {
            instance.setDismissButtonLabel(mDismissLabel);
        }
        if (null != mApplicationId) {
            instance.setApplicationId(mApplicationId);
        }
        if (null != mApplicationVersion) {
            instance.setApplicationVersion(mApplicationVersion);
        }
        if (null != mAdultContent) {
            instance.setAdultContentType(mAdultContent);
        }
        instance.setRefreshPeriod(mRefreshPeriodInSec);
        instance.setShouldSendLocation(mShouldSendLocation);
        if(mWidth != -1) {
            instance.setWidth(mWidth);
        }
        if(mHeight != -1) {
            instance.setHeight(mHeight);
        }
        // The background is changed only when transparency was requested; otherwise it is not
        // touched.
        if(mTransparentBackground){
            instance.setBackgroundColor(0);
        }
    }

    /**
     * Maps "Male" to "m" and "FEMALE" to "f"; null or anything else returns null.
     */
    private String getGenderType(String gender) {
        if (gender == null) {
            return null;
        }
        if (gender.equalsIgnoreCase("male")) {
            return "m";
        } else if (gender.equalsIgnoreCase("female")) {
            return "f";
        }
        return null;
    }
    /**
     * Passes one of the three accepted policy words through with its original casing, e.g.
     * "NotAllowed" stays "NotAllowed"; other text returns null.
     */
    private String getAdultContentPolicy(String adultContent) {
        if (adultContent == null) {
            return null;
        }
        if (adultContent.equalsIgnoreCase("allowed") ||
                adultContent.equalsIgnoreCase("notAllowed") ||
                adultContent.equalsIgnoreCase("only")) {
            return adultContent;
        }
        return null;
    }

    /**
     * Buckets yearly income by lower-inclusive limits, e.g. 49999 gives "040_050" and 50000 gives
     * "050_075". Unparseable text counts as 0 and lands in "000_015".
     */
    private String getIncomeParamFromValue(String income) {
        // A null income yields a null bracket, which clears mHhi when called from the
        // client-targeting path.
        if (income == null) {
            return null;
        }

        int val = Utils.getIntValue(income, 0);
        if (val < 15000) {
            return "000_015";
        } else if (val < 20000) {
            return "015_020";
        } else if (val < 30000) {
            return "020_030";
        } else if (val < 40000) {
            return "030_040";
        } else if (val < 50000) {
            return "040_050";
        } else if (val < 75000) {
            return "050_075";
        } else if (val < 100000) {
            return "075_100";
        } else if (val < 125000) {
            return "100_125";
        } else if (val < 150000) {
            return "125_150";
        } else {
            // Covers 150000 and everything above it.
            return "150_OVER";
        }
    }

    boolean isInterstitial() {
        return mIsInterstitial;
    }

    boolean isPrecacheInterstitial() {
        return mIsPrecacheInterstitial;
    }

    /**
     * Lets the owning adaptor record a precache request, which isInterstitialPrecache reports
     * back.
     */
    void setPrecacheInterstitial(boolean isprecacheinterstitial) {
        mIsPrecacheInterstitial = isprecacheinterstitial;
    }
}
