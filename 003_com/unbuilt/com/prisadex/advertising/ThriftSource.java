package com.prisadex.advertising;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.prisadex.analytics.BinaryResponseHandler;
import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

/**
 * Gets a Thrift binary ad response from an HTTP source or a local file and reports to AdManager.
 * It sends code 1 when there is no network, code 2 with a text on read or parse errors, and code 3
 * once a response is handled.
 */
public class ThriftSource implements AdSource {

	private String source = "http://a.adserver.example/ad";
	private Context context;
	/**
	 * Set by willShutdown. After that, parseResponse starts no downloads and skips commit, but
	 * still sends code 3.
	 */
	private boolean shutdownRequested = false;
	private PowerManager.WakeLock wakeLock;
	
	public ThriftSource(Context context) {
		this.context = context;		
	}
	
	@Override
	public void willShutdown() {
		this.shutdownRequested = true;
	}
	
	/**
	 * Returns null if UTF-8 encoding is unavailable. Locale.US keeps a '.' decimal point in lat
	 * and lon, and %f gives six decimals, e.g. 52.520008. geo must hold at least two values.
	 */
	private static String buildQuery(){
		AdManager manager = AdManager.getInstance();
		String appID = manager.mService.getApplicationId();
		String appVersion = manager.mService.getApplicationVersion();		
		String deviceId = DeviceInfo.encodeDeviceId(DeviceInfo.getDeviceId());
		
		//get the current ad size and screen size
		DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = DeviceInfo.getDisplay();
        display.getMetrics(displayMetrics);
        String adPixels = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
		// Both AR and SR carry the full display size in pixels, e.g. 480x800.
		String screenPixels = adPixels;

        // get the current device latitude and longitude
        double[] geo = DeviceInfo.getLocation();
        
		String query = null;
		try {
			query = String.format(Locale.US, "?appID=%s&appv=%s&p=2&build=%s&AR=%s&SR=%s&udid=%s&lat=%f&lon=%f&d=%s&v=%s",
								appID, URLEncoder.encode(appVersion,"UTF-8"), "2.2.9", adPixels, screenPixels,
								deviceId, geo[0], geo[1], URLEncoder.encode(Platform.ANDROID_DEVICE, "utf-8"),
								URLEncoder.encode(Platform.ANDROID_VERSION, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			AdDownloader.logDebug("UTF-8 is not a supported encoding on this device: " + e.toString());
		}
		
		return query;
	}
	
	public void setSource(String source){
		this.source = source;
	}

	public String getSource(){
		// Each call rebuilds the query, so the location and display size are read anew.
		return source + buildQuery();
	}

	/*
	 * No-op implementation.
	 */	
	public void pauseDownloads() {
	}
	
	/*
	 * No-op implementation.
	 */
	public void resumeDownloads() {
	}

    // Spin up a new thread to process the incoming request.
    private Runnable fetchTask = new Runnable(){

		public void run() {
			
			// Any source starting with "http", https included, is fetched over the network.
			// Everything else is read as a file path.
			if (source.startsWith("http")) {
				AdManager manager = AdManager.getInstance();
				
		        // make sure we have a connection
		        boolean isConnected = DeviceInfo.isNetworkAvailable();

		        // if no network connection is reported, return immediately and complete a different way.
		        if (!isConnected) {
		        	// Send the error message so that the business logic can recover appropriately.
					AdDownloader.logInfo("No network connection. Cannot complete ad server request...");
					// Code 1 is sent before a client or wake lock is created, so there is nothing
					// to clean up on this path.
					manager.sendMessage(1, null);
		        	return;
		        }
		        
	        	// ok, open the connection ...
		 		String request = source.concat(buildQuery());
				AdDownloader.logInfo("Ad Server URL: " + request);
	        	HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(request);
				BinaryResponseHandler handler = new BinaryResponseHandler();
				
				// get the power manager of the system
				PowerManager pm = (PowerManager) ThriftSource.this.context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SampleUniversalSDK");

				// try to get the wake lock to prevent the device from going idle during requests.
				try {
					// acquire throws SecurityException without the WAKE_LOCK permission. The fetch
					// then continues without the lock.
					wakeLock.acquire();
				}
				catch(SecurityException exception) {
					AdDownloader.logError("Unable to acquire the partial wake lock..." + exception.toString());
				}
				
				byte[] responses = null;
				
				try {
					responses = (byte[]) client.execute(httpGet, handler);
				} catch (ClientProtocolException e) {
					AdDownloader.logError("Error processing ad server response: " + e.toString());
				} catch (IOException e) {
					AdDownloader.logError("Error processing ad server response: " + e.toString());
				}
				
				// A new client is created per fetch, so its connections are closed here whether or
				// not the request succeeded.
				client.getConnectionManager().shutdown();
				// A body of zero or one byte counts as empty. It is reported with code 3 and never
				// parsed.
				if (responses == null || responses.length <= 1) {
					AdDownloader.logDebug("Empty response returned from the ad server");
					manager.sendMessage(3, null);				

				} else {
					// parseResponse sends the "response processed" message once it is done.
					parseResponse(responses);
				}
				
				// release the wake lock if it is still held.
				if (wakeLock != null && wakeLock.isHeld() == true) {
					// isHeld is false if acquire failed, so release is only called on a lock this
					// thread holds.
					wakeLock.release();
				}
				
			} else {
				// otherwise treat the source as a local file to read
				AdManager manager = AdManager.getInstance(); 
				File datasource = new File(source);
				if (datasource.exists()) {
					try {
						FileInputStream stream = new FileInputStream(datasource);
						// The buffer is sized from the file length, cast to int.
						byte[] responses = new byte[(int) datasource.length()];
						stream.read(responses);
						stream.close();						
						
						parseResponse(responses);
					} catch (IOException exception) {
						manager.sendMessage(2, "Error reading source: " + exception.toString());
					}
				} else {
					manager.sendMessage(2, "DataSource does not exist: " + source);
				}
			}
		}
    }; 

    public void retrieveAds() {
        // fetch the ads on a background thread.
        Thread fetchThread = new Thread(fetchTask);
        // Every call starts its own thread, so overlapping calls fetch and parse in parallel.
        fetchThread.start();    	
    }
    
    // A simple helper method to process the response in a reusable way.
    private void parseResponse(byte[] responses) {
		AdManager manager = AdManager.getInstance();
    	// The binary protocol must match the one the server or file used to encode the response.
    	TDeserializer deserializer = new TDeserializer(new TBinaryProtocol.Factory());
    	MMSlotZeroResponse slotZeroAPIResponse = new MMSlotZeroResponse();
    	try {
			deserializer.deserialize(slotZeroAPIResponse, responses);
		} catch (TException exception) {
			manager.sendMessage(2, "Could not process thrift: " + exception.toString());
			// After a parse failure only code 2 is sent, not code 3.
			return;
		}
		
		AdDownloader.logInfo("Advertisements in response: " + slotZeroAPIResponse.getAdDownloadsSize());

		Iterator<MMAdDownload> downloads = slotZeroAPIResponse.getAdDownloadsIterator();
		ArrayList<AdDownloader> adDownloaders = new ArrayList<AdDownloader>();
		AdSet adset = new AdSet();
		
		while(downloads.hasNext())
		{
			MMAdDownload download = (MMAdDownload)downloads.next();

			Advertisement ad = Advertisement.fromDownload(download);
			// Once shutdown is requested, the remaining ads are still iterated but ignored.
			if(!shutdownRequested){
				// An ad already in the cache is marked cached instead of downloaded again. Either
				// way it is added to the cache.
				if(!adset.cache.contains(ad)){
					AdDownloader downloader = new AdDownloader(ad);
					downloader.start();
				}
				else{
					ad.setCached(true);
				}
				adset.cache.add(ad);
				
				AdDownloader.logDebug("Loaded advertisement: " + ad.getId());
			}
		}
		
		// skip finishing the ad set when a shutdown was requested
		if(!shutdownRequested){
			// The set is committed only when no shutdown was requested. Code 3 follows in both
			// cases.
			adset.commit();			
		}
		
		// send the message to indicate that the advertisement response has been fully processed.
		manager.sendMessage(3, null);		
    }

}
