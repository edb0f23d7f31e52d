package com.elmelia.client.android;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.EnumMap;
import java.util.Map;

/**
 * This class handles all the functions required for fetching the playList
 * It fetches the playList and creates the trackers for all the ad types
 */
class BackgroundPlaylist implements Runnable
{
	private static BackgroundPlaylist bgd = null;
	private Thread thd;	//Background thread in which the playList fetching network operation is performed
	private String apiKey; //api key
	private Context mCtx; //context object
	private static final Object objMutex = new Object();	//object used to synchronize multiple threads requesting playlist refresh

	/**
	 * implements singleton
	 * @param ctx
	 * @param anApiKey
	 * @return
	 */
	synchronized static BackgroundPlaylist getInstance(Context ctx,String anApiKey)
	{
		if (bgd == null)
		{
			bgd = new BackgroundPlaylist(ctx,anApiKey);
		}
		bgd.apiKey = anApiKey;
		bgd.revive(ctx);
		return bgd;
	}	

	//will create playlist object with passed parameters
	private BackgroundPlaylist(Context aCtx,String anApiKey)
	{
		mCtx = aCtx;
		apiKey=anApiKey;
		thd=new Thread(this);
		// Started from the constructor, so the first getInstance call already begins a fetch.
		thd.start();
	}
	
	//checks state of the thread and restarts thread for data fetching operation
	private void revive(Context ctx)
	{
		if (thd == null || thd.getState() == Thread.State.TERMINATED)
		{
			// The context is replaced only when a new thread is started.
			mCtx = ctx; 
			thd=new Thread(this);
			thd.start();
		}

		// Wakes any thread waiting on objMutex after each getInstance call.
		synchronized (objMutex) // wakes any thread waiting on the mutex
		{
			objMutex.notifyAll();
		}
	}

	//fetches the playList from the server and updates the adTrackers and other configuration parameters
	public void run()
	{
		Elmelia.VLog.d(this,"run method called on thread:"+thd.getId());
		// Local to one run, so the count never exceeds one and is reset on every call.
		long repeatedErrors = 0L;
		try
		{
			fetchPlayList();
			repeatedErrors = 0L;
		}
		catch (Exception ex)
		{
			repeatedErrors++;
			Elmelia.VLog.d(this,"Exception in background thread: "+Elmelia.getExceptionStack(ex)+ex);
		}
	}

	//boolean flag which returns if the playList fetch was success or failure
	//fetches the playList and updates the parsed data into the PropertyList map
	private boolean fetchPlayList() throws Exception
	{
		boolean error = false;
		// Never assigned, so the finally block below never disconnects.
		HttpURLConnection urlConnection = null;
		try
		{
			Elmelia.VLog.d(this,"Starting plist download");
			String adListUrlStr = VDOCommons.getPlaylistUrl(apiKey,mCtx);

			Elmelia.VLog.v(this,"PL url = "+adListUrlStr);
			URL adListUrl = new URL(adListUrlStr);

			URLConnection adListConn = adListUrl.openConnection();
			// Only the read timeout is set; connecting has no limit here.
			adListConn.setReadTimeout(3000);
			try
			{
				InputStream adListIS = adListConn.getInputStream();
				// The playlist is loaded into PropertyList before its basetracker entry is read.
				PropertyList.initialize(adListIS);
				String objVal = (String)PropertyList.getConfiguration("basetracker");
				createTrackers(objVal);
			}

			catch (Exception ex)
			{
				Elmelia.VLog.d(this,"Exception in background thread in function fetchPlayList:  "+Elmelia.getExceptionStack(ex)+ex);
				error = true;
			}
		}
		catch ( Exception e)
		{
			Elmelia.VLog.d(this,"Exception in background thread in function fetchPlayList:  "+Elmelia.getExceptionStack(e)+e);
			error = true;

		}
		finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}

		return !error;
	}

	//creates the trackers of every ad type from the passed baseTracker string
	void createTrackers(String aBaseTracker)
	{
		EnumMap<Elmelia.TrackerType, String> trkListMap =null;
		for (Elmelia.AdType at:Elmelia.AdType.values())
		{
			// A new map per ad type, filled with one entry for each tracker type.
			trkListMap = new EnumMap<Elmelia.TrackerType, String>(Elmelia.TrackerType.class);
			Map<String,String> replaceMap = Elmelia.createInitReplaceMap("na", "na", at, apiKey);
			for (Elmelia.TrackerType tt: Elmelia.TrackerType.values())
			{
				String finalTrkList = null;
				Elmelia.updateReplaceMap(replaceMap, tt);
				// With no basetracker, every tracker type maps to null.
				if (aBaseTracker != null)
					finalTrkList = new String(Elmelia.replaceVars(aBaseTracker, replaceMap));
				trkListMap.put(tt,finalTrkList);

				String tracker = new String(at.toString());
				String trck = new String( tracker.concat("tracker") );
				Elmelia.VLog.d(this,"Created tracker :"+trck+"And value :"+trkListMap);
				// Stored under the ad type name plus "tracker", once per tracker type, so the
				// final value holds the complete map.
				PropertyList.setPropertyValueForKey(trck,trkListMap);
			}

		}
	}
}
