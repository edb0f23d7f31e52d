/*
 * Shared constants and static helpers for the ad client. They build request URLs from a template
 * by swapping bracketed tokens for values, sign each URL with an MD5 digest, log through a
 * level-filtered wrapper, and keep ad files in one subdirectory of the app cache. A URL is made in
 * a fixed order: createInitReplaceMap (the Context overload adds network, timing and OS values),
 * then replaceVars, then signUrl, as both getPlaylistUrl overloads do. Downloaded files go through
 * getFileOutputStream and moveFile, and checkAdFileValidity deletes any file whose MD5 does not
 * match. Process-wide static fields such as devId, skipSecs, chId and adDuration are shared with
 * the rest of the client.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class Elmelia {
	/**
	 * Each toString returns the constant's own name, which createInitReplaceMap puts into the
	 * URL's ad-type token. Enum constants are singletons, so each maxCached counter is shared
	 * across the whole process.
	 */
	static public enum AdType {
		preapp{
			@Override
			public String toString(){
				return "preapp";
			}
		},
		inapp{
			@Override
			public String toString(){
				return "inapp";
			}
		},
		banner{
			@Override
			public String toString(){
				return "banner";
			}				
		},
		na{
			@Override
			public String toString(){
				return "na";
			}								
		};

		// How many ads of this type may be cached; set from the channel settings.
		final AtomicInteger maxCached = new AtomicInteger();
	};
	
	/**
	 * The constant names become the value of the measure token through updateReplaceMap.
	 */
	enum TrackerType {
		cui,
		ato,
		apl
	}
	
	static String CHSETTINGS_SKIPAS = "skipas";
	static String CHSETTINGS_CHID = "channelid";
	static String CHSETTINGS_MAXCACHED_DICT = "maxcached";
	
	static final String STR_BUTTON_ELMELIA = "Ads by iElmelia";
	static final String STR_BUTTON_LEARN_MORE = "Learn more";

	static final String STR_BUTTON_SKIP_BEFORE_PREAPP = "Loading app ...";
	static final String STR_BUTTON_SKIP_BEFORE_INAPP = "";
	static final String STR_BUTTON_SKIP_AFTER = "Skip";
	
	/**
	 * 3600*24*7 = 604800 seconds.
	 */
	static final long PRECACHE_TIME_LIMIT_SEC = 3600*24*7;
	
	static final long PLIST_VALID_DUR_SEC_MAX = 3600*24*31;		// valid for 31 days
	static final int PLIST_VALID_DUR_SEC_DEFAULT = 600;		        // valid for 10 min
	static final long PLIST_FETCH_PERIOD_MINIMUM_SEC = 60;
	static final long AD_FETCH_COOLDOWN_PERIOD_SEC = 600;           // 10 minutes
	
	static final long AD_LENGTH_MAX_BYTES = 5*1024*1024;			// 5MB
	static final long AD_MAX_CACHED = 3;
	static final int  BANNER_AD_DURATION = 30;

	/**
	 * replaceVars fills each bracketed token. signUrl then digests everything between the '?' and
	 * "&t=", so the sign token must stay after "&t=", and every field before it is covered by the
	 * signature.
	 */
	static final String PLAYLIST_URL = "http://serve.vdopia.com/adserver/iphone.php?ver=[vdo_ver]&di=[vdo_di]&ak=[vdo_ak]&nt=[vdo_nt]&dt=[vdo_dt]&al=0.0&lo=0.0&lt=0.0&st=[vdo_st]&du=[vdo_du]&rf=1&os=[vdo_os]&t=[vdo_sign]";
	static final String PLAYLIST_VER = "2_8_A";
	
	/**
	 * The keys are regular expressions because replaceVars passes them to replaceAll. The brackets
	 * are escaped so they match literally; unescaped, they would form a character class that
	 * replaces single characters.
	 */
	static final String REPLACE_STR_KEY_VER = "\\[vdo_ver\\]";
	static final String REPLACE_STR_KEY_AK = "\\[vdo_ak\\]";
	static final String REPLACE_STR_KEY_CID = "\\[vdo_ci\\]";
	static final String REPLACE_STR_KEY_ADID = "\\[vdo_ai\\]";
	static final String REPLACE_STR_KEY_CHID = "\\[vdo_chi\\]";
	static final String REPLACE_STR_KEY_ADTYPE = "\\[vdo_at\\]";
	static final String REPLACE_STR_KEY_DEVID = "\\[vdo_di\\]";
	static final String REPLACE_STR_KEY_DEVTYPE = "\\[vdo_dt\\]";
	static final String REPLACE_STR_KEY_MEAS = "\\[vdo_measure\\]";
	static final String REPLACE_STR_KEY_TS = "\\[vdo_ts\\]";
	static final String REPLACE_STR_KEY_DUR = "\\[vdo_du\\]";
	static final String REPLACE_STR_KEY_SIGN = "\\[vdo_sign\\]";
	
	static final String REPLACE_STR_KEY_NT = "\\[vdo_nt\\]";
	static final String REPLACE_STR_KEY_ST = "\\[vdo_st\\]";
	static final String REPLACE_STR_KEY_OS = "\\[vdo_os\\]";
	
	/**
	 * These are process-wide settings, so atomics let writes on one thread be seen on others.
	 * devId starts as "noinit" and goes into every replace map until it is reassigned.
	 */
	static AtomicInteger skipSecs = new AtomicInteger(5);
	static AtomicInteger chId = new AtomicInteger(-1);
	static AtomicInteger adDuration = new AtomicInteger(30);;
	static boolean initialized = false;
	static String devId = "noinit";
	
	/**
	 * getCacheDir and every file helper here resolve ad files inside the cache subdirectory with
	 * this name.
	 */
	static String VDO_DIR_NAME = "vdo_239vhqeqf";
	static String AD_FILE_PREFIX = "vdo_239vhqeqf_";

	private final static String LOG = "VDO";

	/**
	 * This name is for a file still being downloaded; moveFile can rename it to its final name
	 * once the download is complete.
	 */
	final static String PARTIAL_FILE_NAME = "vdo_298379dks_partial";
	
	static final long MAX_LOADING_MSEC = 2000; // 2 seconds
	static final int ONLINE_AD_WAIT_PERIOD_SEC = 0;
	
	/**
	 * A String passes through unchanged, so callers can give a plain tag instead of an object. For
	 * any other object the class name is cut after its last dot: "a.b.Foo" becomes "Foo". A name
	 * with no dot gives lastIndexOf -1, so firstChar is 0 and the name stays whole.
	 */
	static String getName(Object object)
		  {
			if (object == null) {
				return "";
			}
			if(object instanceof String){
				return (String) object;
			}
		    String fqdn = object.getClass().getName();
		    int firstChar;
		    firstChar = fqdn.lastIndexOf ('.') + 1;
		    if ( firstChar > 0 ) {
		      fqdn = fqdn.substring ( firstChar );
		    }
		    return fqdn;
		  }
		  
	static String getExceptionStack(Exception e){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		// Closing flushes the PrintWriter into the StringWriter before the text is read.
		pw.close();
		return sw.toString();
	}
		  
	/**
	 * Every message goes out under one fixed tag, prefixed with getName of the source. Log
	 * priorities rise from VERBOSE (2) to ERROR (6), so with the default level only e() prints;
	 * level is static and applies to every caller.
	 */
	static class VLog {
		static int level = Log.ERROR;
		static void e(Object object, String message) {
			log(Log.ERROR, object, message);
		}
		static void w(Object object, String message){
			log(Log.WARN, object, message);
		}
		static void i(Object object, String message) {
			log(Log.INFO, object, message);
		}
		static void d(Object object, String message) {
			log(Log.DEBUG, object, message);
		}
		static void v(Object object, String message) {
			log(Log.VERBOSE, object, message);
		}
		private static void log(int priority, Object object, String message) {
			if(priority>=level)
				Log.println(priority, LOG, getName(object) + ":" + message);
		}
		// Silent log: intentionally discards the message
		public static void x(Object object, String message){
			
		}
		// Log under a plain tag; shown only at verbose level.
		static void logSilently(String tag, String message) {
			log(Log.VERBOSE, tag, message);
		}
	}

	/**
	 * Each key is applied as a regex with replaceAll, in HashMap iteration order, and every match
	 * is replaced. replaceAll treats $ and \ in a value as group syntax. Tokens with no key in the
	 * map stay literal in the result.
	 */
	static String replaceVars(String in, Map<String, String> rMap){
		String out = in;
		for (Iterator iterator = rMap.keySet().iterator(); iterator.hasNext();) {
			String replaceKey = (String) iterator.next();
			String replaceVal = rMap.get(replaceKey);
			out = out.replaceAll(replaceKey, replaceVal);
		}
		VLog.x("Elmelia",in+" converted to "+out);
		return out;		
	}
	
	/**
	 * Values go in raw except the device model, which gets an "A_" prefix and is URL-encoded:
	 * model "Pixel 7" becomes "A_Pixel+7". If encoding fails, the device-type key is left out and
	 * its token stays literal; UTF-8 is a charset every Java platform must support.
	 */
	static Map<String, String> createInitReplaceMap(String cid, String adId, AdType adType, String apiKey){
		HashMap<String, String> r = new HashMap<String, String>();
		r.put(Elmelia.REPLACE_STR_KEY_VER,Elmelia.PLAYLIST_VER);
		r.put(Elmelia.REPLACE_STR_KEY_AK,apiKey);
		r.put(Elmelia.REPLACE_STR_KEY_CID, cid);		
		r.put(Elmelia.REPLACE_STR_KEY_ADID, adId);		
		try {
			r.put(Elmelia.REPLACE_STR_KEY_DEVTYPE, URLEncoder.encode("A_"+Build.MODEL,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			
		}
		r.put(Elmelia.REPLACE_STR_KEY_DEVID,devId);
		r.put(Elmelia.REPLACE_STR_KEY_ADTYPE, adType.toString());
		return r;		
	}
	
	static Map<String, String> createInitReplaceMap(String cid, String adId, AdType adType, String apiKey, Context ctx){
		String ntype = "unknown";
		// The cast works because the overload above builds a HashMap.
		HashMap<String, String> r = (HashMap<String, String>) createInitReplaceMap(cid, adId, adType, apiKey);
		try{
			// Network type is "wifi" when wifi is available, otherwise "carrier" when mobile is
			// available, otherwise "unknown". Any exception, such as a missing network-state
			// permission, leaves it "unknown".
			ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(wifi.isAvailable()){
				ntype = "wifi";
			}
			else if(mobile.isAvailable()){
				ntype = "carrier";
			}
			else{
				ntype = "unknown";
			}
		}
		catch(Exception e){
			VLog.d("ELMELIA", "No permission to access network state");
		}
		VLog.d("ELMELIA", Build.VERSION.RELEASE);
		VLog.d("ELMELIA", "network type = "+ntype);
		VLog.d("ELMELIA", "StartTime = "+VDO.getStartTimeSec(ctx));
		VLog.d("ELMELIA", "Duration "+(long)(System.currentTimeMillis()/1000-VDO.getStartTimeSec(ctx)));
		
		r.put(Elmelia.REPLACE_STR_KEY_NT, ntype);
		r.put(Elmelia.REPLACE_STR_KEY_ST, VDO.getStartTimeSec(ctx)+"");
		// This is elapsed whole seconds since the recorded start time: with now at 1000 s and a
		// start of 940 s it stores "60".
		r.put(Elmelia.REPLACE_STR_KEY_DUR, (long)(System.currentTimeMillis()/1000-VDO.getStartTimeSec(ctx))+"");
		r.put(Elmelia.REPLACE_STR_KEY_OS, Build.VERSION.RELEASE);
		
		return r;		
	}

	/**
	 * A negative duration becomes "na", so -1 gives "na" and 15 gives "15". The timestamp is the
	 * current epoch time in seconds.
	 */
	static Map<String, String> createFinalReplaceMap(int duration){
		String durStr = "na";
		if(duration >= 0){
	    	durStr = (new Integer(duration)).toString();			
		}
		HashMap<String, String> r = new HashMap<String, String>();
		r.put(Elmelia.REPLACE_STR_KEY_DUR, durStr);
		r.put(Elmelia.REPLACE_STR_KEY_TS, (new Long(System.currentTimeMillis()/1000)).toString());	
		return r;		
	}
	
	/**
	 * This changes the caller's map in place, so the map can be reused with a different tracker
	 * type before each replaceVars call.
	 */
	static void updateReplaceMap(Map<String, String> r, TrackerType tt){
		r.put(Elmelia.REPLACE_STR_KEY_MEAS, tt.toString());
	}
	
	/**
	 * The digest covers the text after the first '?' up to the first "&t=", with a fixed salt
	 * appended. Its 32-character lowercase hex replaces the sign token. For "h?x=1&t=[vdo_sign]"
	 * it hashes "x=1" plus the salt. If "&t=" is missing or comes before the start, the token is
	 * replaced with an empty string. Call this after replaceVars so the signed text holds the
	 * final values.
	 */
	static String signUrl(String urlStr){
		int digestStartIdx = urlStr.indexOf('?')+1;
		int digestEndIdx = urlStr.indexOf("&t=");
		String sign = "";
		
		if(digestStartIdx>=0 && digestStartIdx<urlStr.length() && digestEndIdx>digestStartIdx && digestEndIdx<urlStr.length()){
			String substr = urlStr.substring(digestStartIdx, digestEndIdx) + "YOUR_SIGNING_SALT";
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				// getBytes uses the platform's default charset.
				byte[] digestbytes = digest.digest(substr.getBytes());
				sign = Elmelia.convertDigest(digestbytes);	
				VLog.x("Elmelia:signTrk","substr:"+substr+". md5:"+sign+". str:"+urlStr);
			} catch (Exception e) {
				VLog.i("Elmelia", "Exception while creating digest");
			}
		}
		else{
			sign = "";
		}
		return urlStr.replaceFirst(Elmelia.REPLACE_STR_KEY_SIGN, sign);
	}

	/**
	 * Returns null instead of throwing when the file cannot be opened, because the exception is
	 * caught inside; callers must check for null.
	 */
	static FileInputStream  getFileInputStream(Context ctx, String localFileName) throws FileNotFoundException {
		File vdoCacheDir = new File(ctx.getCacheDir(), Elmelia.VDO_DIR_NAME);
	             
		File tempFile = new File(vdoCacheDir, localFileName);

		FileInputStream tmpFos = null;
		try{
			tmpFos = new FileInputStream(tempFile);
		}
		catch(Exception e){
			
		}
		return tmpFos;
	}

	/**
	 * Any failure, including a missing file, is ignored.
	 */
	static void deleteFile(Context ctx, String localFileName){
	    try{
	    	File vdoCacheDir = new File(ctx.getCacheDir(), Elmelia.VDO_DIR_NAME);
	        File tempFile = new File(vdoCacheDir, localFileName);
	        tempFile.delete();
	    }
	    catch(Exception e){
	    }
	}

	/**
	 * Both names resolve in the same cache subdirectory, so only the file's name changes.
	 */
	static void moveFile(Context ctx, String partialFileName, String localFileName){
		File vdoCacheDir = new File(ctx.getCacheDir(), Elmelia.VDO_DIR_NAME);
	    File tempFile = new File(vdoCacheDir, partialFileName);
	    File actualFile = new File(vdoCacheDir, localFileName);
	    tempFile.renameTo(actualFile);		
	}

	/**
	 * mkdir creates the subdirectory when it is missing and does nothing if it exists. Opening the
	 * stream truncates any existing file of that name. It throws FileNotFoundException when the
	 * file cannot be created.
	 */
	static FileOutputStream  getFileOutputStream(Context ctx, String localFileName) throws FileNotFoundException {
		File vdoCacheDir = new File(ctx.getCacheDir(), Elmelia.VDO_DIR_NAME);
		       
		try{
			vdoCacheDir.mkdir();
		}
		catch(Exception e){
			VLog.w("", "Exception while creating Elmelia cache dir: " + vdoCacheDir);
		}

	    File localFile = new File(vdoCacheDir, localFileName);		
		FileOutputStream fos = new FileOutputStream(localFile);
		return fos;
	}
	
	/**
	 * Streams the file through MD5 in 8 KB chunks and compares the hex result with the expected
	 * value. A missing file, a read error or a mismatch all give false, and in each of those cases
	 * the file is deleted.
	 */
	static boolean checkAdFileValidity(Context ctx, String adFileName, String adFileCheck){
		boolean retVal = false;
		int totalBytes = 0;
		
		try {
			FileInputStream is = getFileInputStream(ctx, adFileName);
		
			if (is != null ) {
				try {
					MessageDigest digest = MessageDigest.getInstance("MD5");
					byte[] buf = new byte[8192];
					int n;
					while ((n = is.read(buf)) != -1) {
						digest.update(buf, 0, n);
						totalBytes += n;
					}
					retVal = isCheckValid(digest.digest(), adFileCheck);
				} finally {
					// Closing in finally releases the file even when reading or digesting throws.
					is.close();
				}
			}
			VLog.d("checkAdFileValidity",
							"fileValid="+retVal+". bytes = "+totalBytes);
		} catch ( Exception e) {
			VLog.i("checkAdFileValidity", "Exception while checking file "+adFileName+": "+e);
		} catch (Throwable t){
			VLog.x("checkAdFileValidity", "Throwable: "+t);
		}
		
		if(!retVal){
			Elmelia.deleteFile(ctx,adFileName);
		}
		
		return retVal;		
	}	

	/**
	 * Each byte is masked to 0–255 and padded to two hex digits: byte -1 becomes "ff" and byte 5
	 * becomes "05", so a 16-byte MD5 gives 32 characters.
	 */
	static String convertDigest(byte[] digest){
		StringBuffer hexDigest = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			if( (0x000000ff & digest[i]) < 16){				
				hexDigest.append("0");
			}
			hexDigest.append(Integer.toHexString(0x000000ff & digest[i]));
		}
		return hexDigest.toString();
	}
	
	/**
	 * The case-insensitive compare lets an uppercase expected hash match this lowercase output.
	 */
	static boolean isCheckValid(byte[] digest, String check){
		String digestStr = convertDigest(digest);
		VLog.d("isCheckValid", "match = "+digestStr.equalsIgnoreCase(check)+"("+digestStr+","+check+")");
		return digestStr.equalsIgnoreCase(check);
	}

	/**
	 * Returns the same path the file helpers use, but does not create it.
	 */
	static File getCacheDir(Context ctx){
		return new File(ctx.getCacheDir(),Elmelia.VDO_DIR_NAME);
	}
	

	static void beginSession(Context ctx, String apiKey){
		
	}

	static void endSession(Context ctx, String apiKey){
		
	}

	/**
	 * This map has no network, start-time, duration or OS values, so those tokens from the
	 * template stay literal in the signed URL.
	 */
	static String getPlaylistUrl(String apiKey){
		Map<String,String> replaceMap = createInitReplaceMap("cid", "adid", AdType.preapp, apiKey);
		String playlistUrlStr = Elmelia.replaceVars(Elmelia.PLAYLIST_URL, replaceMap);
		playlistUrlStr = Elmelia.signUrl(playlistUrlStr);
		return playlistUrlStr;
	}

	/**
	 * The Context overload fills every token in the template before signing.
	 */
	static String getPlaylistUrl(String apiKey, Context ctx){
		Map<String,String> replaceMap = createInitReplaceMap("cid", "adid", AdType.preapp, apiKey, ctx);
		String playlistUrlStr = Elmelia.replaceVars(Elmelia.PLAYLIST_URL, replaceMap);
		playlistUrlStr = Elmelia.signUrl(playlistUrlStr);
		return playlistUrlStr;
	}
	
}
