/*
 * Fetches a Thrift binary ad response, either over HTTP or from a local file, decodes it and hands
 * each ad to a downloader and a queue. retrieveAds starts a new thread running retrieveTask, which
 * takes the network path when source starts with "http" and otherwise treats source as a file
 * path. Both paths feed processResponse, and every outcome is reported through
 * AdManager.sendMessage with a numeric code. The shuttingDown flag, set by willShutdown, is read
 * by processResponse to stop queuing ads and updating the queue.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.DisplayMetrics;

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

public class ThriftSource implements AdDataSource
{
    private String source;
    private Context context;
    private WakeLock wakeLock;

    /**
     * Set to true only by willShutdown and never reset here; it is read per ad and again before
     * the queue update in processResponse.
     */
    private boolean shuttingDown;

    public ThriftSource(Context context)
    {
        // The default begins with "http", so retrieveTask takes the network path until setSource
        // supplies something else.
        this.source = "http://adserver.example/ad";
        shuttingDown = false;
        this.context = context;
    }

    @Override
    public void willShutdown()
    {
        shuttingDown = true;
    }

    /**
     * Builds the query from the app id and version, the formatted device id, the display size and
     * the location. A 480 by 800 display yields "480x800", which is sent as both AR and SR.
     */
    private static String buildQueryString()
    {
    	AdManager manager = AdManager.getInstance();
    	
        String appId = manager.mService.getApplicationId();
        String appVersion = manager.mService.getApplicationVersion();
        String udid = DeviceHelper.formatUdid(DeviceHelper.getDeviceId());

        // Get Screen Resolution
        DisplayMetrics metrics = new DisplayMetrics();
        DeviceHelper.getDisplay().getMetrics(metrics);
        String screen = metrics.widthPixels + "x" + metrics.heightPixels;

        // Lat/Lon;Geolocation
        double[] coordinates = DeviceHelper.getLocation();

        String query = null;
        try {
            // Locale.US keeps %f using a dot, so a latitude of 12.5 becomes "12.500000" whatever
            // the device locale is. The app version, device and version strings are URL-encoded,
            // while appId, screen and udid are inserted as they are. coordinates must hold at
            // least two values.
            query = String.format(Locale.US,
                    "?appID=%s&appv=%s&p=2&build=%s&AR=%s&SR=%s&udid=%s&lat=%f&lon=%f&d=%s&v=%s",
                    appId, URLEncoder.encode(appVersion, "UTF-8"), "2.2.9", screen,
                    screen, udid, coordinates[0], coordinates[1],
                    URLEncoder.encode(PlatformInfo.ANDROID_DEVICE, "utf-8"),
                    URLEncoder.encode(PlatformInfo.ANDROID_VERSION, "utf-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            AdDownloader.logDebug("UTF-8 is not a supported encoding on this device: " + e.toString());
        }
        // Stays null if encoding threw.
        return query;
    }

    @Override
    public void setSource(String source)
    {
        this.source = source;
    }

    @Override
    public String getSource()
    {
        // The query is rebuilt on every call, so the returned URL reflects the current location
        // and display at that moment.
        return source + buildQueryString();
    }

    @Override
    public void pauseDownloads()
    {
    }

    @Override
    public void resumeDownloads()
    {
    }

    private Runnable retrieveTask = new Runnable()
    {

        @Override
        public void run()
        {
            if (source.startsWith("http"))
            {
            	AdManager manager = AdManager.getInstance();
            	
            	// Returns before the wake lock is created, so there is nothing to release on this
            	// path.
            	if(!DeviceHelper.isNetworkAvailable())
            	{
                    AdDownloader.logInfo("No network connection. Cannot complete ad server request...");
                    manager.sendMessage(1, null);
            		return;
            	}
            	
            	String request = source.concat(buildQueryString());

                AdDownloader.logInfo("Ad Server URL: " + request);
                HttpClient client = new DefaultHttpClient();

                HttpGet get = new HttpGet(request);
                BinaryResponseHandler handler = new BinaryResponseHandler();

                byte[] responseBody = null;

                // Try to acquire a partial wake lock while the device is processing the server response
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AdClientSDK");
                try
                {
                    // Without the wake lock permission this throws SecurityException; the request
                    // still proceeds, and the isHeld check below avoids releasing a lock that was
                    // never taken.
                    wakeLock.acquire();
                }
                catch (SecurityException e)
                {
                    AdDownloader.logError("Unable to acquire the partial wake lock..." + e.toString());
                }

                // Connect to the ad server
                try
                {
                    // On either exception responseBody stays null, so control falls into the
                    // empty-response branch.
                    responseBody = client.execute(get, handler);
                }
                catch (ClientProtocolException e)
                {
                    AdDownloader.logError("Error processing ad server response: " + e.toString());
                }
                catch (IOException e)
                {
                    AdDownloader.logError("Error processing ad server response: " + e.toString());
                }

                // Runs whether or not execute succeeded, freeing the client's connections before
                // the body is processed.
                client.getConnectionManager().shutdown();

                // A body of exactly one byte is handled like an empty one and is never
                // deserialized.
                if (responseBody != null && responseBody.length > 1)
                {
                    processResponse(responseBody);
                }
                else
                {
                    AdDownloader.logDebug("Empty response returned from the ad server");
                    manager.sendMessage(3, null);
                }

                // Release the wake lock
                if (wakeLock != null && wakeLock.isHeld())
                {
                    // Released only after processResponse, so the lock also covers decoding and
                    // the starting of downloads.
                    wakeLock.release();
                }
            }
            else
            {
            	AdManager manager = AdManager.getInstance();
            	
                // Open a file, and read the thrift binary data
                File f = new File(source);
                if (f.exists())
                {
                    try
                    {
                        FileInputStream stream = new FileInputStream(f);
                        // The buffer is sized from the file length cast to int and filled by a
                        // single read call.
                        byte[] content = new byte[(int) f.length()];
                        stream.read(content);
                        stream.close();
                        processResponse(content);
                    }
                    catch (IOException e)
                    {
                    	// Returns without sending code 3, unlike the paths that reach
                    	// processResponse.
                    	manager.sendMessage(2, "Error reading source: " + e.toString());
                        return;
                    }
                }
                else
                {
                	manager.sendMessage(2, "DataSource does not exist: " + source);
                }

            }

        }

    };
    @Override
    public void retrieveAds()
    {
        // Each call starts a separate thread, so overlapping calls run their fetches
        // independently.
        Thread thread = new Thread(retrieveTask);
        thread.start();
    }

    private void processResponse(byte[] data)
    {
        // Process the retrieved content
    	AdManager manager = AdManager.getInstance();
        // The binary protocol factory has to match the encoding the response was written with, or
        // deserialize throws TException.
        TDeserializer des = new TDeserializer(new TBinaryProtocol.Factory());
        MMSlotZeroResponse sr = new MMSlotZeroResponse();
        try
        {
            des.deserialize(sr, data);
        }
        catch (TException e)
        {
        	// A decode failure ends here with code 2, so code 3 is not sent for this response.
        	manager.sendMessage(2, "Could not process thrift: " + e.toString());
            return;
        }

        AdDownloader.logInfo("Advertisements in response: " + sr.getAdDownloadsSize());

        Iterator<MMAdDownload> iter = sr.getAdDownloadsIterator();

        new ArrayList<Object>();

        // Parse the response
        AdvertisementQueue advertisementQueue = new AdvertisementQueue();
        while (iter.hasNext())
        {
            MMAdDownload download = iter.next();
            Advertisement newAd = Advertisement.fromDownload(download);
            // During shutdown the ad is neither downloaded nor queued, but iteration still runs to
            // the end.
            if (!shuttingDown)
            {
                // Begin downloading the ad's data unless it is already known
                if (!advertisementQueue.ads.contains(newAd))
                {
                    AdDownloader downloader = new AdDownloader(newAd);
                    downloader.start();
                }
                else
                {
                    // A repeated ad gets no second downloader; it is only marked cached and still
                    // added to the queue.
                    newAd.setCached(true);
                }

                advertisementQueue.ads.add(newAd);
                AdDownloader.logDebug("Loaded advertisement: " + newAd.getIdentifier());
            }
        }

        if (!shuttingDown)
        {
            // Skipped during shutdown, leaving the ads collected so far unpublished.
            advertisementQueue.update();
        }

        // The process is now complete
       manager.sendMessage(3, null);
    }
}
