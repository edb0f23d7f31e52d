/*
 * Turns server and client targeting parameters into AdMob request settings and exposes the choices
 * the adaptor needs: ad unit id, banner size, interstitial mode, prefetch flag and autorefresh
 * suppression. readParameters is the entry point. Server values it reads override the matching
 * code defaults or client targeting values, and configure then copies every non-null targeting
 * field onto an AdRequest. Extras from the server are merged over extras supplied in code under
 * the "admob" key.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.admob.AdMobAdapterExtras;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AdmobConfigurator extends AbstractNetworkConfigurator<AdRequest> {
	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final String TAG = AdmobConfigurator.class.getSimpleName();

	/**
	 * These are the accepted adSize strings, which getAdSize compares ignoring case.
	 */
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
	private Map<String, Object> mExtras;
	private boolean mSuppressAdmobAutorefresh;
	/**
	 * Holds code-supplied AdMob parameters from the "admob" entry. It is replaced only when that
	 * entry is present, so an earlier map stays if a later read lacks it.
	 */
	private Map<String, ?> mCustomNetworkParams;
	private String mDeviceTestId;

	@SuppressWarnings("unchecked")
	public void readParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		// Gender, keywords and extras are reset first, so nothing survives from an earlier read
		// unless set again. Birthday is not reset.
		mKeyWords = null;
		mGender = null;
		mExtras = null;
		// Runs before the server values so that server birthday, gender and keywords read below
		// can override client targeting.
		applyClientTargetingIfAllowed(paramsFromServer);
		mAdPubId = (String) paramsFromServer.get("pubID");
		Utils.checkNotNull(mAdPubId, "pubID can not be null");
		// Trimmed so that surrounding whitespace in the server value does not reach the ad unit
		// id.
		mAdPubId = mAdPubId.trim();

		setInterstitial(paramsFromServer);
		setAdSize(paramsFromServer);
		// Boolean.valueOf gives true only for "true" ignoring case, so a missing key or any other
		// text leaves suppression off.
		mSuppressAdmobAutorefresh = Boolean.valueOf((String) paramsFromServer
				.get("supressAutorefresh"));
		mDeviceTestId = (String) paramsFromServer.get("testDeviceId");

		// When a test id is present, configure registers it as a test device and turns testing on.
		if (mDeviceTestId != null) {
			LOG.logInfo(TAG, "AdMob testing mode enabled. Device test id: {0}",
					mDeviceTestId);
		}

		Object customParams = paramsFromServer.get("admob");
		if (customParams != null) {
			mCustomNetworkParams = (Map<String, ?>) customParams;
		}

		setBirthday(paramsFromServer);
		setGender(paramsFromServer);
		setKeyWords(paramsFromServer);
		setExtrasParams(paramsFromServer);
	}

	@Override
	protected void applyClientTargetingParamsToNetwork(
			Map<String, String> userTargetingParams) {
		Object val = userTargetingParams.get("dateOfBirth");
		mBirthday = Utils.getDateFromString((String) val, "dd-MM-yyyy");

		val = userTargetingParams.get("gender");
		// Gender starts as UNKNOWN and becomes MALE or FEMALE only for the exact lowercase "male"
		// or "female"; a missing key also gives UNKNOWN.
		mGender = AdRequest.Gender.UNKNOWN;
		if (val != null) {
			if (val.equals("male")) {
				mGender = AdRequest.Gender.MALE;
			} else if (val.equals("female")) {
				mGender = AdRequest.Gender.FEMALE;
			}
		}

		val = userTargetingParams.get("keyWords");
		if (val != null) {
			// Client keywords are space-separated, so "cars travel" gives {cars, travel}. A
			// capacity of words.length / 0.75 lets the set hold all words at the default load
			// factor without rehashing; three words give capacity 4.
			String[] words = ((String) val).split(" ");
			mKeyWords = new HashSet<String>((int) (words.length / 0.75F));
			mKeyWords.addAll(Arrays.asList(words));
		}
	}

	@Override
	public void configure(AdRequest objConfigure) {
		// Each field is applied only when set, so unread or cleared values leave the request's own
		// defaults.
		if (mBirthday != null) {
			objConfigure.setBirthday(mBirthday);
		}

		if (mGender != null) {
			objConfigure.setGender(mGender);
		}

		if (mKeyWords != null) {
			objConfigure.setKeywords(mKeyWords);
		}

		if (mDeviceTestId != null) {
			objConfigure.addTestDevice(mDeviceTestId);
			objConfigure.setTesting(true);
		}

		if (mExtras != null) {
			AdMobAdapterExtras admobExtras = new AdMobAdapterExtras();
			admobExtras.setExtras(mExtras);
			objConfigure.setNetworkExtras(admobExtras);
		}
	}

	private void setInterstitial(Map<String, ?> paramsFromServer) {
		// The code default must be a Boolean and the server value a String. The server value wins
		// when present and is true only for "YES" ignoring case; with neither key, the flag keeps
		// its earlier value.
		Object defaultInterstitial = paramsFromServer.get("isCodeValueInterstitial");
		if (defaultInterstitial != null) {
			mIsInterstitial = (Boolean) defaultInterstitial;
		}
		Object serverInterstitial = paramsFromServer.get("isInterstitial");
		if (serverInterstitial != null) {
			mIsInterstitial = "YES".equalsIgnoreCase((String)serverInterstitial);
		}
	}

	private void setAdSize(Map<String, ?> paramsFromServer) {
		Object defaultAdSize = paramsFromServer.get("adSizeCodeValue");
		// A missing or unrecognised size falls back to AdSize.BANNER in getAdSize, and a server
		// size replaces the code default.
		mAdSize = getAdSize((String) defaultAdSize);
		Object serverAdSIze = paramsFromServer.get("adSize");
		if (serverAdSIze != null) {
			mAdSize = getAdSize((String) serverAdSIze);
		}
	}

	private void setBirthday(Map<String, ?> paramsFromServer) {
		String val = (String) paramsFromServer.get("birthday");
		if (val != null) {
			mBirthday = Utils.getDateFromString(val, "dd-MM-yyyy");
			LOG.logDebug(TAG, "AdMob birthday param: {0}", mBirthday);
		}
	}

	private void setGender(Map<String, ?> paramsFromServer) {
		// A server gender replaces any client gender only when the key is present.
		String gender = (String) paramsFromServer.get("gender");
		if (gender != null) {
			mGender = gender.equalsIgnoreCase("male") ? AdRequest.Gender.MALE : AdRequest.Gender.FEMALE;
			LOG.logDebug(TAG, "AdMob gender param: {0}", mGender);
		}
	}

	private void setKeyWords(Map<String, ?> paramsFromServer) {
		String keyWrds = (String) paramsFromServer.get("keyWords");
		// Server keywords are semicolon-separated, so "sports;news" gives {sports, news}. An empty
		// or missing value leaves the keywords as they were.
		if (keyWrds != null && keyWrds.length() > 0) {
			String[] words = keyWrds.split(";");
			mKeyWords = new HashSet<String>((int) (words.length / 0.75F));
			mKeyWords.addAll(Arrays.asList(words));
			LOG.logDebug(TAG, "AdMob keywords param: {0}", mKeyWords);
		}
	}

	@SuppressWarnings("unchecked")
	private void setExtrasParams(Map<String, ?> paramsFromServer) {
		final String extrasKey = "extras";
		// If both server and code extras exist, the server map is merged into the code map and
		// that map is used. If only one exists, it is used alone. With neither, mExtras stays null
		// from the reset in readParameters.
		boolean availableDataFromCode = (mCustomNetworkParams != null && mCustomNetworkParams.containsKey(extrasKey));
		Object extrasData = paramsFromServer.get(extrasKey);

		if (extrasData != null) {
			LOG.logDebug(TAG, "AdMob server extras params: {0}", extrasData);
			Map<String, Object> serverExtrasData = (Map<String, Object>) extrasData;

			if (availableDataFromCode) {
				Map<String, Object> codeExtrasData = (Map<String, Object>) mCustomNetworkParams.get(extrasKey);
				mergeExtrasMaps(codeExtrasData, serverExtrasData);
				mExtras = codeExtrasData;
			} else {
				mExtras = serverExtrasData;
			}
		} else if (availableDataFromCode) {
			mExtras = (Map<String, Object>) mCustomNetworkParams.get(extrasKey);
		}
	}

	private void mergeExtrasMaps(Map<String, Object> lowPriority,
			Map<String, Object> highPriority) {
		// Mutates lowPriority in place. With low {color=red, size=s} and high {color=blue,
		// mode=x}, color becomes blue, mode is added and size is kept.
		if (highPriority == null || lowPriority == null || 0 == highPriority.size()) {
			return;
		}

		String highPriorityKey;
		String lowPriorityKey;
		Object highPriorityValue;

		for (Map.Entry<String, Object> highPriorityEntry : highPriority.entrySet()) {
			highPriorityKey = highPriorityEntry.getKey();
			highPriorityValue = highPriorityEntry.getValue();

			for (Map.Entry<String, Object> lowPriorityEntry : lowPriority.entrySet()) {
				lowPriorityKey = lowPriorityEntry.getKey();
				// Keys match ignoring case and only the first match is overwritten; afterwards the
				// exact key is added if it is absent.
				if (highPriorityKey.equalsIgnoreCase(lowPriorityKey)) {
					lowPriorityEntry.setValue(highPriorityValue);
					break;
				}
			}

			if (!lowPriority.containsKey(highPriorityKey)) {
				lowPriority.put(highPriorityKey, highPriorityValue);
			}
		}
	}

	/**
	 * "728X90" gives IAB_LEADERBOARD, while null or "320x50" gives BANNER.
	 */
	static AdSize getAdSize(String adSize) {
		if (BANNER_300X250.equalsIgnoreCase(adSize)) {
			return AdSize.IAB_MRECT;
		}

		if (BANNER_468X60.equalsIgnoreCase(adSize)) {
			return AdSize.IAB_BANNER;
		}

		if (BANNER_728X90.equalsIgnoreCase(adSize)) {
			return AdSize.IAB_LEADERBOARD;
		}

		if (BANNER_SMART.equalsIgnoreCase(adSize)) {
			return AdSize.SMART_BANNER;
		}

		return AdSize.BANNER;
	}

	String getAdPubId() {
		return mAdPubId;
	}

	/**
	 * The adaptor sets this before each load; readParameters does not touch it.
	 */
	void setPrefetchInterstitial(boolean mIsPrefetchInterstitial) {
		this.mIsPrefetchInterstitial = mIsPrefetchInterstitial;
	}

	boolean isPrefetchInterstitial(){
		return this.mIsPrefetchInterstitial;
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
