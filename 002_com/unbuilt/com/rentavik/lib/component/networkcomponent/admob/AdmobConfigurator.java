/*
 * Turns server and client-targeting parameters into the settings AdmobAdaptor reads, and copies
 * the targeting onto each AdRequest. readParameters clears keywords and gender, runs the
 * client-targeting step and then reads the server values, which overwrite the targeting when
 * present. configure sets only the fields that are non-null, so it can be called once for every
 * new request. The prefetch flag does not come from parameters; AdmobAdaptor sets it before each
 * interstitial request.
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
    private String mTag = "AdmobConfigurator";
    
    /**
     * Adaptor-specific constants
     */
    private static final String IS_INTERSTITIAL = "isInterstitial";
    /**
     * Compared ignoring case, so "yes" also turns on interstitial mode.
     */
    private static final String YES = "YES";
    private static final String TESTING_DEVICE_ID = "testDeviceId";
    private static final String PUBLISHER_ID = "pubID";
    private static final String BIRTHDAY = "birthday";
    private static final String KEY_WORDS = "keyWords";
    private static final String GENDER = "gender";
    private static final String SUPRESS_AUTOREFRESH = "supressAutorefresh";

    private static final String AD_SIZE = "adSize";
    public static final String BANNER_SMART = "smart";
    public static final String BANNER_728X90 = "728x90";
    public static final String BANNER_468X60 = "468x60";
    public static final String BANNER_300X250 = "300x250";

    /**
     * Key read from the client-targeting map; the server map uses "birthday" instead, and both
     * sources use the same date pattern.
     */
    private final static String DATE_OF_BIRTH = "dateOfBirth";

    private final static String GENDER_MALE = "male";
    private final static String GENDER_FEMALE = "female";
    private final static String BIRTHDAY_FORMAT = "dd-MM-yyyy";

    /**
     * Separator of keywords defined by configurator, i.e. ad network, currently, should use ';' as separator
     */
    private final static String KEY_WORDS_SEPARATOR = ";";

    private String mAdPubId;
    /**
     * Set only by AdmobAdaptor through setPrefetchInterstitial; readParameters leaves it
     * unchanged.
     */
    private boolean mIsPrefetchInterstitial;
    private boolean mIsInterstitial;
    private String mDeviceTestId;
    private AdSize mAdSize;
    private boolean mSuppressAdmobAutorefresh;
    
    private Date mBirthday;
    /**
     * When null, configure sets no gender on the request.
     */
    private AdRequest.Gender mGender;
    private Set<String> mKeyWords;

    @Override
    public void readParameters(Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        // Keywords and gender are reset first. mBirthday is not reset, so it keeps the
        // client-targeting value, or the previous one, unless the server sends a birthday.
        mKeyWords = null;
        mGender = null;
        // Client targeting runs next. The server values read below, birthday, gender and
        // keywords, overwrite it when present.
        applyClientTargetingIfAllowed(paramsFromServer);
        mAdPubId = (String) paramsFromServer.get(PUBLISHER_ID);
        // The publisher ID is checked before trim() is called on it.
        Utils.checkNotNull(mAdPubId, "pubID can not be null");
        mAdPubId = mAdPubId.trim();
        final Object is = paramsFromServer.get(IS_INTERSTITIAL);
        // A missing value gives false; a value that is not a String fails the cast with a
        // ClassCastException.
        mIsInterstitial = YES.equalsIgnoreCase((String)is);
        mAdSize = getAdSize((String)paramsFromServer.get(AD_SIZE));
        // Boolean.valueOf is true only for "true" in any case, so "YES" turns interstitial mode on
        // but leaves autorefresh running.
        mSuppressAdmobAutorefresh = Boolean.valueOf((String)paramsFromServer
                .get(SUPRESS_AUTOREFRESH));
        mDeviceTestId = (String) paramsFromServer.get(TESTING_DEVICE_ID);

        // A test device id puts every later request into test mode in configure.
        if (null != mDeviceTestId) {
            LOG.logInfo(mTag, "AdMob testing mode enabled. Device test id: {0}", mDeviceTestId);
        }
        
        setBirthday(paramsFromServer);
        setGender(paramsFromServer);
        setKeyWords(paramsFromServer);
    }
    

    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyClientTargetingParamsToNetwork(
            Map<String, String> clientTargetingParams) {

        final Object bd = clientTargetingParams.get(DATE_OF_BIRTH);
        mBirthday = Utils.getDateFromString((String) bd, BIRTHDAY_FORMAT);

        final Object g = clientTargetingParams.get(GENDER);
        // Gender starts as UNKNOWN whenever client targeting is applied; only an exact-case "male"
        // or "female" changes it.
        mGender = AdRequest.Gender.UNKNOWN;
        if (null != g) {
            if (g.equals(GENDER_MALE)) {
                mGender = AdRequest.Gender.MALE;
            } else if (g.equals(GENDER_FEMALE)) {
                mGender = AdRequest.Gender.FEMALE;
            }
        }

        final Object kw = clientTargetingParams.get(KEY_WORDS);
        if (null != kw) {
            // Client keywords are split on single spaces, unlike the ';' used for server keywords;
            // "car travel" gives {car, travel}.
            final String[] s = ((String) kw).split(" ");
            // The initial capacity is the word count divided by the default load factor; 3 words
            // give (int)(3 / 0.75f) = 4.
            mKeyWords = new HashSet<String>((int) (s.length / 0.75f));
            mKeyWords.addAll(Arrays.asList(s));
        }
    }

    @Override
    public void configure(AdRequest objConfigure) {
        if (null != mBirthday) {
            objConfigure.setBirthday(mBirthday);
        }

        if (null != mGender) {
            objConfigure.setGender(mGender);
        }

        if (null != mKeyWords) {
            objConfigure.setKeywords(mKeyWords);
        }

        // Adds the device id as a test device and turns on testing for this request.
        if (null != mDeviceTestId) {
            objConfigure.addTestDevice(mDeviceTestId);
            objConfigure.setTesting(true);
        }
    }

    private void setBirthday(Map<String, ?> paramsFromServer) {

        final Object bd = paramsFromServer.get(BIRTHDAY);
        if (null != bd) {
            mBirthday = Utils.getDateFromString((String) bd, BIRTHDAY_FORMAT);
            LOG.logDebug(mTag, "AdMob birthday param: ", mBirthday);
        }
    }

    private void setGender(Map<String, ?> paramsFromServer) {
        final Object g = paramsFromServer.get(GENDER);
        if (null != g) {
            final String gender = (String) g;
            // Any value other than "male", case ignored, maps to FEMALE; "unknown" also gives
            // FEMALE.
            mGender = gender.equalsIgnoreCase(GENDER_MALE) ? AdRequest.Gender.MALE
                    : AdRequest.Gender.FEMALE;
            LOG.logDebug(mTag, "AdMob gender param: ", mGender);
        }
    }

    private void setKeyWords(Map<String, ?> paramsFromServer) {
        final String keyWrds = (String) paramsFromServer.get(KEY_WORDS);
        // An empty string is skipped, so the keywords from client targeting stay. "a;b;c" gives
        // three entries, and String.split drops trailing empty pieces, so "a;b;" gives {a, b}.
        if (null != keyWrds && keyWrds.length() > 0) {
            String[] s = keyWrds.split(KEY_WORDS_SEPARATOR);
            mKeyWords = new HashSet<String>((int) (s.length / 0.75f));
            mKeyWords.addAll(Arrays.asList(s));
            LOG.logDebug(mTag, "AdMob keywords param: ", mKeyWords);
        }
    }
    /**
     * Matches case-insensitively; null or any unlisted value, such as "320x50", gives the standard
     * BANNER.
     */
    static AdSize getAdSize(String parameterValue) {
        if (BANNER_300X250.equalsIgnoreCase(parameterValue)) {
            return AdSize.IAB_MRECT;
        }else if (BANNER_468X60.equalsIgnoreCase(parameterValue)) {
            return AdSize.IAB_BANNER;
        }else if (BANNER_728X90.equalsIgnoreCase(parameterValue)) {
            return AdSize.IAB_LEADERBOARD;
        }else if (BANNER_SMART.equalsIgnoreCase(parameterValue)) {
            return AdSize.SMART_BANNER;
        }
        
        return AdSize.BANNER;
    };

    String getAdPubId() {
        return mAdPubId;
    }

    void setPrefetchInterstitial(boolean isPrefetchInterstitial) {
        this.mIsPrefetchInterstitial = isPrefetchInterstitial;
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
