/*
 * Reads a map of server parameters into AdMob settings and copies the targeting part onto each
 * AdRequest passed to configure. initConfigurator fills every field that configure and the getters
 * read, so it must run before them. Server values applied after client targeting overwrite the
 * client values. The prefetch flag is the only field this class does not take from the map.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AdmobConfigurator extends AbstractNetworkConfigurator<AdRequest> {
	private static final LoggerExt LOG = LoggerExt.getInstance();
	private String mTag = AdmobConfigurator.class.getSimpleName();

	//sizes
	public static final String BANNER_SMART = "smart";
	public static final String BANNER_728X90 = "728x90";
	public static final String BANNER_468X60 = "468x60";
	public static final String BANNER_300X250 = "300x250";
    
    private Date mBirthday;
    private AdRequest.Gender mGender;
    private Set<String> mKeyWords;
    private String mAdPubId;
    private boolean mIsPrefetchInterstitial;
    private boolean mIsInterstitial;
    private AdSize mAdSize;
    private boolean mSuppressAdmobAutorefresh;
    private String mDeviceTestId;
    
    //---------------------------------------------------------------------------------------------
    // Protected methods
    //---------------------------------------------------------------------------------------------
    @Override
    public void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
    	// Keywords and gender from a previous init are cleared first. Client targeting is applied
    	// next, so any birthday, gender or keywords sent by the server afterwards take precedence
    	// over the client values.
    	mKeyWords = null;
    	mGender = null;
    	applyClientTargetingIfAllowed(paramsFromServer);
		
    	// pubID is the one key checked for null, and the check comes before trim so trim never
    	// runs on null.
    	mAdPubId = (String)paramsFromServer.get("pubID");
    	Utils.checkNotNull(mAdPubId, "pubID can not be null");
    	mAdPubId = mAdPubId.trim();
    	Object interstitial = paramsFromServer.get("isInterstitial");
    	// The constant is the receiver, so a missing key gives false; only "YES" in any letter
    	// case gives true.
    	mIsInterstitial = "YES".equalsIgnoreCase((String)interstitial);
    	mAdSize = getAdSize((String)paramsFromServer.get("adSize"));
    	// Boolean.valueOf gives true only for "true" in any case; a missing key gives false. The
    	// key is read with the spelling shown.
    	mSuppressAdmobAutorefresh = Boolean.valueOf((String)paramsFromServer.get("supressAutorefresh"));
    	// A non-null id makes configure register this device and switch the request into testing
    	// mode.
    	mDeviceTestId = (String)paramsFromServer.get("testDeviceId");
    	
    	if (mDeviceTestId != null) {
    		LOG.logInfo(mTag, "AdMob testing mode enabled. Device test id: {0}", mDeviceTestId);
    	}
    	
		setBirthday(paramsFromServer);
		setGender(paramsFromServer);
		setKeyWords(paramsFromServer);
    }

    @Override
    protected void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams) {
    	Object val = clientTargetingParams.get("dateOfBirth");
		// Expects day-month-year with dashes, for example "05-03-1990".
		mBirthday = Utils.getDateFromString((String)val, "dd-MM-yyyy");
		
		val = clientTargetingParams.get("gender");
		// Once client parameters are applied, gender is at least UNKNOWN. This match is
		// case-sensitive, unlike the server gender check.
		mGender = AdRequest.Gender.UNKNOWN;
		if (val != null) {
			if (val.equals("male")) {
				mGender = AdRequest.Gender.MALE;
			} else if (val.equals("female")) {
				mGender = AdRequest.Gender.FEMALE;
			} 
		}
		
		val = clientTargetingParams.get("keyWords");
		if (val != null) {
			// Client keywords are split on single spaces, so "cars travel" becomes {cars, travel};
			// server keywords use semicolons instead.
			String[] words = ((String)val).split(" ");
			// The capacity is sized so every word fits at the default 0.75 load factor without a
			// rehash: 3 words give a capacity of 4.
			mKeyWords = new HashSet<String>((int)(words.length / 0.75f));
			mKeyWords.addAll(Arrays.asList(words));
		}
    }

    @Override
    public void configure(AdRequest objConfigure) {
    	// Null fields are skipped, so the request keeps whatever it already had for those
    	// settings.
    	if(mBirthday != null) {
    		objConfigure.setBirthday(mBirthday);
    	}
    	if(mGender != null) {
    		objConfigure.setGender(mGender);
    	}
    	if(mKeyWords != null) {
    		objConfigure.setKeywords(mKeyWords);
    	}
    	if(mDeviceTestId != null) {
    		objConfigure.addTestDevice(mDeviceTestId);
    		objConfigure.setTesting(true);
    	}
	}
    
    //---------------------------------------------------------------------------------------------
    // Private methods
    //---------------------------------------------------------------------------------------------
    private void setBirthday(Map<String, ?> paramsFromServer) {
    	String val = (String)paramsFromServer.get("birthday");
    	if (val != null) {
    		mBirthday = Utils.getDateFromString(val, "dd-MM-yyyy");
    		LOG.logDebug(mTag, "AdMob birthday param: ", mBirthday);
    	}
	}
    
    private void setGender(Map<String, ?> paramsFromServer) {
    	String gender = (String)paramsFromServer.get("gender");
		if (gender != null) {
			// Every non-null value other than "male" in any case maps to FEMALE, so "unknown" also
			// yields FEMALE.
			mGender = gender.equalsIgnoreCase("male")
					? AdRequest.Gender.MALE 
					: AdRequest.Gender.FEMALE;
			LOG.logDebug(mTag, "AdMob gender param: ", mGender);
		}
	}
    
    private void setKeyWords(Map<String, ?> paramsFromServer) {
		String keyWrds = (String)paramsFromServer.get("keyWords");
		// An empty string is ignored and keeps any client keywords. "a;b;a" yields {a, b}, because
		// the set drops the duplicate.
		if (keyWrds != null && keyWrds.length() > 0) {
			String[] words = keyWrds.split(";");
			mKeyWords = new HashSet<String>((int)(words.length / 0.75f));
			mKeyWords.addAll(Arrays.asList(words));
			LOG.logDebug(mTag, "AdMob keywords param: ", mKeyWords);
		}
	}

    /**
     * Matching ignores case, so "728X90" gives IAB_LEADERBOARD; null or an unlisted size falls
     * through to BANNER.
     */
    static AdSize getAdSize(String adSize) {
    	if (AdmobConfigurator.BANNER_300X250.equalsIgnoreCase(adSize)) {
    		return AdSize.IAB_MRECT;
    	} else if (AdmobConfigurator.BANNER_468X60.equalsIgnoreCase(adSize)) {
    		return AdSize.IAB_BANNER;
    	} else if (AdmobConfigurator.BANNER_728X90.equalsIgnoreCase(adSize)) {
    		return AdSize.IAB_LEADERBOARD;
    	}  else if (AdmobConfigurator.BANNER_SMART.equalsIgnoreCase(adSize)) {
    		return AdSize.SMART_BANNER;
    	} else {
    		// default
    		return AdSize.BANNER;
    	}
    }
    
    //---------------------------------------------------------------------------------------------
    // Getters, setters
    //---------------------------------------------------------------------------------------------

	String getAdPubId() {
		return mAdPubId;
	}
	
	/**
	 * initConfigurator never touches this flag, so it keeps its last set value across re-inits.
	 */
	void setPrefetchInterstitial(boolean isPrefetchInterstitial) {
		mIsPrefetchInterstitial = isPrefetchInterstitial;
	}
    
	boolean isPrefetchInterstitial() {
		return mIsPrefetchInterstitial;
	}

	boolean isInterstitial() {
		return mIsInterstitial;
	}

	AdSize getAdSize() {
		return mAdSize;
	}
	
	boolean isSuppressAdmobAutorefresh() {
		return mSuppressAdmobAutorefresh;
	}
}
