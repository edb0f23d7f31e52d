/*
 * Shared constants and static helpers for an Android ad client: it builds and signs the playlist
 * request URL, reads ad display settings from the "chsettings" configuration with built-in
 * fallbacks, sends tracker URLs and routes ad completion callbacks to VDO. initialize should run
 * before getPlaylistUrl, or the device id sent is "noinit". URL building runs getURL,
 * createInitReplaceMap, replaceVars and then signUrl, in that order. The static fields
 * VDOADS_API_URI, AD_FETCH_URI, initialized and devId are process-wide state shared by every
 * caller.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

final class VDOCommons{
		//Test Configuration
		final static int DEV_PACKAGE=0, SLOW_SERVER_TEST=0, LIVE_SERVER_TEST=0;

		//Server INFO & keys :
		static String VDOADS_API_URI = null;
		/**
		 * Both URI templates stay null until getURL assigns them, and getPlaylistUrl calls getURL
		 * each time before reading them.
		 */
		static String AD_FETCH_URI = null;
		final static String PLAYLIST_VER = "2_8_A";
		/**
		 * Each key is a regular expression with escaped brackets, because replaceVars and signUrl
		 * pass them to replaceAll and replaceFirst, so "\\[vdo_ver\\]" matches the literal text
		 * "[vdo_ver]" in a template.
		 */
		final static String REPLACE_STR_KEY_VER = "\\[vdo_ver\\]";
		final static String REPLACE_STR_KEY_AK = "\\[vdo_ak\\]";
		final static String REPLACE_STR_KEY_CID = "\\[vdo_ci\\]";
		final static String REPLACE_STR_KEY_ADID = "\\[vdo_ai\\]";
		final static String REPLACE_STR_KEY_CHID = "\\[vdo_chi\\]";
		final static String REPLACE_STR_KEY_ADTYPE = "\\[vdo_at\\]";
		final static String REPLACE_STR_KEY_DEVID = "\\[vdo_di\\]";
		final static String REPLACE_STR_KEY_DEVTYPE = "\\[vdo_dt\\]";
		final static String REPLACE_STR_KEY_MEAS = "\\[vdo_measure\\]";
		final static String REPLACE_STR_KEY_TS = "\\[vdo_ts\\]";
		final static String REPLACE_STR_KEY_DUR = "\\[vdo_du\\]";
		final static String REPLACE_STR_KEY_SIGN = "\\[vdo_sign\\]";
		final static String REPLACE_STR_KEY_NT = "\\[vdo_nt\\]";
		final static String REPLACE_STR_KEY_ST = "\\[vdo_st\\]";
		final static String REPLACE_STR_KEY_OS = "\\[vdo_os\\]";
		
		
		/**
		 * Guards initialize so the ANDROID_ID lookup runs once per process; devId keeps "noinit"
		 * until then.
		 */
		static boolean initialized=false;
		static String devId="noinit";

		//Ad Themes parameters
		final static double AD_ANIM_PERIOD=0.5;
		final static int VDO_AD_PREPP_AFTER= 300;
		/**
		 * Default pre-app timeout, returned by returnPreAppTimeOut when the setting is missing or
		 * zero; configured values are clamped to the range 2 to 20.
		 */
		final static int VDO_PREAPP_TIMEOUT=5;
		final static int VDO_BUFFER_KILL_TIMER=10;
		final static int VDO_IDLE_TTM_TIMER=10;
		final static String VDO_AD_TITLE="Advertisement";
		
		final static Boolean VDO_AD_TRANS_TAKEOVER= true;
		final static int VDO_SK_BTN_LOC=0; 
		final static int VDO_SK_BAR_LOC=0;
		final static int VDO_ANIM=1;
		final static double VDO_BG_ALPHA=0.65;
		final static double VDO_MINIMUM_AD_TIMEOUT=3; 
		final static int VDO_SKIP_AFTER=2;
		
		// handler message types
	    final static int MESSAGE_TYPE_DATA_INTERSTITIAL = 1;
	    final static int MESSAGE_TYPE_DATA_INTERSTITIAL_WITH_SPLASH = 2;
	    final static int MESSAGE_TYPE_DATA_BANNER = 3;
	    final static int MESSAGE_TYPE_DATA_BANNER_CLICK = 4;
	    final static int MESSAGE_DISMISS_SPLASH = 5;
	    final static int MESSAGE_FAILURE_AD_DISMISS_SPLASH = 6; 
	    final static int MESSAGE_FAILURE_AD_CLEAN_EXIT = 7; 
	    final static int MESSAGE_AD_DATA_RECEIVED = 8;
	    final static int MESSAGE_NO_AD_DATA_RECEIVED = 9;

	    // status bar heights per screen density
	    private final static int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	    private final static int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	    private final static int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
		
	    /**
	     * Synchronized so that two threads calling it together cannot both run the lookup; a null
	     * id from the system becomes a fixed marker string rather than staying null.
	     */
	    synchronized static void initialize(Context ctx){
	    	if(initialized)
	    		return;
			devId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
			if (devId==null){
				devId="NO_ID_FROM_ANDROID";
			}
			initialized=true;
	    }
	    
		public static void getURL(){
			VDOADS_API_URI = new String("http://serve.adserver.example/adserver/appResolver.php?ver=[vdo_ver]&di=[vdo_di]&ak=[vdo_ak]&nt=[vdo_nt]&dt=[vdo_dt]&al=0.0&lo=0.0&lt=0.0&st=[vdo_st]&du=[vdo_du]&rf=1&os=[vdo_os]&t=[vdo_sign]");
			AD_FETCH_URI = new String("http://serve.adserver.example/adserver/html5/adFetch/?output=xhtml");
		}
		
		
		static String getPlaylistUrl(String key, Context ctx){
			
			getURL();
			Map<String, String> replaceMap = createInitReplaceMap(key, ctx);
			String playlistUrlStr = replaceVars(VDOADS_API_URI, replaceMap);
			// Signing must come after replaceVars because the signature token has no entry in the
			// replace map, so it survives substitution, and the hash then covers the final
			// substituted query values.
			playlistUrlStr= signUrl(playlistUrlStr);
			
			return playlistUrlStr;
		}
		
		/**
		 * Hashes the query text between the '?' and "&t=" with a fixed suffix appended, using MD5
		 * rendered as lowercase hex. For "p.php?ver=2_8_A&di=x&t=[vdo_sign]" the hashed text is
		 * "ver=2_8_A&di=x" plus the suffix. If "&t=" is absent or comes before the query start, or
		 * hashing throws, the token is replaced by an empty string.
		 */
		static String signUrl(String urlStr){
			String signatureReplaceStr=""; 
			try{
				  int startIndex = (urlStr.indexOf('?')+1);
				  int endIndex =urlStr.indexOf("&t=");
				  if (startIndex>=0 && startIndex <urlStr.length() && endIndex>startIndex && endIndex<urlStr.length()){
					  String substr = urlStr.substring(startIndex,endIndex).concat("SIGNING_SALT_PLACEHOLDER");
					  MessageDigest digest = MessageDigest.getInstance("MD5");
					  // getBytes uses the platform default charset, so the bytes hashed depend on
					  // that charset for any non-ASCII characters in the query.
					  signatureReplaceStr = convertDigest(digest.digest(substr.getBytes())); 
					  Elmelia.VLog.logSilently("Elmelia:signTrk", "md5:"+signatureReplaceStr+". str:"+urlStr);
				  }
				  else
					signatureReplaceStr = ""; 
				  
				} catch(Exception e){
				    Elmelia.VLog.i("Elmelia", "Exception while creating digest");
				}
			
			urlStr = urlStr.replaceFirst(REPLACE_STR_KEY_SIGN, signatureReplaceStr);
			return urlStr;
		}
		

		/**
		 * Collects the values substituted into the playlist template: version, URL-encoded device
		 * model, device id, network type, start time, elapsed seconds, OS release and the caller's
		 * key.
		 */
		static Map<String, String> createInitReplaceMap(String key, Context ctx){
			
			HashMap<String, String> replaceMap = new HashMap<String, String>();
			
			String ntype = "unknown";
			try{
				ConnectivityManager cmgr =  (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo mobileInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				// Wi-Fi wins when both networks are available. Any exception here, such as a
				// missing permission or a null NetworkInfo, leaves ntype at "unknown".
				if (wifiInfo.isAvailable())
					ntype = "wifi";
				else if (mobileInfo.isAvailable())
					ntype = "carrier";
				else
					ntype = "unknown";
			}
			catch(Exception e){
				Elmelia.VLog.d("ELMELIA", "No permission to access network state");
			}
			
			Elmelia.VLog.d("ELMELIA", Build.VERSION.RELEASE); 
			Elmelia.VLog.d("ELMELIA", "network type = "+ntype);
			Elmelia.VLog.d("ELMELIA", "StartTime = "+VDO.getStartTimeSec(ctx));
			Elmelia.VLog.d("ELMELIA", "Duration "+(System.currentTimeMillis()/1000-VDO.getStartTimeSec(ctx)));
			
			replaceMap.put(REPLACE_STR_KEY_VER, PLAYLIST_VER);
			try {
				// If UTF-8 encoding fails the device-type entry is never added, so "[vdo_dt]"
				// stays unreplaced in the URL.
				replaceMap.put(REPLACE_STR_KEY_DEVTYPE, java.net.URLEncoder.encode("A_"+Build.MODEL, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			replaceMap.put(REPLACE_STR_KEY_DEVID, devId);
			replaceMap.put(REPLACE_STR_KEY_NT, ntype);
			replaceMap.put(REPLACE_STR_KEY_ST, ""+VDO.getStartTimeSec(ctx));
			// Elapsed whole seconds since the start time reported by VDO; a start of 1000 with a
			// current time of 1060000 ms gives 60.
			replaceMap.put(REPLACE_STR_KEY_DUR, ""+(System.currentTimeMillis()/1000-VDO.getStartTimeSec(ctx)));
			replaceMap.put(REPLACE_STR_KEY_OS, Build.VERSION.RELEASE);
			replaceMap.put(REPLACE_STR_KEY_AK, key);
			return replaceMap;
		}
		
		/**
		 * Applies each map entry in turn with replaceAll, so every occurrence of a key is
		 * replaced; the keys are regexes and HashMap iteration order is unspecified, which matters
		 * only if one replacement value contains another key.
		 */
		static String replaceVars(String in, Map<String, String> replacementMap){
			String out = in;			
			for (String from : replacementMap.keySet()){
				out = out.replaceAll(from,replacementMap.get(from));
			}
			Elmelia.VLog.logSilently("Elmelia", in + " converted to "+out);
			return out;
		}

		/**
		 * Masks each byte with 0xFF to drop the sign, then left-pads values below 16 with a zero;
		 * byte -1 becomes "ff" and byte 10 becomes "0a", so a 16-byte MD5 yields 32 characters.
		 */
		static String convertDigest(byte[] digest){
			StringBuffer hexDigest = new StringBuffer(); 
			for (int i = 0; i < digest.length; i++) {
				if ((0xFF & digest[i]) < 0x10) {
					hexDigest.append("0");
				}
				hexDigest.append(Integer.toHexString(0xFF & digest[i]));
			}
			return hexDigest.toString();
		}
		

		/**
		 * Reads "preapptimeout" as a String; 0 means the default of 5, values below 2 become 2 and
		 * values above 20 become 20, so 1 gives 2, 25 gives 20 and 7 stays 7.
		 */
		static int returnPreAppTimeOut()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			if(chSettings != null)
			{
				String value=(String) chSettings .get("preapptimeout");
				if(value != null)
				{
					int preAppTimeOut=Integer.parseInt(value);
					if(preAppTimeOut==0)
					
						return VDOCommons.VDO_PREAPP_TIMEOUT; 
					else if(preAppTimeOut <2)
						return 2;
					else if(preAppTimeOut >20)
						return 20;
					else 
						return preAppTimeOut; 
				
				}
				else
					return VDOCommons.VDO_PREAPP_TIMEOUT; 
				
			}
			else 
				return VDOCommons.VDO_PREAPP_TIMEOUT; 
		}
		/**
		 * Returns null when there is no "chsettings" map; otherwise each list element is turned
		 * into its toString form.
		 */
		static String[] returnCacheIncludeHost()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			if(chSettings != null)
			{
				ArrayList<Object> list=(ArrayList)chSettings.get("cache_include_host_substring");
				return convertObjectToString(list.toArray());
				
			}
			else 
				return null;
		}
		static String[] returnCacheExcludeHost()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			if(chSettings != null)
			{
				ArrayList<Object> list=(ArrayList)chSettings.get("cache_exclude_host_substring");
				return convertObjectToString(list.toArray());
				
			}
			else 
				return null;
		}
		static String[] returnCacheIncludeNonHost()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			if(chSettings != null)
			{
				ArrayList<Object> list=(ArrayList)chSettings.get("cache_include_nonhost_substring");
				return convertObjectToString(list.toArray());
				
			}
			else 
				return null;
		}
		static String[] returnCacheExcludeNonHost()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			if(chSettings != null)
			{
				ArrayList<Object> list=(ArrayList)chSettings.get("cache_exclude_nonhost_substring");
				return convertObjectToString(list.toArray());
				
			}
			else 
				return null;
		}
		/**
		 * Produces an array of the same length as the input, holding each element's toString
		 * result.
		 */
		static String [] convertObjectToString(Object[] in)
		{
			String []returnStr=new String [in.length]; 
			for(int i=0;i<in.length;i++)
				returnStr[i]=in[i].toString();
			return returnStr;
		}

		/**
		 * Falls back to "Advertisement" when the settings or the "vdoTitle" entry are absent.
		 */
		static String returnAdTitle()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			if(chSettings != null)
			{
				String value=(String) chSettings.get("vdoTitle");
				if(value != null)
					return value;
				else
					return VDO_AD_TITLE;
				
			}
			else
				return VDO_AD_TITLE;
		}
		
	    /**
	     * The result is the top edge of the decor view's visible display frame in pixels.
	     */
	    static int findStatusBarHeight(Activity activity)
	    {
	    	DisplayMetrics displayMetrics = new DisplayMetrics();
	    	WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
	    	wm.getDefaultDisplay().getMetrics(displayMetrics);
	    	
	    	Rect rectgle= new Rect();
	    	Window window= activity.getWindow();
	    	window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
	    	int StatusBarHeight= rectgle.top;
	    	int contentViewTop= 
	    	    window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
	    	return StatusBarHeight;
	    }
		
		/**
		 * Boolean.parseBoolean gives true only for "true" in any case, so a value such as "1"
		 * yields false; an empty, missing or non-String entry falls back to VDO_AD_TRANS_TAKEOVER.
		 */
		static Boolean returnIsTakeOver()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			
			String value= "1";
			try{
				
				if(chSettings != null)
				{
					value=(String) chSettings.get("transTO");
					if(value != null)
					{
						if(value.length()==0)
							return VDO_AD_TRANS_TAKEOVER;
						else
							return Boolean.parseBoolean(value);
					}
					else 
						return VDO_AD_TRANS_TAKEOVER;
					
				}
				else 
					return VDO_AD_TRANS_TAKEOVER;
				
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing booelan in returnIsTakeOver");
				
			}
			return VDO_AD_TRANS_TAKEOVER;
		}
		
		/**
		 * Empty or missing "vdoskLoc" gives the default of 0; a non-numeric or non-String value
		 * throws inside the try and also returns 0.
		 */
		static int returnBtnLoc()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			String loc=null;
			try{
				
				if(chSettings != null)
				{
					loc= (String) chSettings.get("vdoskLoc");
					if(loc != null)
					{
						
						if(loc.length()==0)
							return VDO_SK_BTN_LOC;
						else
							return Integer.parseInt(loc);
					}
					else 
						return VDO_SK_BTN_LOC;
				}
				else
					return VDO_SK_BTN_LOC;
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in returnBtnLoc");
				return VDO_SK_BTN_LOC;
			}
			
		}
		/**
		 * Same parsing rules as returnBtnLoc, applied to the "vdoBarLoc" key.
		 */
		static int returnSkBarLoc()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			String loc=null;
			try{
				
				if(chSettings != null)
				{
					loc= (String) chSettings.get("vdoBarLoc");
					if(loc!= null)
					{
						
						if(loc.length()==0)
							return VDO_SK_BAR_LOC;
						else
							return Integer.parseInt(loc);
					}
					else 
						return VDO_SK_BAR_LOC;
				}
				else
					return VDO_SK_BAR_LOC;
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in returnSkBarLoc");
				return VDO_SK_BAR_LOC;
			}
			
		}
		/**
		 * Same parsing rules as returnBtnLoc, applied to "vdoAnim" with a default of 1.
		 */
		static int returnAnimationID()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			String anim=null;
			try{
				
				if(chSettings != null)
				{
					anim=(String) chSettings .get("vdoAnim");
					if(anim != null)
					{
						
						if(anim.length()==0)
							return VDO_ANIM;
						else
							return Integer.parseInt(anim);
					}
					else
						return VDO_ANIM;
				}
				else
					return VDO_ANIM;
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in returnAnimationID");
				return VDO_ANIM;
				
			}
			
		}
		
		/**
		 * Parses "alpha" as a double; empty, missing or unparseable values give 0.65.
		 */
		static double returnAlpha()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			String alpha=null;
			try{
				
				if(chSettings!= null)
				{
					alpha= (String) chSettings .get("alpha") ;
					if(alpha != null)
				
					{
						if(alpha.length()==0)
							return VDO_BG_ALPHA;
						else
							return Double.parseDouble(alpha);
					}
					else
						return VDO_BG_ALPHA;
				}
				else
					return VDO_BG_ALPHA;
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing Double in returnAlpha");
				return VDO_BG_ALPHA;
			}
			
		}
		/**
		 * Unlike the String-based settings, "skipas" must be stored as an Integer: a missing entry
		 * unboxes null and a String fails the cast, and both exceptions are caught and return 2.
		 * Zero is kept, negatives become 2.
		 */
		static int showCloseButtonAfter()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			Integer skipAfter=0;
			try{
				
				if(chSettings != null)
				{
					skipAfter= (Integer) chSettings .get("skipas");
					if(skipAfter < 0)
						return VDO_SKIP_AFTER;
					return skipAfter;
				}
				else
					return VDO_SKIP_AFTER;
			}
			catch(Exception e)
			{
				Elmelia.VLog.i("Elmelia", "Exception while parsing Integer in showCloseButtonAfter");
				return VDO_SKIP_AFTER;
			}
			
		}
		/**
		 * Accepts any stored type by using its toString, so an Integer 5 becomes 5.0; an empty or
		 * missing value gives 3.
		 */
		static double returnMinAdFetchTO()
		{
			HashMap<String, Object> chSettings = PropertyList.getHashConfiguration("chsettings");
			String timeout= null;
			if(chSettings != null)
			{
				Object value = chSettings .get("vdoAdTO");
				if (value != null)
				{
					timeout=new String(value.toString());
				}
				if(timeout!= null)
				{
					
					if(timeout.length()==0)
						return VDOCommons.VDO_MINIMUM_AD_TIMEOUT;
					else
						return Double.parseDouble(timeout);
				}
				else
					return VDOCommons.VDO_MINIMUM_AD_TIMEOUT;
				
			}
			else
				return VDOCommons.VDO_MINIMUM_AD_TIMEOUT;
		}
		
		// ad type ids: 44289 pre-app / banner, 44290 in-app
		static int convertAdTypeStringToID(String adtypestring)
		{
			if(adtypestring.equalsIgnoreCase("preappvideo"))
				return 44289;
			else if(adtypestring.equalsIgnoreCase("vdobanner"))
				return 44289;
			else if(adtypestring.equalsIgnoreCase("inappvideo"))
				return 44290;
			else
				return -1;
		}
		/**
		 * With boOnlyCheck true this only reports whether the "kTempLinearAds" flag exists. With
		 * it false, the first call sets the flag and returns false, and later calls send the "apl"
		 * tracker and return true.
		 */
		static boolean checkIfAdIsPlaying(boolean boOnlyCheck)
		{
			if(PropertyList.getConfiguration("kTempLinearAds")==null)
			{
				if(!boOnlyCheck)
					PropertyList.setPropertyValueForKey("kTempLinearAds", "true");
				return false;
			}
			else
			{
				if(!boOnlyCheck)
					VDOCommons.updateAndSendTracker("na", Elmelia.TrackerType.apl);
				return true;
			}
				
		}

		/**
		 * Only "preappvideo" and "inappvideo" have their own tracker keys; any other type,
		 * including "na" and "vdobanner", reads "bannertracker". Nothing is sent if that entry or
		 * the requested tracker type is missing.
		 */
		static void updateAndSendTracker(String adType, Elmelia.TrackerType trackerType)
		{
			
			if(adType.equalsIgnoreCase("preappvideo"))
				adType="preapptracker";
			else if(adType.equalsIgnoreCase("inappvideo"))
				adType="inapptracker";
			else
				adType="bannertracker";
			Elmelia.VLog.d(VDOCommons.class, "Sending tracker for adtype :"+adType);
			EnumMap<Elmelia.TrackerType, String> trkListMap= null;
			trkListMap = (java.util.EnumMap<com.elmelia.client.android.Elmelia.TrackerType, java.lang.String>) PropertyList.getConfigurationObject(adType);
			if(trkListMap!=null)
			{
				String trkStr= trkListMap.get(trackerType);
				if(trkStr!=null)
				{
					Map<String, String> replaceMap = Elmelia.createFinalReplaceMap(-1);
					trkStr= Elmelia.replaceVars(trkStr, replaceMap);
					Elmelia.VLog.d(VDOCommons.class, "Calling tracker :"+trkStr);
					// As in getPlaylistUrl, substitution runs before signing so that the signature
					// covers the final values.
					trkStr= Elmelia.signUrl(trkStr);
					new FollowUrlTask().execute(trkStr);
					
				}
			}
		}

		// ad type ids: 44289 pre-app, 44290 in-app, 44291 banner
		static void invokeCallback(VDOAdObject adObject, int adCode, boolean status, boolean ui)
		{
			// The ad object's own type overrides adCode. With no object, the current ad from VDO
			// is used for the callbacks, while adCode alone selects the branch.
			int adType=adCode;
			if(adObject!=null)
				adType=adObject.returnAdtypeForObject();
			else
				adObject=VDO.currentAdObject;
			
			if(adType==44290)
			{
				// When the ad's UI was shown, dismissal is reported first and the current ad is
				// cleared before the played or no-ad callback runs.
				if(ui)
				{
					VDO.interstitialDidDismiss(adObject);
					VDO.currentAdObject=null;
				}
				if(!status)
				{
					
					VDO.noInApp(adObject);
				}
				else
					VDO.playedInApp(adObject);
			}
			else if(adType==44289)
			{
				if(ui)
				{
					VDO.interstitialDidDismiss(adObject);
					VDO.currentAdObject=null;
				}
				if(!status)
				{
					VDO.noPreApp(adObject);
				}
				else
					VDO.playedPreApp(adObject);
			}
			else if(adType==44291)
			{
				// Banners ignore status; only a UI end reports the tap as ended and clears the
				// current banner view.
				if(ui)
				{
						VDO.bannerTapEnded(VDO.currentBannerView );
						VDO.currentBannerView= null;
				}
			}
		}
}
