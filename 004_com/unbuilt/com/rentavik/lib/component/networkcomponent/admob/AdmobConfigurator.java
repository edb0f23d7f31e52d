/*
 * Turns the ad-server parameter map, plus optional client targeting nested in it, into settings
 * for an AdMob AdRequest. initConfigurator must run first: it clears old keywords and gender,
 * applies client targeting, reads the publisher id, interstitial flag, ad size, autorefresh flag
 * and test device id, then lets the server birthday, gender and keywords replace the client
 * values. configure then copies whatever targeting ended up set onto a given AdRequest.
 * Package-private getters expose the parsed ad-unit settings to other classes in this package.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.Gender;
import com.google.ads.AdSize;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AdmobConfigurator extends AbstractNetworkConfigurator<AdRequest>
{
	private static final LoggerExt	LOG	= LoggerExt.getInstance();
	private String mTag = "AdmobConfigurator";

	private String mAdPubId;

	//parameters of request:
	private String mBirthday;
	private Gender mGender;
	private Set<String> mKeyWords;
	private String mDeviceTestId;
	
	//flags:
	private boolean mIsInterstitial;
	private boolean mIsPrefetchInterstitial;
	
	private AdSize mAdSize;
	private boolean mSuppressAdmobAutorefresh;

	//constants of supported sizes:
	public static final String BANNER_728X90 = "728x90";
	public static final String BANNER_468X60 = "468x60";
	public static final String BANNER_300X250 = "300x250";
	
	
	@Override
	public void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException
	{
		// Keywords and gender of an earlier request are reset first. Client targeting is applied
		// next; server birthday, gender and keywords read below override it when present.
		mKeyWords = null;
		mGender = null;
		// A missing or empty map skips client targeting, leaving gender and keywords null so
		// configure leaves them off unless the server supplies them.
		final Map<String, String> clientTargetingParams = (Map<String, String>) paramsFromServer.get("clientTargetingParams");
		if(clientTargetingParams != null && clientTargetingParams.size() > 0){
			applyClientTargetingParamsToNetwork(clientTargetingParams);
		}
		
		// pubID is the one required value; it is passed to Utils.checkNotNull and then trimmed of
		// surrounding whitespace.
		mAdPubId = (String)paramsFromServer.get("pubID");		
		Utils.checkNotNull(mAdPubId, "pubID can not be null");
		mAdPubId = mAdPubId.trim();

		Object interstitial = paramsFromServer.get("isInterstitial");
		// Only a String equal to YES, ignoring case, turns interstitial on; an absent key or any
		// other text means false.
		mIsInterstitial = (interstitial!=null) && ((String)interstitial).equalsIgnoreCase("YES");
		
		// Unknown or absent size strings fall back to AdSize.BANNER in getAdSize.
		mAdSize = getAdSize((String)paramsFromServer.get("adSize")); 
		
		// Boolean.valueOf yields true only for "true" ignoring case, and false for null, so the
		// flag is off unless the key, as spelled here, says true.
		mSuppressAdmobAutorefresh = Boolean.valueOf((String) paramsFromServer.get("supressAutorefresh"));
		
		mDeviceTestId = (String) paramsFromServer.get("testDeviceId");
		if(mDeviceTestId != null){
			LOG.logInfo(mTag, "AdMob testing mode enabled. Device test id: {0}", mDeviceTestId);
		}
		
		//params of request:
		setBirthday(paramsFromServer);
		setGender(paramsFromServer);
		setKeyWords(paramsFromServer);

	}

	/**
	 * Parse targeting params that came from Client code to Admob format and store
	 * them in inner fields.
	 * Example of clientTargetingParams:
	 * SYS_KEY_USER_DATE_OF_BIRTH	"dateOfBitrh"
	 * SYS_KEY_USER_GENDER			"gender"
	 * SYS_KEY_KEYWORDS				"keyWords"
	 */@SuppressWarnings("unchecked")
	private void applyClientTargetingParamsToNetwork(final Map<String, String> clientTargetingParams)
	{
		//1. user date of birth:
		Object val = clientTargetingParams.get("dateOfBitrh");
		// mBirthday takes the result of reformatting from dd/MM/yyyy to yyyyMMdd even when the key
		// is absent; a server birthday in setBirthday later replaces it.
		mBirthday = Utils.reformatDateString((String) val, "dd/MM/yyyy", "yyyyMMdd");
		
		//2. gender:
		val = clientTargetingParams.get("gender");
		// Gender becomes UNKNOWN whenever client targeting is applied, so configure always sets it
		// then; any value other than exactly "male" (case-sensitive here, unlike setGender) maps
		// to FEMALE.
		mGender = Gender.UNKNOWN;
		if(val != null){
			if(val.equals("male")){
				mGender = Gender.MALE;
			}else{
				mGender = Gender.FEMALE;
			}
		}
		
		//3. keywords:
		val = clientTargetingParams.get("keyWords");
		if(val != null){
			// Client keywords are split on commas, server keywords on semicolons; pieces are not
			// trimmed, so "a, b" gives "a" and " b". Capacity length/0.75 avoids rehashing at the
			// default load factor, e.g. 3 words give 4.
			String[] words = ((String)val).split(",");
			mKeyWords = new HashSet<String>((int) (words.length/0.75F));
			mKeyWords.addAll(Arrays.asList(words));			
		}
	}
	
	
	@Override
	public void configure(AdRequest objConfigure)
	{
		// Only fields that were set are copied, so absent targeting leaves the request's own
		// defaults untouched.
		if(mBirthday != null)objConfigure.setBirthday(mBirthday);
		if(mGender != null)objConfigure.setGender(mGender);
		if(mKeyWords != null) objConfigure.setKeywords(mKeyWords);

		// A test device id both registers that device and switches the request into testing mode.
		if(mDeviceTestId != null){
			objConfigure.addTestDevice(mDeviceTestId);
			objConfigure.setTesting(true);
		}

	}
	
	/* Private section of setters */
	
	private void setBirthday(Map<String, ?> paramsFromServer) {
		String val = (String)paramsFromServer.get("birthday");
		if(val != null){
			
			// Stored as received, with none of the reformatting the client birthday goes through.
			mBirthday = val;
			LOG.logDebug(mTag, "AdMob birthday param: ", mBirthday);
		}
	}
	
	private void setGender(Map<String, ?> paramsFromServer) {
		String gender = (String)paramsFromServer.get("gender");
		if (gender != null){
			// Compared ignoring case; any other value, including empty text, maps to FEMALE.
			mGender = gender.equalsIgnoreCase("male") ? Gender.MALE : Gender.FEMALE;
			LOG.logDebug(mTag, "AdMob gender param: ", mGender);
		}
	}

	private void setKeyWords(Map<String, ?> paramsFromServer) {
		String keyWrds = (String)paramsFromServer.get("keyWords");
		// An empty string is skipped, keeping client keywords; "a;b" yields the set {a, b}.
		if(keyWrds != null && keyWrds.length() > 0){
			String[] words = keyWrds.split(";");
			mKeyWords = new HashSet<String>((int) (words.length/0.75F));
			mKeyWords.addAll(Arrays.asList(words));
			LOG.logDebug(mTag, "AdMob keywords param: ", mKeyWords);
		}
	}
	
	/**
	 * Case-insensitive map from size text to AdMob size; calling equalsIgnoreCase on the constants
	 * lets null fall through to BANNER.
	 */
	static AdSize getAdSize(final String adSize){
		return 	BANNER_300X250.equalsIgnoreCase(adSize) ? AdSize.IAB_MRECT :
							(BANNER_468X60.equalsIgnoreCase(adSize) ? AdSize.IAB_BANNER :
								(BANNER_728X90.equalsIgnoreCase(adSize) ? AdSize.IAB_LEADERBOARD :
									AdSize.BANNER));
	}
	
	/* Getters section: */
	
	String getAdPubId() {
		return mAdPubId;
	}

	/**
	 * initConfigurator never touches this flag; this setter is the only place that changes it.
	 */
	void setPrefetchInterstitial(final boolean isPrefetchInterstitial) {
		mIsPrefetchInterstitial = isPrefetchInterstitial;
	}
	
	boolean isPrefetchInterstitial(){
		return mIsPrefetchInterstitial;
	}
	
	boolean isInterstitial() {
		return mIsInterstitial;
	}
	
	AdSize getAdSize(){
		return mAdSize;
	}
	
	boolean isSuppressAdmobAutorefresh() {
		return mSuppressAdmobAutorefresh;
	}
	

}
