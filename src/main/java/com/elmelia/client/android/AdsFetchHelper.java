package com.elmelia.client.android;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * This class handles all the network operations required for Ad fetching
 */
public class AdsFetchHelper implements Runnable
{
	private String fetchedData = null;			//will hold the data fetched for the ad
	private double timeOut;						//timeout in seconds after which request fetch should fail
	private Thread thd;							//background thread in which network operations is performed
	private AdFetchEventListener adEventlistener; //callback objects for AdFetchEventListener interface
	private VDOParser.AdParseEventListener adParseEventlistener; //callback objects for AdParseEventListener interface
	private URL requestURL;						//URL object for the ad request
	String strURL;								// string representation of the requestURL
	String adType; 								//Type of the Ad
	String bannerSize; 							//Size of the Banner ad, valid only when ad type is VDOBannerAd
	boolean threadStatus;						//set to true when the ad data was fetched successfully
	BufferedReader in;							//BufferedReader instance which reads through the fetched ad data				
	HttpResponse response;
	boolean messageSent = false;

	
	/**
	 * Initialize all the variables and generates the ad url from the passed arguments
	 * @param adObj
	 * @param timeoutInterval
	 * @param api_key
	 * @param location_hint
	 * @param adSize
	 * @param adEventListener
	 * @param adParseEventlistener
	 */
	AdsFetchHelper(VDOAdObject adObj,double timeoutInterval,String api_key,int location_hint,String adSize,AdFetchEventListener adEventListener,VDOParser.AdParseEventListener adParseEventlistener){
		try{
			StringBuffer composedURL;
			String strUrl=new String(VDOCommons.AD_FETCH_URI);
			// Default format; only the ad codes 44291 and 44290 replace it below.
			adType=new String("preappvideo");		//will be overridden for inappvideo ad and Banner ad
			if(adObj.returnAdtypeForObject()==44291){
				adType=new String("vdobanner");
				bannerSize=new String(adSize);		//for banner ads only
			}
			else if(adObj.returnAdtypeForObject()==44290){
				adType=new String("inappvideo");
			}
			composedURL=new StringBuffer(String.format("%s&caller=vdosdk&adFormat=%s&ak=%s&version=1.0&fullscreen=1&showClose=0&vdo=1&container=androidWeb&sleepAfter=0",strUrl, adType,api_key));
			// Banner size and location are appended only for code 44291, so other formats never
			// carry those params.
			if(adObj.returnAdtypeForObject()==44291){
				//in case of banner ad add the banner size and location params
				composedURL.append(String.format("&bannerSize=%s&locbot=%d",adSize,location_hint));			
			}
			timeOut=timeoutInterval;
			// The thread is created here but started only by fetchAdsFromServer, so a helper is
			// meant to be started once.
			thd=new Thread(this);
			adEventlistener=adEventListener;
			this.adParseEventlistener=adParseEventlistener;
			strURL=new String(composedURL.toString());
			Elmelia.VLog.d(this,"URL request is "+strURL);
			try{
				//create requestURL from strURL
				requestURL=new URL(composedURL.toString());
			}
			catch (MalformedURLException mex) {
				// On a bad URL requestURL stays null; run() builds its request from strURL, not
				// requestURL.
				Elmelia.VLog.d(this,"Bad URL: "+requestURL);
			}
		}catch(Exception e){
			Elmelia.VLog.d(this,"Exception caught "+e);
		}

	}

	interface AdFetchEventListener{
		
		public void adDataFetchStatus(boolean success,String adType);
		
	}
	
	/**
	 * Starts the operation
	 */
	
	public void fetchAdsFromServer(){
		// The fetch thread is started before the timer thread, which joins on it.
		thd.start();
		Thread myThread=new waitThread();
		myThread.start();
	}
	
	/**
	 * A helper thread used as timer for fetching the ad, if the timeout interval expires before thd join
	 */
	class waitThread extends Thread {
		public void run() {
			try {
				// The cast applies before the multiply, so fractional seconds are dropped: 2.7
				// gives 2000 ms, and 0.5 gives 0, which join treats as waiting with no limit.
				int waittime = (int)timeOut*1000;
				thd.join(waittime);
				// A fetch still unfinished when the wait ends is reported as a timeout through the
				// tracker; threadStatus is read then, so a late success is reported as failure.
				if(!threadStatus){
					VDOCommons.updateAndSendTracker(adType,Elmelia.TrackerType.ato);
				}
			} catch (InterruptedException e) {
				Elmelia.VLog.d(this,"Exception in class WaitThread: "+Elmelia.getExceptionStack(e)+e);
			}finally {
					if (in != null) {
						try {
							in.close();
							in=null;
						}
						catch (Exception e) {
							Elmelia.VLog.d(this,"Exception in closing stream: "+Elmelia.getExceptionStack(e)+e);
						}
					}
				// The listener is called on this timer thread, not on the UI thread.
				adEventlistener.adDataFetchStatus(threadStatus,adType);
				if(threadStatus){
					VDOParser parser = new VDOParser();
					// fetchedData is set before threadStatus becomes true in run(), so it is
					// non-null here.
					parser.initParser(new ByteArrayInputStream(fetchedData.getBytes()),adParseEventlistener);
				}	
			}
		}
	}

	public void run() {
		// This local shadows the field, so the timer thread's close of the field never touches
		// this reader.
		BufferedReader in=null;
		//thread status as false by default, and will be set to true when ad fetch is successful
		threadStatus=false;
		Elmelia.VLog.d(this,"run method called on thread:"+thd.getId());
		try {
			HttpGet reqMethodGet=new HttpGet(strURL);
			DefaultHttpClient client;
			HttpParams param=new BasicHttpParams();
			client = new DefaultHttpClient(param);
			response = client.execute(reqMethodGet);
			int responseCode = response.getStatusLine().getStatusCode();
			if(responseCode==200){
				try{
					in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer buff = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					while ((line = in.readLine()) != null) {
						// Every line, including the last one, gets the platform line separator
						// appended.
						buff.append(line + NL);
					}
					in.close();
					fetchedData = new String(buff.toString());
					threadStatus = true;
				}
				catch(Exception e){
					Elmelia.VLog.d(this,"Exception in BufferedReader stream: "+Elmelia.getExceptionStack(e)+e);
				}finally {
					if (in != null) {
						try {
							in.close();
							in=null;
						}
						catch (Exception e) {
							Elmelia.VLog.d(this,"Exception in closing stream: "+Elmelia.getExceptionStack(e)+e);
						}
					}
				}
			}
		} catch (Exception e2) {
			// Only socket errors count as a timeout for tracking; other failures are just logged.
			if(e2 instanceof SocketTimeoutException || e2 instanceof SocketException){
				VDOCommons.updateAndSendTracker(adType,Elmelia.TrackerType.ato);
			}
			Elmelia.VLog.d(this,"Exception in background thread in function fetchAdsFromServer:  "+Elmelia.getExceptionStack(e2)+e2);
		}

	}
}
