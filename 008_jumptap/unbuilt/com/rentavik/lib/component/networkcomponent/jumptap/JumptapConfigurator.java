/*
 * Collects Jumptap ad settings from a parameter map into fields and later copies them onto a
 * JtAdWidgetSettings object. readParameters fills the fields: it first applies client targeting,
 * then reads server values, and for the targeting fields a present server value replaces the
 * client one. configure only reads those fields, so it must run after readParameters to pass on
 * anything beyond the defaults. The interstitial and precache flags are kept for package callers
 * and are never passed to the widget settings.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.conveniencelayer.RentavikAdSize;
import com.rentavik.lib.util.Utils;
import com.jumptap.adtag.JtAdWidgetSettings;

import java.util.Date;
import java.util.Map;

class JumptapConfigurator extends AbstractNetworkConfigurator<JtAdWidgetSettings> {

	private static final String SHOULD_SEND_LOCATION = "shouldSendLocation";

    public static final String IS_INTERSTITIAL = "isInterstitial";
	
	public static final String DISMISS_LABEL = "dismissLabel";

	public static final String APPLICATION_VERSION = "applicationVersion";

	public static final String APPLICATION_ID = "applicationId";

	public static final String AD_SPOT = "adSpot";
	
	private static final String AD_TRANSPARENT_BGR_KEY = "transparentBgr";
	
    private static final String REFRESH_PERIOD_IN_SEC = "refreshPeriodInSec";

    private static final String SITE_ID = "siteId";

    private static final String PUBLISHER_ID = "publisherId";

    private static final String AD_HEIGHT_KEY = "adHeight";

    private static final String AD_WIDTH_KEY = "adWidth";
    
    private boolean mTransparentBackground;

    /**
     * -1 marks "no size chosen": configure then leaves the widget's own width or height unchanged.
     */
    private Integer mHeight = -1;
    private Integer mWidth = -1;
    private String mPublisherId;
    private String mSpotId;
    private String mSiteId;
    private String mLanguage;
    private String mPostalCode;
    private String mCountry;
    private String mAge;
    private String mGender;
    private String mHhi;
    private int mRefreshPeriodInSec = 0;
    private String mDismissLabel;
    private String mApplicationId;
    private String mApplicationVersion;
    private boolean mIsInterstitial;
	private String mAdultContent;
	/**
	 * readParameters always overwrites this default, so it only holds while readParameters has not
	 * run.
	 */
	private boolean mShouldSendLocation = true;
	private boolean mIsPrecacheInterstitial;

	/**
	 * A value of the wrong type under any key read here throws ClassCastException from the casts.
	 */
	public void readParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		// Runs first so that, for postal code, country, age, gender, income and adult content,
		// non-null server values below can replace what client targeting set.
		applyClientTargetingIfAllowed(paramsFromServer);
		
		mPublisherId = (String) paramsFromServer.get(PUBLISHER_ID);
        Utils.checkNotNull(mPublisherId,
		        "'" + PUBLISHER_ID + "' is unset. Set it on server.");

        setInterstitial(paramsFromServer);
        setAdSize(paramsFromServer);
        mSiteId = (String) paramsFromServer.get(SITE_ID);

        mSpotId = (String) paramsFromServer.get(AD_SPOT);
        mDismissLabel = (String) paramsFromServer.get(DISMISS_LABEL);
        mRefreshPeriodInSec = Utils.getIntValue((String) paramsFromServer
		        .get(REFRESH_PERIOD_IN_SEC), 0);
        mApplicationId = (String) paramsFromServer.get(APPLICATION_ID);
        mApplicationVersion = (String) paramsFromServer.get(APPLICATION_VERSION);
        Object val = paramsFromServer.get(SHOULD_SEND_LOCATION);
        // Boolean.parseBoolean(null) is false, so a missing key turns location sending off despite
        // the field's true default.
        mShouldSendLocation = Boolean.parseBoolean((String) val);
        val = paramsFromServer.get(AD_TRANSPARENT_BGR_KEY);
        mTransparentBackground = Boolean.parseBoolean((String) val);
        mLanguage = (String) paramsFromServer.get("language");
        val = paramsFromServer.get("postalCode");
        // These keep the earlier value, from client targeting or a previous call, when the server
        // omits the key.
        mPostalCode = val != null ? (String) val : mPostalCode;
        val = paramsFromServer.get("country");
        mCountry = val != null ? (String) val : mCountry;
        val = paramsFromServer.get("age");
        mAge = val != null ? (String) val : mAge;
        // An unrecognised gender such as "other" maps to null and so also keeps the previous
        // value.
        val = getGenderType((String) paramsFromServer.get("gender"));
        mGender = val != null ? (String) val : mGender;
        val = paramsFromServer.get("hhi");
        mHhi = val != null ? (String) val : mHhi;
        val = getAdultContentPolicy((String) paramsFromServer
                .get("adultContent"));
        mAdultContent = val != null ? (String) val : mAdultContent;
    }

	/**
	 * Each targeting field is assigned even when its key is absent, so a missing key here can
	 * replace an earlier value with null.
	 */
	protected void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams) {
		String val = clientTargetingParams.get("adultContent");
        mAdultContent = getAdultContentPolicy(val);
        
        val = clientTargetingParams.get("dateOfBirth");
        // The birth date is parsed with the "dd-MM-yyyy" pattern, e.g. "05-03-1990", before getAge
        // converts it.
        Date date = Utils.getDateFromString(val, "dd-MM-yyyy");
        mAge = String.valueOf(getAge(date));
        
        mCountry = clientTargetingParams.get("country");
        
        val = clientTargetingParams.get("gender");
        mGender = getGenderType(val);
        
        val = clientTargetingParams.get("income");
        mHhi = getIncomeParamFromValue(val);
        
        mPostalCode = clientTargetingParams.get("postalCode");
	}

	@Override
    public void configure(JtAdWidgetSettings objConfigure) {
        // The publisher id is the one value passed on without a null check; readParameters has
        // already given it to Utils.checkNotNull.
        objConfigure.setPublisherId(mPublisherId);

        if (mSpotId != null) {
            objConfigure.setSpotId(mSpotId);
        }

        if (mSiteId != null) {
            objConfigure.setSiteId(mSiteId);
        }
        if (mLanguage != null) {
            objConfigure.setLanguage(mLanguage);
        }
        if (mPostalCode != null) {
            objConfigure.setPostalCode(mPostalCode);
        }
        if (mCountry != null) {
            objConfigure.setCountry(mCountry);
        }
        if (mAge != null) {
            objConfigure.setAge(mAge);
        }
        if (mGender != null) {
            objConfigure.setGender(mGender);
        }
        if (mHhi != null) {
            objConfigure.setHHI(mHhi);
        }
        if (mDismissLabel != null) {
            objConfigure.setDismissButtonLabel(mDismissLabel);
        }
        if (mApplicationId != null) {
            objConfigure.setApplicationId(mApplicationId);
        }
        if (mApplicationVersion != null) {
            objConfigure.setApplicationVersion(mApplicationVersion);
        }
        if (mAdultContent != null) {
        	objConfigure.setAdultContentType(mAdultContent);
        }
        // Refresh period and location sending are always set, so the widget's own values for these
        // two are always replaced.
        objConfigure.setRefreshPeriod(mRefreshPeriodInSec);
        objConfigure.setShouldSendLocation(mShouldSendLocation);
        if (mWidth.intValue() != -1) {
            objConfigure.setWidth(mWidth);
        }
        if (mHeight.intValue() != -1) {
            objConfigure.setHeight(mHeight);
        }
        if (mTransparentBackground) {
        	// Colour value 0 is used only when the transparent flag was "true"; otherwise the
        	// widget's background is left alone.
        	objConfigure.setBackgroundColor(0);
        }
	}

    /**
     * The flag comes from the code default first, then from the server value. A Boolean under
     * "isCodeValueInterstitial" gives the default.
     */
    private void setInterstitial(Map<String, ?> paramsFromServer) {
        Object defaultInterstitial = paramsFromServer.get("isCodeValueInterstitial");
        if (defaultInterstitial != null) {
            mIsInterstitial = (Boolean) defaultInterstitial;
        }

        Object serverInterstitial = paramsFromServer.get(IS_INTERSTITIAL);
        if (serverInterstitial != null) {
            // Only "YES" in any case, such as "yes", gives true; any other string, "true"
            // included, gives false.
            mIsInterstitial = "YES".equalsIgnoreCase((String) serverInterstitial);
        }
    }

    /**
     * Width and height start from the code default size and are then overridden one at a time by
     * the server. A default of 320x50 with only adWidth "300" from the server ends as 300x50.
     */
    private void setAdSize(Map<String, ?> paramsFromServer) {
        Object defaultAdSize = paramsFromServer.get("adSizeCodeValue");
        if (defaultAdSize != null) {
            RentavikAdSize adSize = RentavikAdSize.parseAdSize((String) defaultAdSize);
            // A size that RentavikAdSize cannot parse returns null and leaves both dimensions
            // unchanged.
            if (adSize != null) {
                mWidth = adSize.getWidth();
                mHeight = adSize.getHeight();
            }
        }

        int serverWidth = Utils.getIntValue((String) paramsFromServer.get(AD_WIDTH_KEY),
                -1);
        int serverHeight = Utils.getIntValue((String) paramsFromServer.get(AD_HEIGHT_KEY),
                -1);
        if (serverWidth != -1) {
            mWidth = serverWidth;
        }
        if (serverHeight != -1) {
            mHeight = serverHeight;
        }
    }

    /**
     * Case-insensitive: "Male" gives "m" and "FEMALE" gives "f"; anything else gives null.
     */
    private String getGenderType(String genderType) {
        if (genderType == null) {
            return null;
        }
        if (genderType.equalsIgnoreCase("male")) {
            return "m";
        } else if (genderType.equalsIgnoreCase("female")) {
            return "f";
        }
        return null;
    }

	/**
	 * Returns the caller's string as it was written, so "Allowed" passes through as "Allowed", not
	 * lower-cased; any other word gives null.
	 */
	private String getAdultContentPolicy(String adultContent) {
		if (adultContent == null)
			return null;
		if (adultContent.equalsIgnoreCase("allowed")
				|| adultContent.equalsIgnoreCase("notAllowed")
				|| adultContent.equalsIgnoreCase("only")) {
			return adultContent;
		}
		return null;
	}

	/**
	 * Maps a yearly income to a bracket label. Each bound is exclusive, so 15000 falls in
	 * "015_020" and 45000 in "040_050".
	 */
	private String getIncomeParamFromValue(String householdIncome) {
		if (householdIncome == null)
			return null;
		
		// Zero and negative results fall into the lowest bracket "000_015".
		int incomeValue = Utils.getIntValue(householdIncome, 0);
		
		if (incomeValue < 15000) {
			return "000_015";
		} else if (incomeValue < 20000) {
			return "015_020";
		} else if (incomeValue < 30000) {
			return "020_030";
		} else if (incomeValue < 40000) {
			return "030_040";
		} else if (incomeValue < 50000) {
			return "040_050";
		} else if (incomeValue < 75000) {
			return "050_075";
		} else if (incomeValue < 100000) {
			return "075_100";
		} else if (incomeValue < 125000) {
			return "100_125";
		} else if (incomeValue < 150000) {
			return "125_150";
		} else {
			return "150_OVER";
		}
	}

    boolean isInterstitial() {
        return mIsInterstitial;
    }

	/**
	 * Only setPrecacheInterstitial changes this flag; readParameters never touches it.
	 */
	boolean isPrecacheInterstitial() {
		return mIsPrecacheInterstitial;
	}

	void setPrecacheInterstitial(boolean isPrecacheInterstitial) {
		mIsPrecacheInterstitial = isPrecacheInterstitial;
	}
}
