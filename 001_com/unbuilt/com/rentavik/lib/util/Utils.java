/*
 * Static helpers for the ad library. They parse and write JSON, order server lists, read telephony
 * values (MCC, MNC, carrier, a combined carrier string), resolve and hash a device id, load asset
 * and network images, classify server responses and build an HTTP client with timeouts. Most
 * device values are cached in static fields: the first successful lookup is kept for the rest of
 * the process, while "0", empty or null values are looked up again on the next call. Methods that
 * take no Context (getMccCode, getMncCode, getCarrier, getDeviceId()) read sApplicationContext, so
 * setApplicationContext must run before their first call.
 */
package com.rentavik.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.rentavik.lib.component.FailedToShow;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TextAdType;
import com.rentavik.lib.network.beans.UserAgentInfo;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.Closeable;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Utility class
 *
 */
public final class Utils {

    /**
     * Name of the SharedPreferences file that holds the generated fallback device id.
     */
    private static final String UNIQUE_DEVICE_ID = "uniqueDeviceId";

    /**
     * Key inside that preferences file under which generateUniqueId stores the id.
     */
    private static final String DEVICE_ID_KEY = "uniqueDeviceIdKey";

    private static final String TAG = "Utils";

    /**
     * Logs memory figures under a fixed tag, and only when Constants.IS_DEBUG_MODE is set, so in
     * release builds the calls do nothing; instances come from getDebugger.
     */
    public static class DebugWrapper {

        /**
         * Divisor for byte counts; integer division truncates, so 1536 bytes is logged as 1 KB.
         */
        private static final int BYTES_IN_KB = 1024;
        
        private final String mLogTag;
        
        private DebugWrapper(String logTag) {
            mLogTag = logTag;
        }

        public static DebugWrapper getDebugger(final String logTag) {
            return new DebugWrapper(logTag);
        }
        
        /**
         * Reports the total native heap and the part of it that is allocated.
         */
        public void logNativeHeap() {
            if (Constants.IS_DEBUG_MODE) {
                String log = String.format(" - Native heap size: %d KB", Debug.getNativeHeapSize() / BYTES_IN_KB);
                LOG.logDebug(mLogTag, log);
                log = String.format(" - Native heap allocated size: %d KB", Debug.getNativeHeapAllocatedSize() / BYTES_IN_KB);
                LOG.logDebug(mLogTag, log);
            }
        }
        
        public void logAll() {
            logNativeHeap();
            logJavaHeap();
        }
        
        /**
         * maxMemory is the heap limit the runtime allows, and totalMemory is the heap it currently
         * holds.
         */
        public void logJavaHeap() {
            if (Constants.IS_DEBUG_MODE) {
                final Runtime currentRuntime = Runtime.getRuntime();
                String log = String.format(" - Dalvik max heap size: %d KB", currentRuntime.maxMemory() / BYTES_IN_KB);
                LOG.logDebug(mLogTag, log);
                log = String.format(" - Dalvik heap size: %d KB", currentRuntime.totalMemory() / BYTES_IN_KB);
                LOG.logDebug(mLogTag, log);
            }
        }
    }

    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * HTML escaping is off, so characters such as <, > and & come out of toJson literally rather
     * than as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Chunk size for writeToOutput: 4096 bytes per read.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Hex SHA-1 of the raw device id; getDeviceSHA1Id computes it once and then returns the cached
     * value.
     */
    private static String sSha1DeviceId;

    /**
     * Raw id taken from telephony, the serial, or a generated preference value, whichever first
     * passes isDeviceIdValid.
     */
    private static String sRawDeviceId;

    /**
     * Cached ANDROID_ID; a null result is fetched again on the next call.
     */
    private static String sRawAndroidId;

    /**
     * Empty means not yet encrypted or failed, so encryptedAndroidId tries again while it stays
     * empty.
     */
    private static String sEncAndroidId = "";

    /**
     * Same rule as sEncAndroidId, for the telephony device id.
     */
    private static String sEncDeviceId = "";

    /**
     * Null until initCCSString runs; after that it is never rebuilt.
     */
    private static String sCCSString;

    /**
     * "0" marks an unknown MCC, so getMccCode queries telephony on each call until a code is
     * found.
     */
    private static String sMccCode = "0";

    /**
     * "0" marks an unknown MNC, with the same retry rule as sMccCode.
     */
    private static String sMncCode = "0";

    /**
     * Stored once by setApplicationContext; the no-argument telephony and device-id helpers
     * dereference it.
     */
    private static Context sApplicationContext;

    private Utils() {
    }

    /**
     * Builds the fully qualified factory class name for a network through getClassName with the
     * "AdaptorFactory" suffix.
     */
    public static String extractFactoryClassName(final String networkName) {
        return getClassName(networkName, "AdaptorFactory");
    }

    /**
     * The network name is used unchanged as the package segment, and the class name is the
     * capitalize result followed by the appender.
     */
    private static String getClassName(String networkName, String appender) {
        String componentClass = capitalize(networkName) + appender;
        return String.format("com.rentavik.lib.component.networkcomponent.%s.%s", networkName, componentClass);
    }

    /**
     * Returns null when the text is not valid JSON, so callers must check for null.
     */
    public static <T> T fromJson(final String jsonString, final Class<T> targetClass) {
        try {
            return GSON.fromJson(jsonString, targetClass);
        } catch (JsonParseException e) {
            LOG.logError(TAG, "Error parsing server response! Response: {0} is not valid JSON string.", jsonString);
        }
        return null;
    }
    
    /**
     * Delegates to ResponseDeserializer, with the same null result on a parse failure.
     */
    public static ResponseObject fromJson(final String jsonString) {
        try {
            return ResponseDeserializer.fromJson(jsonString);
        } catch (JsonParseException e) {
            LOG.logError(TAG, "Error parsing server response! Response: {0} is not valid JSON string.", jsonString);
        }
        return null;
    }


    
    /**
     * Copies the list first so the caller's list is never reordered. The primary host is inserted
     * after shuffling so it always comes first: ["a","b"] with "p" gives ["p","a","b"] or
     * ["p","b","a"]. A primary host that is also in the list appears twice.
     */
    public static List<String> shuffle(final List<String> srcServerList,
            final String primaryHost) {
        final List<String> result = new ArrayList<String>(
                srcServerList);
        Collections.shuffle(result);
        if (null != primaryHost) {
            result.add(0, primaryHost);
        }
        return result;
    }

    /**
     * Returns a shuffled copy with no host forced to the front.
     */
    public static List<String> shuffle(final List<String> srcServerList) {
        return shuffle(srcServerList, null);
    }

    /**
     * Class.forName also initializes the class when it is found. A missing class is logged as a
     * warning and reported as false.
     */
    public static boolean isSdkAvailable(final String fullSdkClassName, final String logTag) {
        try {
            Class.forName(fullSdkClassName);
            return true;
        } catch (ClassNotFoundException e) {
            LOG.logWarning(logTag, "{0} lib is not included in classpath.", fullSdkClassName);
            return false;
        }
    }

    /**
     * Only the first call builds the string; later calls do nothing, even with a different
     * context. The format is "operator;operatorName;phoneType", and MessageFormat renders a null
     * argument as the text "null".
     */
    public static void initCCSString(Context context) {
        if (sCCSString == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            sCCSString = MessageFormat.format("{0};{1};{2}",
                    tm.getNetworkOperator(), // combine MCC and MNC
                    tm.getNetworkOperatorName(),
                    getPhoneType(tm) );
        }
    }

    /**
     * String "null" will not be returned from method; "0" is returned if the MNC code is not available.
     * We use static String for keeping MNC code. First time we retrieve it from
     * TelephonyManager and store locally. Next time we will always return the same code.
     *
     * @return MNC code.
     */
    public static String getMncCode() {
        // The operator string is the 3-digit MCC followed by the MNC. substring(3) keeps the rest,
        // so "310260" gives "260". At least 4 characters are required so that one MNC digit
        // exists.
        if (sMncCode.equals("0")) {
            final TelephonyManager tm = (TelephonyManager)
                    sApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);;
            if (tm != null) {
              final String networkOperator = tm.getNetworkOperator();
                if (networkOperator != null && networkOperator.length() >= 4) {
                    sMncCode = networkOperator.substring(3);
                }
            }
        }
        return sMncCode;
    }

    /**
     * Get cellular phone carrier name
     * @return carrier name or empty string if not available
     */
    public static String getCarrier() {
        // Returns the operator name, or an empty string when the name or the telephony service is
        // missing; nothing is cached.
        final TelephonyManager tm = (TelephonyManager)
                sApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);;
        if (tm != null) {
            final String networkOperatorName = tm.getNetworkOperatorName();
            if (networkOperatorName != null) {
                return networkOperatorName;
            }
        }
        return "";
    }

    /**
     * String "null" will not be returned from method; "0" is returned if the MCC code is not available.
     * We use static String for keeping MCC code. First time we retrieve it from
     * TelephonyManager and store locally. Next time we will always return the same code.
     * @return - MCC code.
     */
    public static String getMccCode() {
        // Takes the first three characters, so "310260" gives "310"; shorter or null operator
        // strings leave "0".
        if (sMccCode.equals("0")) {
            final TelephonyManager tm = (TelephonyManager)
                    sApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);;
            if (tm != null) {
                final String networkOperator = tm.getNetworkOperator();
                if (networkOperator != null && networkOperator.length() >= 3) {
                    sMccCode = networkOperator.substring(0, 3);
                }
            }
        }
        return sMccCode;
    }

    /**
     * The first call wins, and it stores the application context rather than the passed object, so
     * no Activity is held by this static field.
     */
    public static void setApplicationContext(final Context context) {
        if (sApplicationContext == null) {
            sApplicationContext = context.getApplicationContext();
        }
    }

    /**
     * GSM gives an empty marker; CDMA also gives an empty marker but logs a warning; no radio
     * gives "NONE"; any other type gives "UNKNOWN".
     */
    private static String getPhoneType(TelephonyManager tm) {
        switch (tm.getPhoneType()) {
        case TelephonyManager.PHONE_TYPE_GSM:
            return "";
        case TelephonyManager.PHONE_TYPE_NONE:
            return "NONE";
        case TelephonyManager.PHONE_TYPE_CDMA:
            LOG.logWarning(TAG, "This is a CDMA phone so operator name and mcc data can be invalid.");
            return "";
        default:
            return "UNKNOWN";
        }
    }

    /**
     * Returns null when initCCSString has not run yet.
     */
    public static String getCCSString() {
        return sCCSString;
    }

    /**
     * str must be non-empty: charAt(0) throws on an empty string and dereferencing a null throws
     * too.
     */
    public static String capitalize(String str) {
        return String.format("", Character.toUpperCase(str.charAt(0)), str.substring(1));
    };

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Joins the getRvCr values with commas and no trailing comma, so ids 5 and 7 give "5,7" and an
     * empty collection gives "".
     */
    public static String getFailedIds(Collection<FailedToShow> failedToShow) {
        StringBuilder res = new StringBuilder();
        Iterator<FailedToShow> iter = failedToShow.iterator();
        while (iter.hasNext()) {
            FailedToShow fts = iter.next();
            res.append(fts.getRvCr());
            if (iter.hasNext()) {
                res.append(",");
            }
        }
        return res.toString();
    }

    // utils for closing stream
    public static void closeStream(Closeable output) {
        // A null stream is ignored, and close failures are logged and swallowed so callers in
        // finally blocks do not throw.
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                LOG.logError(TAG, "Error while closing stream!");
            }
        }
    }

    /**
     * Keeps the last 8 characters of a random UUID, i.e. the tail of its final 12-hex-digit group,
     * which is 32 random bits; collisions are possible.
     */
    public static String generateUID() {
        final String uuid = UUID.randomUUID().toString();
        final int uuidLen = uuid.length();
        return uuid.substring(uuidLen - 8, uuidLen);

    }

    /**
     * Requires the mounted state plus read and write access on the external storage directory.
     */
    public static boolean canWriteToSDCard() {
        File sdCard = Environment.getExternalStorageDirectory();
        String state = Environment.getExternalStorageState();
        return (state.equals(Environment.MEDIA_MOUNTED) && sdCard.canWrite()
                && sdCard.canRead());
    }

    /**
     * With the ASCII charset, characters outside ASCII are replaced by '?'; the platform default
     * is used only if ASCII is unsupported.
     */
    public static byte[] getParamsBytes(final String params) {
        byte[] postParams = null;
        try {
            postParams = params.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            LOG.logWarning(TAG, "ASCII encoding is not available! Using platform default.");
            postParams = params.getBytes();
        }
        return postParams;
    }

    public static boolean isVideoUrl(final String url) {
        return url != null && (url.endsWith("") || url.endsWith(""));
    }

    public static Drawable getVisitSiteImage(Activity currentActivity) {
        return getImage(currentActivity, "VidButton_More_%s.png", true);
    }

    public static Drawable getSkipImage(Activity currentActivity) {
        return getImage(currentActivity, "VidButton_Close_%s.png", true);
    }

    public static Drawable getToolbarImage(Activity currentActivity) {
        return getImage(currentActivity, "Bar_Gradient.png", false);
    }

    /**
     * The resolved file name is used both to open the asset and as the Drawable source name. A
     * missing asset is logged and null is returned, and the stream is closed in every case.
     */
    private static Drawable getImage(Activity currentActivity, String filePattern,
            boolean useAppender) {
	Drawable d = null;
        AssetManager am = currentActivity.getAssets();
        InputStream is = null;
        String rFileName = filePattern; // try to find file name
        try {
            if (useAppender) {
                rFileName = String.format(filePattern, "");
            }
            is = am.open(rFileName);
            d = Drawable.createFromStream(is, rFileName);
        } catch (IOException e) {
            LOG.logError(TAG, "Can not find image: {0} in assets directory!", rFileName);
        } finally {
            closeStream(is);
        }
        return d;
    }

    /**
     * Linear scan over the enum constants; a code that matches no constant, including null, yields
     * null.
     */
    public static CreativeDataType getDataTypeByCode(Integer dataType) {
        for (CreativeDataType type : CreativeDataType.values()) {
            if (type.getValue().equals(dataType)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Same lookup as getDataTypeByCode, over DestinationType.
     */
    public static DestinationType getDestinationByCode(Integer destType) {
        for (DestinationType type : DestinationType.values()) {
            if (type.getValue().equals(destType)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the text before the first '?', so "sdk?x=1" gives "sdk"; with no '?' the result is
     * "".
     */
    public static String get3rdPartySdkName(String params) {
        int index = params.indexOf("?");
        if (index != -1) {
            return params.substring(0, index);
        }
        return "";
    }

    /**
     * Returns everything from the first '{' to the end, brace included, so "sdk?{\"a\":1}" gives
     * "{\"a\":1}"; with no '{' the result is "".
     */
    public static String get3rdPartySdkParams(String params) {
        int index = params.indexOf("{");
        if (index != -1) {
            return params.substring(index, params.length());
        }
        return "";
    }

    /**
     * Checks whether str is not null and contains non-whitespace chars
     * @return true if string is not null and contains non-whitespace chars, false otherwise
     */
    public static boolean isValidRequestParam(String str) {
        return (str != null) && (str.trim().length() != 0);
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            // Passing true interrupts the task's thread if it is running; a null task is ignored.
            task.cancel(true);
        }
    }

    public static void abortRequestTask(AbortableAsyncTask<?> task) {
        if (task != null) {
            task.abortRequest();
        }
    }

    /**
     * Throws a plain Exception for both a null and an unparsable value, so the public overload can
     * map either case to its default.
     */
    private static int getIntValue(String value) throws Exception {
        int num = 0;
        if (value != null) {
            try {
                num = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LOG.logError(TAG, "Error converting int parameter from: {0}", value);
                throw new Exception();
            }
        } else {
            LOG.logDebug(TAG, "Can not convert null string to number, returning 0...");
            throw new Exception();
        }
        return num;
    }

    /**
     * "42" gives 42, while "4x" or null gives defaultValue, which may itself be null.
     */
    public static Integer getIntValue(String value, Integer defaultValue) {
        Integer num = defaultValue;
        try {
            num = getIntValue(value);
        } catch (Exception e) {
            // do nothing return default
        }
        return num;
    }

    /**
     * getTextAdType must be non-null because equals is called on it; the ad text must also be
     * present.
     */
    public static boolean isSimpleText(ResponseBean.ResponseData response) {
        return response.getTextAdType().equals(TextAdType.TextAdType_mobile.getValue()) &&
                (response.getAdText() != null);
    }

    /**
     * A script is either inline data with the script type or a redirect URL with the
     * script-redirect type; getDataType must be non-null.
     */
    public static boolean isScript(ResponseBean.ResponseData response) {
        final Integer dataType = response.getDataType();
        return (dataType.equals(CreativeDataType.CreativeDataType_script.getValue()) &&
                (response.getData() != null)) ||
                (dataType.equals(CreativeDataType.CreativeDataType_scriptRedirect.getValue()) &&
                (response.getUrl() != null));
    }

    public static boolean isVideo(ResponseBean.ResponseData response) {
        return response.getDataType().equals(CreativeDataType.CreativeDataType_video.getValue()) &&
                (response.getVideoUrl() != null);
    }

    public static boolean isTextImage(ResponseBean.ResponseData response) {
        return response.getTextAdType().equals(TextAdType.TextAdType_mobileIcon.getValue()) &&
                (response.getAdText() != null) && (response.getImageUrl() != null);
    }

    public static boolean isBanner(ResponseBean.ResponseData response) {
        return response.getDataType().equals(CreativeDataType.CreativeDataType_image.getValue()) &&
                (response.getImageUrl() != null);
    }

    /**
     * True only for the exact, case-sensitive name "custom".
     */
    public static boolean isThirdPArtySDK(ResponseBean.ResponseData response) {
        final String name = response.getName();
        return (name != null && name.equals("custom"));
    }

    /**
     * Calculate deviceId as SHA-1 hash of the raw device id
     * with fallbacks to improve availability for tracking
     *
     * @param context
     * @return String as deviceID
     */
    public static String getDeviceId(Context context) {
        return getDeviceSHA1Id(context);
    }

    /**
     * Uses the stored application context, so setApplicationContext must have run unless the hash
     * is already cached.
     */
    public static String getDeviceId() {
        return getDeviceSHA1Id(sApplicationContext);
    }

    /**
     * Convert byte array to String
     *
     * @param bytes Byte array
     * @return Readable hexadecimal representation
     */
    private static String bytesToString(byte[] bytes) {

        // Writes two lowercase hex digits per byte. Masking with 0xFF turns the signed byte -13
        // into 243, giving "f3", and 10 is padded to "0a". A 20-byte SHA-1 digest becomes 40
        // characters.
        StringBuilder buf = new StringBuilder();
        String hexString = null;
        for (byte bt : bytes) {
            hexString = Integer.toHexString(0xFF & bt);
            if (hexString.length() == 1) {
                buf.append('0').append(hexString);
            } else {
                buf.append(hexString);
            }
        }
        return buf.toString();
    }

    /**
     * Calculate SHA-1 hash of the raw device id,
     * falling back to the raw id itself
     *
     * @param context
     * @return String as hash value
     */
    public static synchronized String getDeviceSHA1Id(Context context) {
        // Computed once per process; the method is synchronized so concurrent first calls hash
        // only once. If the result is null, the raw id itself is cached.
        if (sSha1DeviceId == null) {
            final String rawId = getRawDeviceId(context);
            sSha1DeviceId = sha1(rawId, rawId);
            if (sSha1DeviceId == null) {
                sSha1DeviceId = rawId;
            }
        }
        return sSha1DeviceId;
    }

    /**
     * getBytes uses the platform default charset. When SHA-1 is unavailable, defaultHash is
     * returned unchanged.
     */
    public static String sha1(final String raw, String defaultHash) {
        try {
            final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(raw.getBytes());
            return bytesToString(sha1.digest());

        } catch (NoSuchAlgorithmException e) {
            LOG.logWarning(TAG, "SHA-1 algorithm implementation is not found on device!");
        }
        return defaultHash;
    }

    /**
     * Determine deviceId from the telephony device id, the device serial
     * or a generated id stored in preferences as fallback
     *
     * @param context
     * @return String as deviceID
     */
    public static synchronized String getRawDeviceId(Context context) {
        // Tries three sources in order: the telephony device id, the hardware serial on API 9 and
        // above, and then a UUID kept in preferences. The first value that passes isDeviceIdValid
        // is cached.
        if (sRawDeviceId == null) {

            boolean invalidDeviceId = false;

            // try to determine DeviceId
            TelephonyManager tManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            sRawDeviceId = tManager.getDeviceId();
            LOG.logDebug(TAG, "TelephonyManager: deviceID - {0}", sRawDeviceId);

            invalidDeviceId = !isDeviceIdValid(sRawDeviceId);

            if (invalidDeviceId) {
                // Build.VERSION.SDK holds the API level as a string, so it is parsed before the
                // comparison.
                int androidVersion = Integer.parseInt(Build.VERSION.SDK);
                if (androidVersion >= Build.VERSION_CODES.GINGERBREAD) {
                    LOG.logDebug(TAG, "Trying to get serial of 2.3+ device...");
                    sRawDeviceId = SerialNumberUtil.getSerial();
                    LOG.logDebug(TAG, "SERIAL: deviceID - {0}", sRawDeviceId);
                    invalidDeviceId = !isDeviceIdValid(sRawDeviceId);
                }
            }

            if (invalidDeviceId) {
                // The preferences fallback is persisted, so the same id returns after a restart
                // while the app data is kept.
                sRawDeviceId = generateUniqueId(context);
                LOG.logDebug(TAG, "Preferences: deviceID - {0}", sRawDeviceId);
            }
        }
        return sRawDeviceId;
    }

    public static synchronized String getRawAndroidId(Context context) {
        // Only a non-null value stays cached; a null is looked up again on the next call.
        if (sRawAndroidId == null) {
            sRawAndroidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            LOG.logInfo(TAG, "Secure.ANDROID_ID: andrdoidId - {0}", sRawAndroidId);
        }
        return sRawAndroidId;
    }

    private static boolean isDeviceIdValid(String deviceId) {
        if (deviceId == null) {
            LOG.logError(TAG, "Device id is null.");
            return false;
        }
        // Rejects empty ids and the exact values "000000000000000", "0" and "unknown".
        final boolean validDeviceId = ((deviceId.length() != 0)
                && !deviceId.equals("000000000000000") && !deviceId.equals("0") && !deviceId.equals("unknown"));
        if (!validDeviceId) {
            LOG.logError(TAG, "Device id is empty or an emulator.");
        }
        return validDeviceId;
    }

    /**
     * Encrypts android id.
     * @return returns encrypted android id or an empty string on error
     */
    public static synchronized String encryptedAndroidId(final Context context) {
        // Encrypts the cached ANDROID_ID; a failure leaves the field empty, so the next call tries
        // again.
        if (sEncAndroidId.length() == 0) {
            final String rawAndroidId = Utils.getRawAndroidId(context);
            if (rawAndroidId != null) {
                sEncAndroidId = encryptId(rawAndroidId);
            } else {
                LOG.logWarning(TAG, "Current android id is null, could not encrypt id.");
            }
        }
        return sEncAndroidId;
    }

    /**
     * Encrypts current device id.
     * @return returns encrypted device id or an empty string on error
     */
    public static synchronized String encryptedDeviceId(final Context context) {
        // Reads the telephony id directly instead of the getRawDeviceId fallback chain, so a
        // device without one keeps getting an empty result.
        if (sEncDeviceId.length() == 0) {
            final TelephonyManager tManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            final String sDeviceId = tManager != null ? tManager.getDeviceId() : null;
            if (sDeviceId != null) {
                sEncDeviceId = encryptId(sDeviceId);
            } else {
                LOG.logWarning(TAG, "Current device id is null, could not encrypt id.");
            }
        }
        return sEncDeviceId;
    }

    /**
     * Encrypts id.
     * @param sDeviceId id to encrypt
     * @return returns encrypted id or an empty string on error
     */
    private static String encryptId(String sDeviceId) {
        // Any exception from Crypto is logged and "" is returned, which the encrypted-id callers
        // treat as not yet computed.
        try {
            return Crypto.encrypt("", sDeviceId);
        } catch (Exception e) {
            LOG.logError(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * Unlike encryptId, exceptions from Crypto reach the caller.
     */
    public static String encryp(String key, String string) throws Exception {
        return Crypto.encrypt(key, string);
    }

    public static String decrypt(String key, String string) throws Exception {
        return Crypto.decrypt(key, string);
    }

    /**
     * Generate unique device id and store it in preferences.
     * @param context
     * @return generated deviceId
     */
    private static String generateUniqueId(Context context) {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        SharedPreferences sharedPreferences =
                context.getApplicationContext().getSharedPreferences(UNIQUE_DEVICE_ID, 0);
        String generateUID = sharedPreferences.getString(DEVICE_ID_KEY, "");
         if (generateUID != "") {
            return generateUID;
        }
        generateUID = UUID.randomUUID().toString();
        // commit writes synchronously. A failed write is only logged and the id is still returned,
        // so a later process start may generate a different id.
        boolean commit = sharedPreferences.edit().putString(DEVICE_ID_KEY, generateUID).commit();
        if (!commit) {
            LOG.logError(TAG, "Can not save unique device id in preferences! "
                    + "Your device will not be tracked on server.");
        }
        return generateUID;
    }

    /**
     * Method for fetching of bitmap by Url.
     * Fetching is implemented synchronously and
     * convert response stream into {@link Bitmap} object.
     *
     * @param url The specified URL of image
     * @return Bitmap object that contains image header, color map, and pixel data
     */
    public static Bitmap getBitmapByUrl(String url) {
        // Downloads on the calling thread and blocks it for the whole transfer; any failure is
        // logged and gives null.
        try {
            return fetchBitmap(url);
        } catch (MalformedURLException e) {
            LOG.logError(TAG, "Url for image is malformed: {0}", url);
        } catch (IOException e) {
            LOG.logError(TAG, "Connection problems. Could not load image from url: {0}", url);
        } catch (Exception unknown) {
            LOG.logError(TAG, "Error appeared when fetching bitmap from {0}", url);
            LOG.logThrowable(TAG, unknown);
        }
        return null;
    }

    private static Bitmap fetchBitmap(String address)
            throws MalformedURLException, IOException {
        // Only spaces are percent-encoded; other characters in the address are passed through as
        // given.
        final URL url = new URL(address.replace(" ", "%20"));
        final URLConnection connection = url.openConnection();
        // Allows a response cache to serve the image when the platform has one installed.
        connection.setUseCaches(true);
        connection.connect();
        // Wrap the stream so that skip() skips the full requested amount unless EOF is reached
        final FlushedInputStream bis = new FlushedInputStream(connection.getInputStream());
        final Bitmap bm = BitmapFactory.decodeStream(bis);
        bis.close();
        return bm;
    }

    private static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            // When the underlying skip returns 0, one byte is read to tell EOF from a stall. For
            // n=10, skips of 4 and then 0, followed by a one-byte read, give 5; a further skip of
            // 5 reaches 10.
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int byteRed = read();
                    if (byteRed < 0) {
                        break; // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * Method to detect user agent.
     * @param context
     * @return User Agent object
     */
    public static UserAgentInfo getUserAgent(Context context) {
        final UserAgentInfo userAgent = new UserAgentInfo();
        userAgent.setPlatformVersion(android.os.Build.VERSION.RELEASE);
        userAgent.setDevice(android.os.Build.MODEL);
        userAgent.setDeviceFamily(android.os.Build.BRAND);

        // Passes the context on to setScreenInfo, which casts it to Activity, so this needs an
        // Activity context.
        setScreenInfo(context, userAgent);

        // MCC, MNC and carrier come from sApplicationContext, not from the context passed in.
        userAgent.setMCC(Utils.getMccCode());
        userAgent.setMNC(Utils.getMncCode());
        userAgent.setCarrier(Utils.getCarrier());

        return userAgent;
    }

    private static void setScreenInfo(final Context context, UserAgentInfo userAgent) {
        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width is written before height.
        userAgent.setScreenResolution(metrics.widthPixels + "" + metrics.heightPixels);

        final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        String density = "";
        // Below API 4 the density is bucketed from the scale factor: exactly 1 gives "Medium",
        // above 1 gives "High", and below 1 leaves the empty default.
        if (sdkVersion < 4) {
            final float metricFloat = metrics.density;
            if (metricFloat < 1) {
                density = "";
            } else if (metricFloat == 1) {
                density = "Medium";
            } else if (metricFloat > 1) {
                density = "High";
            }
        } else {
            // From API 4 on, the label comes from DensityDpiProvider.
            density = DensityDpiProvider.getDisplayDensity(metrics);
        }
        userAgent.setDensity(density);
    }

    public static float getScale(Context context) {
        // The scale factor from the display metrics, for example 1.5 on a high-density screen.
        return context.getResources().getDisplayMetrics().density;
    }

    public static float scale(Context context, int originalSize) {
        // Converts a size using the display scale: 48 at 1.5 gives 72.0. The result is a float, so
        // callers round it as needed.
        return originalSize * getScale(context);
    }

    public static void writeToOutput(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        // Copies until read returns -1. Neither stream is flushed or closed here; that is left to
        // the caller.
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Get Application package name.
     * @param context
     * @return package name or empty string if it could not be determined
     */
    public static String getAppPackage(final Context context) {
        final PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // Looks up the context's own package, so normally it returns the package name; a
            // lookup failure is logged and "" is returned.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.logError(TAG, "Could not get package name.");
        }
        return "";
    }

    /**
     * Returns a new client on each call, with connect and socket timeouts read from TimeoutManager
     * at that moment.
     */
    public static HttpClient getClient() {
        // set HTTP request timeouts
        final HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TimeoutManager.getConnectTimeout());
        HttpConnectionParams.setSoTimeout(httpParameters, TimeoutManager.getReadimeout());

        return new DefaultHttpClient(httpParameters);
    }

	public static Date getDateFromString(String string, String format) {
		// Null input gives null, and a parse failure prints the trace and also returns null.
		if(string == null){
			return null;
		}
		// A new formatter per call, using the default locale, means no formatter instance is
		// shared between threads.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date result = null;
	    try {
			result = (Date)formatter.parse(string);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
}
