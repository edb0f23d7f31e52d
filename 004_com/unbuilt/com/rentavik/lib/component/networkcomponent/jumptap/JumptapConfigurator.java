/*
 * Reads Jumptap ad settings from a server parameter map into fields, then copies them onto a
 * JtAdWidgetSettings, so initConfigurator has to run before configure. Client targeting values are
 * applied first. Server values for postal code, country, age, gender, income and adult content
 * replace them only when present, while the other keys are overwritten on every call. configure
 * pushes only non-null optional values, so unset ones keep the widget's own defaults. The precache
 * flag is never read from the map and is set by the caller.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import android.graphics.Color;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.Utils;
import com.jumptap.adtag.JtAdWidgetSettings;

import java.util.Date;
import java.util.Map;

/**
 * AbstractNetworkConfigurator implementation for Jumptap
 */
class JumptapConfigurator 
  extends AbstractNetworkConfigurator<JtAdWidgetSettings> {

  private static final String REFRESH_PERIOD_IN_SEC = "refreshPeriodInSec";
  public static final String DISMISS_LABEL = "dismissLabel";
  private static final String PUBLISHER_ID = "publisherId";
  private static final String SITE_ID = "siteId";
  public static final String AD_SPOT = "adSpot";
  public static final String APPLICATION_ID = "applicationId";
  public static final String APPLICATION_VERSION = "applicationVersion";
  public static final String IS_INTERSTITIAL = "isInterstitial";
	private static final String SHOULD_SEND_LOCATION = "shouldSendLocation";

	private static final String AD_TRANSPARENT_BGR_KEY = "transparentBgr";

  /** Applicant publisher ID. */
  private String mPublisherId;
  /** Applicant site ID. */
  private String mSiteId;
  /** Applicant spot ID. */
  private String mSpotId;

  private String mLanguage;
  private String mPostalCode;
  private String mCountry;
  private String mAge;
  private String mGender;
  private String mHhi;
  /**
   * Reset on every initConfigurator call, to 0 when the server omits the key or it does not parse.
   */
  private int mRefreshPeriodInSec = 0;
  private String mDismissLabel;
  private String mApplicationId;
  private String mApplicationVersion;
  /** indicator of interstitial or banner */
  private boolean mIsInterstitial;
  /**
   * Holds one of "allowed", "notAllowed" or "only" in the caller's casing, or null.
   */
  private String mAdultContent;
  private boolean mShouldSendLocation = true;
  private boolean mTransparentBackground;
  /**
   * Flag indicates that ads will be loaded but not shown. Used only for
   * interstitial.
   */
  private boolean mIsPrecacheInterstitial;


  /** {@inheritDoc} */
  @Override
  public void initConfigurator(final Map<String, ?> paramsFromServer) 
                                  throws IllegalArgumentException {

    // Unchecked cast: every targeting value is assumed to be a String.
    final Map<String, String> clientTargetingParams = 
        (Map<String, String>) paramsFromServer.get(
            "clientTargetingParams");
    // A missing or empty targeting map is skipped, leaving the earlier targeting fields untouched.
    if (null != clientTargetingParams && clientTargetingParams.size() > 0) {
      applyClientTargetingParamsToNetwork(clientTargetingParams);
    }

    mPublisherId = (String) paramsFromServer.get(PUBLISHER_ID);
    // The message names the key, so a missing publisher ID points at the server-side setting.
    Utils.checkNotNull(mPublisherId, 
        "'" + PUBLISHER_ID + "' is unset. Set it on server.");
    Object val = paramsFromServer.get(IS_INTERSTITIAL);
    // Only "yes" in any casing enables interstitial mode, so "true" yields a banner.
    mIsInterstitial = val != null && ((String) val).equalsIgnoreCase("YES");
    mSiteId = (String) paramsFromServer.get(SITE_ID);
    mSpotId = (String) paramsFromServer.get(AD_SPOT);
    mLanguage = (String) paramsFromServer.get("language");
    val = paramsFromServer.get("postalCode");
    // When the server omits the key, the value from client targeting or an earlier call is kept.
    mPostalCode = (String) (val != null ? val : mPostalCode);
    val = paramsFromServer.get("country");
    mCountry = (String) (val != null ? val : mCountry);
    val = paramsFromServer.get("age");
    mAge = (String) (val != null ? val : mAge);
    // Gender is normalized before the null test, so an unrecognized server value such as "other"
    // keeps the previous gender.
    val = getGenderType((String) paramsFromServer.get("gender"));
    mGender = (String) (val != null ? val : mGender);
    val = paramsFromServer.get("hhi");
    mHhi = (String) (val != null ? val : mHhi);
    mDismissLabel = (String) paramsFromServer.get(DISMISS_LABEL);
    mRefreshPeriodInSec = Utils.getIntValue((String)
        paramsFromServer.get(REFRESH_PERIOD_IN_SEC), 0);
    mApplicationId = (String) paramsFromServer.get(APPLICATION_ID);
    mApplicationVersion = (String) 
        paramsFromServer.get(APPLICATION_VERSION);
    val = getAdultContentPolicy((String)paramsFromServer.get("adultContent"));
    mAdultContent = (String) (val != null ? val : mAdultContent);
    val = paramsFromServer.get(SHOULD_SEND_LOCATION);
    // Boolean.parseBoolean returns false for null, so a missing key replaces the field's initial
    // true with false.
    mShouldSendLocation = Boolean.parseBoolean((String) val);
    val = paramsFromServer.get(AD_TRANSPARENT_BGR_KEY);
    mTransparentBackground = Boolean.parseBoolean((String) val);
  }

  /**
   * Overwrites each targeting field unconditionally, with null when a key is absent. The server
   * values applied afterwards win only where they are non-null.
   */
  private void applyClientTargetingParamsToNetwork(
      final Map<String, String> clientTargetingParams) {
      String val = clientTargetingParams.get("adultContent");
      mAdultContent = getAdultContentPolicy(val);

      val = clientTargetingParams.get("dateOfBitrh");
      // Expects day/month/year, for example "05/03/1990".
      final Date date = Utils.getDateFromString(val, "dd/MM/yyyy");
      // String.valueOf never returns null, so after this call mAge is always set.
      mAge = String.valueOf(getAge(date));

      val = clientTargetingParams.get("country");
      mCountry = val;

      val = clientTargetingParams.get("gender");
      mGender = getGenderType(val);

      val = clientTargetingParams.get("income");
      mHhi = getIncomeParamFromValue(val);

      val = clientTargetingParams.get("postalCode");
      mPostalCode = val;
  }
  
  @Override
  public void configure(final JtAdWidgetSettings aConfigure) {

    // The publisher ID is set unconditionally because initConfigurator requires it. Every other
    // optional value is set only when non-null.
    aConfigure.setPublisherId(mPublisherId);
    if (null != mSpotId) {
      aConfigure.setSpotId(mSpotId);
    }
    if (null != mSiteId) {
      aConfigure.setSiteId(mSiteId);
    }
    if (null != mLanguage) {
      aConfigure.setLanguage(mLanguage);
    }
    if (null != mPostalCode) {
      aConfigure.setPostalCode(mPostalCode);
    }
    if (null != mCountry) {
      aConfigure.setCountry(mCountry);
    }
    if (null != mAge) {
      aConfigure.setAge(mAge);
    }
    if (null != mGender) {
      aConfigure.setGender(mGender);
    }
    if (null != mHhi) {
      aConfigure.setHHI(mHhi);
    }
    if (null != mDismissLabel) {
      aConfigure.setDismissButtonLabel(mDismissLabel);
    }
    if (null != mApplicationId) {
      aConfigure.setApplicationId(mApplicationId);
    }
    if (null != mApplicationVersion) {
      aConfigure.setApplicationVersion(mApplicationVersion);
    }
    if (null != mAdultContent) {
      aConfigure.setAdultContentType(mAdultContent);
    }
    // Always applied, so a missing server value sends a refresh period of 0.
    aConfigure.setRefreshPeriod(mRefreshPeriodInSec);
    aConfigure.setShouldSendLocation(mShouldSendLocation);
    // False leaves the widget's existing background colour unchanged, and does not restore an
    // opaque one.
    if (mTransparentBackground) {
			aConfigure.setBackgroundColor(Color.TRANSPARENT);	
		}
  }

	/**
	 * Maps "Male" to "m" and "FEMALE" to "f". Any other text, or null, gives null, which callers
	 * read as "keep the previous value".
	 */
	private String getGenderType(final String genderType) {
    if (null == genderType) {
      return null;
    }
    if (genderType.equalsIgnoreCase("male")) {
      return "m";
    } else if (genderType.equalsIgnoreCase("female")) {
      return "f";
    }
    return null;
  }
  private String getAdultContentPolicy(final String adultContent) {
    if (null == adultContent) {
      return null;
    }
    // Comparison ignores case, but the input is returned as given, so "NotAllowed" passes through
    // unchanged.
    if (adultContent.equalsIgnoreCase("allowed")
        || adultContent.equalsIgnoreCase("notAllowed")
        || adultContent.equalsIgnoreCase("only")) {
      return adultContent;
    }
    return null;
  }

  private String getIncomeParamFromValue(final String householdIncome) {
    if (null == householdIncome) {
      return null;
    }

    // 0 is the fallback value, so a value that falls back to 0 lands in the lowest bracket.
    final int incomeValue = Utils.getIntValue(householdIncome, 0);
    // Each bracket's upper bound is exclusive: 15000 gives "015_020" and 150000 gives "150_OVER".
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
    }
    return "150_OVER";
  }

  /**
   * @return the mIsInterstitial
   */
  boolean isInterstitial() {
    // Set only from the server's isInterstitial key during initConfigurator.
    return mIsInterstitial;
  }

  /**
   * Check whether current layout is requested for pre cache or directly
   * for showing.
   * @return the mIsPrecacheInterstitial
   */
  boolean isPrecacheInterstitial() {
    // Defaults to false until setPrecacheInterstitial is called, since initConfigurator never
    // touches it.
    return mIsPrecacheInterstitial;
  }

  /**
   * Ad was requested from precache client method.
   * @param aIsPrecacheInterstitial the mIsPrecacheInterstitial to set
   */
  void setPrecacheInterstitial(final boolean aIsPrecacheInterstitial) {
    this.mIsPrecacheInterstitial = aIsPrecacheInterstitial;
  }
}
