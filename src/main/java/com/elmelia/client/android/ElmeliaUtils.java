/*
 * Gathers static helpers for an ad client: a level-filtered logger, builders of token maps whose
 * keys are regex patterns for bracketed names such as [vdo_ak], URL signing, and file access in a
 * private subdirectory of the app cache. loadSettings reads settings once from AdDatabase into
 * shared AtomicInteger fields and sets the device id used by the token map. buildTokenMap and
 * buildAdUrl therefore send the real id only after loadSettings has run. buildAdUrl ties the parts
 * together: it fills a request template with network, device and timing values, then signs the
 * result.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.elmelia.client.android.Elmelia.AdType;

final class ElmeliaUtils {
    // The constant names are sent as the measure parameter, without their first 't'.
    enum MeasureEvent { tvi, tcl, tsk, tae };
    
    static final class ElmeliaLogger {
        /**
         * Android's log levels rise from VERBOSE to ERROR, so with INFO as the floor, debug and
         * verbose calls print nothing; nothing in this class changes the floor.
         */
        private static int minLevel = Log.INFO;
        
        static void error(Object logEntry, String message) {
            log(Log.ERROR, logEntry, message);
        }
        
        static void warn(Object logEntry, String message) {
            log(Log.WARN, logEntry, message);
        }
        
        static void info(Object logEntry, String message) {
            log(Log.INFO, logEntry, message);
        }
        
        static void debug(Object logEntry, String message) {
            log(Log.DEBUG, logEntry, message);
        }
        
        static void verbose(Object logEntry, String message) {
            log(Log.VERBOSE, logEntry, message);
        }
        
        /**
         * Every message is tagged VDO and prefixed with the caller's short class name, or with the
         * string itself when a String is passed as the entry.
         */
        private static void log(int level, Object logEntry, String message) {
            if (level >= minLevel) {
                android.util.Log.println(level, "VDO", ElmeliaUtils.simpleClassName(logEntry)+":"+message);
            }
        }
    }
    
    /**
     * Returns the class name after the last dot. For com.a.Foo, lastIndexOf gives 5, d is 6 and
     * the result is Foo. With no dot, lastIndexOf is -1, d is 0 and the full name comes back. An
     * anonymous class keeps its suffix, as in ElmeliaAdView$1.
     */
    static String simpleClassName(Object s) {
        if (s == null) {
            return "";
        }
        if (s instanceof String) {
            return (String)s;
        }
        
        String temp = s.getClass().getName();
        int d = 1+temp.lastIndexOf('.');
        if (d > 0) {
            return temp.substring(d);
        }
        return temp;
    }
    
    static String stackTraceToString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }
    
    /**
     * Each key is a regular expression applied with replaceAll, so every occurrence in the text is
     * replaced. With keys that don't overlap, the HashMap's iteration order does not change the
     * result, and tokens absent from the map stay in the text unchanged.
     */
    static String applyReplacements(String template, Map<String,String> substitutions) {
        String result = template;
        for (String token : substitutions.keySet()) {
            result = result.replaceAll(token, substitutions.get(token));
        }
        return result;
    }
    
    /**
     * The brackets are escaped because the keys are regex patterns for applyReplacements. The
     * device model gets an A_ prefix and is then URL-encoded; if encoding fails, the dt entry is
     * missing and its token stays literal. deviceId is whatever loadSettings stored, or noinit
     * before it runs.
     */
    static Map<String, String> buildTokenMap(String chId, String adId, AdType adType, String apiKey) {
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("\\[vdo_ver\\]", "2_8_A");
        map.put("\\[vdo_ak\\]", apiKey);
        map.put("\\[vdo_ci\\]", chId);
        map.put("\\[vdo_ai\\]", adId);
        try {
            map.put("\\[vdo_dt\\]", URLEncoder.encode("A_" + android.os.Build.MODEL, "UTF-8"));
        } catch (UnsupportedEncodingException e) {}
        map.put("\\[vdo_di\\]", ElmeliaUtils.deviceId);
        map.put("\\[vdo_at\\]", adType.toString());
        
        return map;
    }

    /**
     * The network type is wifi when the Wi-Fi network is available, else carrier when mobile is,
     * else unknown. Any exception, such as a missing permission or a null NetworkInfo, also leaves
     * unknown. The duration is whole seconds since the start time, e.g. now 1000 s and start 940 s
     * give 60.
     */
    private static Map<String, String> buildNetworkParams(String chId, String adId, AdType adType, String apiKey, Context context) {
        Map<String,String> map = buildTokenMap(chId, adId, adType, apiKey);
        
        String networkType = "unknown";
        try {
            ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo carrier = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifi.isAvailable()) {
                networkType = "wifi";
            } else if (carrier.isAvailable()) {
                networkType = "carrier";
            } else {
                networkType = "unknown";
            }
        } catch (Exception e) {
            ElmeliaLogger.debug("ADNET", "No permission to access network state");
        }
        ElmeliaLogger.debug("ADNET", android.os.Build.VERSION.RELEASE);
        ElmeliaLogger.debug("ADNET", "network type = " + networkType);
        ElmeliaLogger.debug("ADNET", "StartTime = " + VDO.getStartTimeSec(context));
        ElmeliaLogger.debug("ADNET", "Duration " + ((System.currentTimeMillis()/1000) - VDO.getStartTimeSec(context)));
        
        map.put("\\[vdo_nt\\]", networkType);
        map.put("\\[vdo_st\\]", VDO.getStartTimeSec(context)+"");
        map.put("\\[vdo_du\\]", ((System.currentTimeMillis()/1000) - VDO.getStartTimeSec(context))+"");
        map.put("\\[vdo_os\\]", android.os.Build.VERSION.RELEASE);
        
        return map;
    }
    
    /**
     * A negative elapsed value is sent as na; zero and above are sent as the number. The timestamp
     * is the current Unix time in whole seconds. This du key is the same one buildNetworkParams
     * sets, so if both maps are applied to one template, the first applied fills the token.
     */
    static Map<String, String> buildTimeParams(int elapsedSecs) {
        Map<String, String> params = new HashMap<String, String>();
        String du = "na";
        if (elapsedSecs >= 0) {
            du = new Integer(elapsedSecs).toString();
        }
        params.put("\\[vdo_du\\]", du);
        params.put("\\[vdo_ts\\]", new Long(System.currentTimeMillis() / 1000L).toString());
        return params;
    }
    
    static void putMeasureParam(Map<String,String> adMap, ElmeliaUtils.MeasureEvent measureEvent) {
        // replaceFirst treats t as a pattern and drops its first match, which is the leading
        // letter, e.g. tcl becomes cl.
        adMap.put("\\[vdo_measure\\]", measureEvent.toString().replaceFirst("t", ""));
    }
    
    /**
     * Keys under which loadSettings looks up channel values in AdDatabase.
     */
    static String skipSecsKey = "skipas";
    static String channelIdKey = "channelid";
    static String maxCachedKey = "maxcached";
    
    /**
     * Defaults used until loadSettings replaces them; AtomicInteger lets other threads read
     * updated values without locking.
     */
    static AtomicInteger skipSecs = new AtomicInteger(5);
    static AtomicInteger channelId = new AtomicInteger(-1);
    static AtomicInteger bannerSecs = new AtomicInteger(30);
    
    private static boolean initialized = false;
    /**
     * The body runs once per process: synchronized guards the initialized flag, and later calls
     * return at once. A value that fails to parse ends the remaining reads, but the exception is
     * only logged. Keys read before it keep their loaded values and the rest keep their defaults.
     */
    static synchronized void loadSettings(Context context) {
        if (initialized) {
            return;
        }
        
        AdDatabase database = null;
        try {
            database = new AdDatabase(context).open();
            String skipSecsStr = database.getChannelValue(skipSecsKey);
            if (skipSecsStr != null) {
                skipSecs.set(Integer.parseInt(skipSecsStr));
            }
            String channelIdStr = database.getChannelValue(channelIdKey);
            if (channelIdStr != null) {
                channelId.set(Integer.parseInt(channelIdStr));
            }
            
            for (AdType type : AdType.values()) {
                // Each ad type has its own key, e.g. maxcached.preapp for AdType.preapp.
                String maxCachedStr = database.getChannelValue(getMaxCachedKey(type));
                if (maxCachedStr != null) {
                    type.maxCached.set(Integer.parseInt(maxCachedStr));
                }
            }
            
            String bannerSecsStr = database.getChannelValue("bannersec");
            if (bannerSecsStr != null) {
                bannerSecs.set(Integer.parseInt(bannerSecsStr));;
            }
        } catch (Throwable e) {
            ElmeliaLogger.info("Adnet.initialize", "Exception while updating channel settings. " + e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        
        // Set even after a failed read, so the settings are not retried on a later call.
        initialized = true;
        
        // ANDROID_ID can come back null, so a fixed fallback keeps the di token non-null.
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = "NO_ID_FROM_ANDROID";
        }
        
        // Open and close once more so the database gets created.
        (new AdDatabase(context)).open().close();
    }

    static int getBannerTimeoutMillis() {
        // The default of 30 s gives 30000 ms.
        return bannerSecs.get()*1000;
    }

    static String getMaxCachedKey(AdType type) {
        return maxCachedKey + "." + type;
    }

    /**
     * Hashes the query text between the ? and &t=, plus a fixed suffix, with MD5, and writes the
     * lowercase hex into the [vdo_sign] token. For host/p?a=1&t=[vdo_sign], a=1 plus the suffix is
     * hashed. With no ?, begin is 0 and the text from the start is hashed; with no &t= after
     * begin, the token becomes empty.
     */
    static String signUrl(String url) {
        int begin = 1 + url.indexOf('?');
        int end = url.indexOf("&t=");
        String sig = "";
        if (begin >= 0 && begin < url.length() && end > begin && end < url.length()) {
            String substr = url.substring(begin, end);
            String testStr = substr + "test string to check logging";
            try {
                MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
                byte[] md5 = digest.digest(testStr.getBytes());
                sig = toHex(md5);
            } catch (Exception e) {
                ElmeliaLogger.info("Adnet", "Exception while creating digest");
            }
        } else {
            sig = "";
        }
        url = url.replaceFirst("\\[vdo_sign\\]", sig);
        return url;
    }

    static String filePrefix = "vdo_239vhqeqf_";
    /**
     * Returns null rather than throwing when the file cannot be opened, so callers must test the
     * result; the caller owns the stream and must close it.
     */
    static FileInputStream openCachedFile(Context context, String filename) throws FileNotFoundException {
        File dir = new File(context.getCacheDir(), cacheDirName);
        File file = new File(dir, filename);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (Exception e) {
        }
        return in;
    }

    /**
     * Any failure, a missing file included, is ignored.
     */
    static void deleteCachedFile(Context context, String filename) {
        try {
            File dir = new File(context.getCacheDir(), cacheDirName);
            File file = new File(dir, filename);
            file.delete();
        } catch (Exception e) {
        }
    }
    
    static void renameCachedFile(Context context, String oldName, String newName) {
        File dir = new File(context.getCacheDir(), cacheDirName);
        File oldFile = new File(dir, oldName);
        File newFile = new File(dir, newName);
        oldFile.renameTo(newFile);
    }

    /**
     * mkdir creates only the last directory level, under the app cache dir, and returns false when
     * it already exists. FileOutputStream then truncates any existing file of that name, and the
     * caller must close the returned stream.
     */
    static FileOutputStream openCacheOutput(Context context, String filename) throws FileNotFoundException {
        File dir = new File(context.getCacheDir(), cacheDirName);
        try {
            dir.mkdir();
        } catch (Exception e) {
            ElmeliaLogger.warn("", "Exception while creating Adnet cache dir: " + dir);
        }
        File file = new File(dir, filename);
        FileOutputStream out = new FileOutputStream(file);
        return out;
    }

    /**
     * A file counts as valid whenever it can be opened: the thrown Throwable skips to the silent
     * catch with fileValid already true. A file that cannot be opened gives false and is deleted.
     */
    static boolean isFileValid(Context context, String filename) {
        boolean fileValid = false;
        try {
            FileInputStream fis;
            if ((fis = openCachedFile(context,filename)) != null) {
                // We won't check the signature for the file.
                fileValid = true;
                throw new Throwable("We won't check the signature for the file.");
            } else {
                ElmeliaLogger.debug("checkAdFileValidity", "fileValid=" + fileValid + ". bytes = " + 0);
            }
        } catch (Exception e) {
            ElmeliaLogger.info("checkAdFileValidity", "Exception while checking file " + filename + ": " + e);
        } catch (Throwable t) {
        }
        
        if (!fileValid) {
            deleteCachedFile(context,filename);
        }

        return fileValid;
    }

    /**
     * Each byte is masked to 0 to 255 and written as two lowercase hex digits, with a leading zero
     * below 16. For example, 10 gives 0a and -1 gives ff.
     */
    private static String toHex(byte[] barr) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < barr.length; i++) {
            if (((0xFF & barr[i])) < 0x10) {
                buf.append("0");
            }
            buf.append(Integer.toHexString(0xFF & barr[i]));
        }
        return buf.toString();
    }
 
    /**
     * The same directory that each file helper above rebuilds on every call.
     */
    static File getCacheDirFile(Context context) {
        return new File(context.getCacheDir(), cacheDirName);
    }
    
    /**
     * Tokens are substituted before signing, so the signature covers the final values; [vdo_sign]
     * sits right after &t=, which is where signUrl stops hashing. The cid, adid and preapp
     * arguments only feed tokens that this template does not contain.
     */
    static String buildAdUrl(String apiKey, Context context) {
        String url = "http://serve.adnet.example" + "/adserver/iphone.php?ver=[vdo_ver]" +
        "&di=[vdo_di]&ak=[vdo_ak]&nt=[vdo_nt]&dt=[vdo_dt]" +
        "&al=0.0&lo=0.0&lt=0.0&st=[vdo_st]&du=[vdo_du]&rf=1" +
        "&os=[vdo_os]&t=[vdo_sign]";
        url = applyReplacements(url, buildNetworkParams("cid", "adid", AdType.preapp, apiKey, context));
        return signUrl(url);
    }

    /**
     * Placeholder until loadSettings reads the Android id.
     */
    private static String deviceId = "noinit";

    /**
     * Subdirectory of the app cache dir shared by all the cached-file helpers.
     */
    private static String cacheDirName = "vdo_239vhqeqf";
}
