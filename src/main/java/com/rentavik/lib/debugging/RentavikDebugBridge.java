/*
 * Queries an external debug app through its content provider to override logging, the primary
 * server host, and the pub and zone ids for a view. The constructor runs a one-time, process-wide
 * probe that stores the debug app's id in static state; -1 means no debug app, and each later
 * lookup returns early in that case. onHideActivity marks the settings stale, so the next
 * onShowActivity reloads the global, app and config settings before it refreshes the mapping.
 * setPubId and setZoneId only store the unmapped ids, so they must be called before setViewId or
 * onShowActivity if the lookup is to use them.
 */
package com.rentavik.lib.debugging;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.util.LoggerExt;

import java.lang.reflect.Field;
import java.util.Map;

public class RentavikDebugBridge implements IDebugBridge {
	private Context mContext = null;
	private RentavikView mRentavikView = null;	
	private String mRentavikViewId = null;
	private String mUnmappedZone = null;
	private String mUnmappedPub = null;
	private Mapping mDebugMapping = null;

	/**
	 * Stays -1 until the probe reads an AppID value; it is shared by all instances and embedded in
	 * every settings and mapping URI.
	 */
	private static int sDebugAppID = -1;
	/**
	 * Starts true so the first onShowActivity loads the settings; each onHideActivity sets it
	 * again.
	 */
	private static boolean sUpdateSettings = true;
	private static boolean sDebugAppChecked = false;
	private static boolean sOverrideLogging = false;
	/**
	 * Each constructor resets this to the current primary host; it is replaced by the debug
	 * config's server when that differs.
	 */
	private static String sServerOverride = null;
	private static LoggerExt sLog = null;
	
	private static class GlobalSettings {
		boolean mLogAll;
		GlobalSettings() {
			mLogAll = false;
		}
	}
	
	private static class AppSettings {
		boolean mLog;
		AppSettings() {
			mLog = false;
		}
	}
	
	private static class ConfigSettings {
		String mServer;
		ConfigSettings() {
			mServer = null;
		}
	}
	
	public RentavikDebugBridge(RentavikView bview) {
		mRentavikView = bview;
		mContext = mRentavikView.getContext().getApplicationContext();
		sServerOverride = UriConstants.getInstance().getPrimaryHost();
		mDebugMapping = null;
		mRentavikViewId = null;
		mUnmappedPub = null;
		mUnmappedZone = null;

		synchronized (this) {
			// The probe runs once per process, because the static flag is set at the start of
			// checkRentavikDebugApp, even if the query then fails.
			if (sDebugAppChecked == false) {
				checkRentavikDebugApp(mRentavikView.getRentavikViewId());
			}
		}
	}
	
	private void checkRentavikDebugApp(String rentavikID) {
		sDebugAppChecked = true;
		sDebugAppID = -1;
		// The logger is only fetched here, so the static settings readers rely on a bridge having
		// been constructed first.
		sLog = LoggerExt.getInstance();
		
		try {
			String rootPackage = mContext.getPackageName();
			// The query sends this app's package and the current primary host, and the AppID
			// column of the first returned row becomes the debug app id.
			String uriStr = "content://com.rentavik.debug.RentavikDebugContentProvider/containsprofile?package=" + rootPackage + "&server=" + UriConstants.getInstance().getPrimaryHost();
			Uri uri = Uri.parse(uriStr);
			ContentResolver cr = mContext.getContentResolver();
			Cursor results = cr.query(uri, null, null, null, null);
			if (results != null) {
				results.moveToFirst();
				int appIDCol = results.getColumnIndex("AppID");
				// A missing column leaves the id at -1, which turns off every later debug lookup.
				if (appIDCol > -1) {
					sDebugAppID = results.getInt(appIDCol);
				}
				results.close();
			}
		} catch(Exception e) {
			// Any exception also resets the id to -1, so the bridge behaves as if no debug app
			// were present.
			sDebugAppID = -1;
			sLog.logError(rentavikID, "Error checking debug app installed.");
			sLog.logThrowable(rentavikID, e);
		}

	}
	
	private static GlobalSettings getGlobalSettings(Context context) {
		GlobalSettings settings = new GlobalSettings();
		
		String globalSettingsUriStr = "content://com.rentavik.debug.RentavikDebugContentProvider/getglobalsettings";
		Uri globalSettingsUri = Uri.parse(globalSettingsUriStr);
		Cursor c = context.getContentResolver().query(globalSettingsUri, null, null, null, null);
		if (c != null) {
			if (c.moveToNext()) {
				int colLogAll = c.getColumnIndex("LogAll");
				// Any nonzero LogAll value turns global logging on; with no row the default false
				// stays.
				settings.mLogAll = (c.getInt(colLogAll) == 0) ? false : true; 
			}
			c.close();
		}
		return settings;
	}
	
	private static AppSettings getAppSettings(Context context) {
		AppSettings settings = new AppSettings();
		
		String loggingUriStr = "content://com.rentavik.debug.RentavikDebugContentProvider/getlogging?appid=" + sDebugAppID;
		Uri loggingUri = Uri.parse(loggingUriStr);
		Cursor c = context.getContentResolver().query(loggingUri, null, null, null, null);
		if (c != null) {
			if (c.moveToNext()) {
				int colLogging = c.getColumnIndex("Logging");
				settings.mLog = (c.getInt(colLogging) == 0) ? false : true; 
			}
			c.close();
		}
		return settings;
	}
	
	private static ConfigSettings getConfigSettings(Context context) {
		ConfigSettings settings = new ConfigSettings();
		String configUriStr = "content://com.rentavik.debug.RentavikDebugContentProvider/getactiveconfig?appid=" + sDebugAppID;
		Uri configUri = Uri.parse(configUriStr);
		Cursor c = context.getContentResolver().query(configUri, null, null, null, null);
		if (c != null) {
			if (c.moveToNext()) {
				int colServer = c.getColumnIndex("Server");
				// The Server value may be null, and in that case the current server is kept.
				String server = c.getString(colServer); 
				settings.mServer = server;
			}
			c.close();
		}
		return settings;
	}
	
	private static void getRentavikDebugSettings(Context context, String rentavikID) {
		if (sDebugAppID == -1)
			return;
		
		GlobalSettings globalSettings = getGlobalSettings(context);
		AppSettings appSettings = getAppSettings(context);
		ConfigSettings configSettings = getConfigSettings(context);
		
		// Logging counts as overridden when either the global flag or this app's flag is set, and
		// the shared logger's level is then raised to 3.
		sOverrideLogging = (globalSettings.mLogAll || appSettings.mLog);
		if (sOverrideLogging) {
			sLog.setLogLevel(3);
		}
		
		// The host is only rewritten when the configured server differs ignoring case, so an
		// upper-case spelling of the current host changes nothing.
		if ( (configSettings.mServer != null) && (configSettings.mServer.compareToIgnoreCase(sServerOverride) != 0) ) {
			sServerOverride = configSettings.mServer;
			try {
				// Reflection writes the private mPrimaryHost field of the UriConstants singleton,
				// so later host lookups return the override; on failure only a message is logged,
				// while sServerOverride already holds the new value.
				Class<?> constantsClass = Class.forName("com.rentavik.lib.constants.UriConstants");
				Field primaryHostField = constantsClass.getDeclaredField("mPrimaryHost");
				primaryHostField.setAccessible(true);
				primaryHostField.set(UriConstants.getInstance(), sServerOverride);
			} catch(Exception e) {
				sLog.logInfo(rentavikID, "Error setting the server requested by RentavikDebug.");
			}
		}
	}
	
	private void updateMapping() {
		// Cleared first, so a missing debug app, a null cursor or an empty result all leave
		// getMapping returning null.
		mDebugMapping = null;
		if (sDebugAppID == -1)
			return;
		
		String uriStr = "content://com.rentavik.debug.RentavikDebugContentProvider/getzonemapping?appid=" + sDebugAppID
				+ "&pubid=" + mUnmappedPub + "&zoneid=" + mUnmappedZone + "&viewid=" + mRentavikViewId;
		Uri uri = Uri.parse(uriStr);
		Cursor c = mContext.getContentResolver().query(uri, null, null, null, null);
		if (c != null) {
			int zoneIDCol = c.getColumnIndex("MappedZoneID"); 
			int pubIDCol = c.getColumnIndex("MappedPubID");
			
			if (c.moveToNext()) {
				String pubID = c.getString(pubIDCol);
				String zoneID = c.getString(zoneIDCol);
				mDebugMapping = new Mapping(mUnmappedPub, mUnmappedZone, pubID, zoneID, mRentavikViewId);
			}
			c.close();
		}
	}
	
	@Override
	public void destroy() {
		mContext = null;
	}

	@Override
	public void onHideActivity() {
		// The flag is static, so hiding any bridge's activity makes the next bridge shown reload
		// the settings.
		sUpdateSettings = true;
	}

	@Override
	public void onShowActivity() {
		if (sDebugAppID == -1)
			return;
		
		if (sUpdateSettings) {
			// Settings load at most once between hides, but the mapping is refreshed on every
			// show.
			getRentavikDebugSettings(mContext, mRentavikViewId);
			sUpdateSettings = false;
		}
		updateMapping();
	}

	@Override
	public void setZoneId(String zoneId) {
		mUnmappedZone = zoneId;
	}
	
	@Override
	public void setPubId(String pubId) {
		mUnmappedPub = pubId;
	}
	
	@Override
	public void setViewId(String viewId) {
		mRentavikViewId = viewId;
		// Without the debug app only the id is stored; otherwise the mapping is refreshed with the
		// pub and zone ids set so far.
		if (sDebugAppID == -1)
			return;

		updateMapping();
	}
	
	@Override
	public Mapping getMapping(Map<String, Object> params) {
		return mDebugMapping;
	}
	
	@Override
	public boolean isLoggingOverridden() {
		return sOverrideLogging;
	}
	
	@Override
	public String getServer() {
		// This is the primary host seen at construction, unless the debug config has since
		// replaced it.
		return sServerOverride;
	}
}
