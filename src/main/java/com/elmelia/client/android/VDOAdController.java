package com.elmelia.client.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/*
 * The Class VDOAdController .
 */
public class VDOAdController implements AdsFetchHelper.AdFetchEventListener,VDOParser.AdParseEventListener {

	/** The act context. */
	Context acContext;
	
	/** The banner view that requested the current ad. */
	VDOBannerView currentBannerView;
	
	/** The message handler. */
	public Handler messageHandler = new Handler(){

		// The handler's own copy of the last outcome; it is set from the message code and then
		// copied into isReadyToDisplay before rendering.
		boolean status = false;
		public void handleMessage(Message msg) 
		{
			try{
				Bundle b=msg.getData();
				Intent myWebViewIntent;
				String val;
				switch (msg.what) 
				{
				// Code 8 is posted by adParseStatus on success. The bundle is copied so that
				// renderAd and later displayAd calls read a snapshot that outlives the message.
				case VDOCommons.MESSAGE_AD_DATA_RECEIVED: // success
				{
					adDataReceived = new Bundle(b);
					status = true;
					isReadyToDisplay = status;
					renderAd(status);
				}
				break;				
				// Code 7 is posted by renderAd when no ad can be shown. The background playlist is
				// started only while VDO.boLoaded is still false, and the no-ad callback fires
				// either way.
				case VDOCommons.MESSAGE_FAILURE_AD_CLEAN_EXIT:  //no ad
					if(VDO.boLoaded.get() == false)
						initBackGroundPlaylist();
					VDOCommons.invokeCallback(adObject, -1,false, false);
					break;
					
				// Code 9 is posted by adParseStatus on failure; renderAd(false) then picks splash
				// dismissal or the no-ad path.
				case VDOCommons.MESSAGE_NO_AD_DATA_RECEIVED:  //fail
					status = false;
					isReadyToDisplay = status;
					renderAd(status);
					break;
				// Code 1 shows a fetched interstitial. The current ad object and banner view are
				// published on VDO before the activity starts, so the activity can find them.
				case VDOCommons.MESSAGE_TYPE_DATA_INTERSTITIAL: //render an ad
					VDO.currentAdObject = adObject;
					VDO.currentBannerView = currentBannerView;
					val = b.getString("AdData");
					myWebViewIntent = new Intent();
					myWebViewIntent.setClass(acContext, VDOWebActivity.class);
					myWebViewIntent.putExtra("AdData", val);
					myWebViewIntent.putExtra("FormatType", "interstitial");
					myWebViewIntent.putExtra("vdoTransparentView",b.getString("vdoTransparentView"));
					myWebViewIntent.putExtra("vdoTitle",b.getString("vdoTitle"));
					myWebViewIntent.putExtra("skBtnLoc",b.getString("skBtnLoc"));
					myWebViewIntent.putExtra("skBarLoc",b.getString("skBarLoc"));
					myWebViewIntent.putExtra("animationID",b.getString("animationID"));
					myWebViewIntent.putExtra("vdoAlpha",b.getString("vdoAlpha"));
					myWebViewIntent.putExtra("adCode", adObject.returnAdtypeForObject());
					
					// "0" marks a display that was not caused by a tap; the banner tap path in
					// case 4 sends "1" plus a click URL.
					myWebViewIntent.putExtra("isClick", "0");
					VDO.interstitialWillShow(VDO.currentAdObject);
					adObject.setPlayingstate(true);
					// The context may not be an Activity, and starting an activity from a
					// non-activity context needs a new task flag.
					myWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					acContext.startActivity(myWebViewIntent);
					break;
					
				// Code 2 is posted at the front of the queue by startLoadingInterstitial when a
				// splash image is given, so the splash activity opens before the fetch result
				// arrives.
				case VDOCommons.MESSAGE_TYPE_DATA_INTERSTITIAL_WITH_SPLASH: //preapp render - check if any ad is visible
					VDO.currentAdObject = adObject;
					adObject.setPlayingstate(true);
					VDOCommons.checkIfAdIsPlaying(false);
					myWebViewIntent = new Intent();
					myWebViewIntent.setClass(acContext, VDOWebActivity.class);
					myWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					myWebViewIntent.putExtra("startWithSplash", "1");
					myWebViewIntent.putExtra("adCode", adObject.returnAdtypeForObject());
					acContext.startActivity(myWebViewIntent);
				break;
				
				// Code 3 hands the parsed bundle and this handler to the banner view; the banner
				// is drawn later, when the view is attached.
				case VDOCommons.MESSAGE_TYPE_DATA_BANNER: // banner render
					currentBannerView.adParseStatus(true, b, messageHandler);
					break;
					
				// Code 4 opens the full-screen view after a banner tap, carrying the same extras
				// as case 1 plus the click URL.
				case VDOCommons.MESSAGE_TYPE_DATA_BANNER_CLICK: // Banner tapped
					VDO.currentBannerView = currentBannerView;
					val = b.getString("AdData");
					myWebViewIntent = new Intent();
					myWebViewIntent.setClass(acContext, VDOWebActivity.class);
					myWebViewIntent.putExtra("AdData", val);
					myWebViewIntent.putExtra("FormatType", "interstitial");
					myWebViewIntent.putExtra("vdoTransparentView",b.getString("vdoTransparentView"));
					myWebViewIntent.putExtra("vdoTitle",b.getString("vdoTitle"));
					myWebViewIntent.putExtra("skBtnLoc",b.getString("skBtnLoc"));
					myWebViewIntent.putExtra("skBarLoc",b.getString("skBarLoc"));
					myWebViewIntent.putExtra("animationID",b.getString("animationID"));
					myWebViewIntent.putExtra("vdoAlpha",b.getString("vdoAlpha"));
					myWebViewIntent.putExtra("adCode", adObject.returnAdtypeForObject());
					
					myWebViewIntent.putExtra("isClick", "1");
					myWebViewIntent.putExtra("clickurl", b.getString("clickurl"));
					VDO.bannerTapStarted(currentBannerView);
					VDOCommons.checkIfAdIsPlaying(false);
					adObject.setPlayingstate(true);
					myWebViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					acContext.startActivity(myWebViewIntent);
				break;

				// Unknown codes are dropped.
				default:
					return;
				}
			}
			catch (Exception e) {
				Elmelia.VLog.d(this,"Exception in message handler "+e);
			}
		}
	};
	
	/** The APIkey. */
	String APIkey;
	
	/** The boDisplayImmediately. */
	boolean boDisplayImmediately;
	
	/** The timeout. */
	double timeOut;
	
	/** The is data fetched. */
	boolean isDataFetched;
	
	/** The is data parsed. */
	boolean isDataParsed;
	
	/**
	 * Set only by the handler after parsing; cleared when a load starts and when rendering fails.
	 * VDOAdObject.isAdReady reads it.
	 */
	boolean isReadyToDisplay;
	
	int type;
	// Transition attributed::
	boolean boFetchTrans;
	boolean boFetchTitle;
	boolean boFetchLoc;
	boolean boFetchBarLoc;
	boolean boFetchAnimID;
	boolean boFetchAlpha;
	boolean boFetchAd;
	boolean boIgnoreObject;
	
	String adType;
	
	/** Its my AD bundle. */
	Bundle adDataReceived;
	
	/** The ad object. */
	VDOAdObject adObject;
	
	/** The bo loading. */
	boolean boLoading;
	
	/** Whether a splash screen is shown while the ad loads. */
	boolean boShowSplash;
	
	/** The banner view location*/
	int bannerLocation ;

	
	/**
	 * Instantiates a new controller.
	 * 
	 */
	VDOAdController(Context ctx)
	{
		acContext = ctx;
		// Every request from this controller uses the key read once here.
		APIkey = new String(VDO.getApiKey(ctx));
	}

	/**
	 * This method to set pre app object and splash screen image
	 *
	 * 
	 * @param object
	 *            - the object
	 * @param timeout
	 *            - the timeout
	 * @param splashscreen
	 *            - the splash image
	 */		
	public  void startLoadingInterstitial(VDOAdObject object, double timeout, Bitmap splashscreen)
	{
		// Clear the ready state first so isAdReady reports false while the new fetch runs.
		isReadyToDisplay = false;
		
		adObject = object;
		boShowSplash = false;
		// A splash image means the ad is shown as soon as it arrives; renderAd then sends the
		// result to VDO.splashHandler instead of this handler.
		if(splashscreen != null)
		{
			boShowSplash = true;
			VDO.splashImage = splashscreen;
			VDO.interstitialWillShow(object);
			Message m = new Message();
			m.what = VDOCommons.MESSAGE_TYPE_DATA_INTERSTITIAL_WITH_SPLASH;
			messageHandler.sendMessageAtFrontOfQueue(m);
		}

		// A location of -1 and a null size mark an interstitial request.
		startLoadingAds(object, timeout,APIkey,-1,null);
	}

	/**
	 * This method  fetches Ad data for interstitial & banners
	 *
	 * 
	 * @param inObject
	 *            - the object
	 * @param inTimeOut
	 *            - the Ad fetch timeout
	 * @param key
	 *            - the api key
	 * @param location
	 *            - banner location
	 * @param bannerSize
	 *            - banner size
	 *  */			
	private void startLoadingAds(VDOAdObject inObject,double inTimeOut,String key,int location,String bannerSize)
	{
		// The controller is passed twice, as the fetch listener and as the parse listener. The key
		// parameter is not used; the key read in the constructor is used instead.
		AdsFetchHelper adFetchObject =  new AdsFetchHelper(inObject,inTimeOut,APIkey,location,bannerSize,this,this);
		adFetchObject.fetchAdsFromServer();
	}
	
	/**
	 * This method to pass banner parameters
	 *
	 * 
	 * @param object
	 *            - the object
	 * @param timeout
	 *            - the Ad fetch timeout
	 * @param bannerSize
	 *            - banner size
	 * @param location
	 *            - banner location
	 * @param bView
	 *            - View delegate , VDOBannerView.
	 */	
	public void startLoadingBanner(VDOAdObject object,final double timeout,final String bannerSize,int location,VDOBannerView bView)
	{
		// 44291 is the banner ad type
		object.setAdTypeForObject(44291);
		// Banners have no splash screen, so renderAd always posts code 3 for them.
		isReadyToDisplay = false;
		currentBannerView = bView;
		adObject = object;
		boShowSplash = false;

		startLoadingAds(object,timeout,APIkey,location,bannerSize);
	}
		
	@Override
	public void adDataFetchStatus(boolean status, String data)
	{
		if(status)
		{
			// isDataFetched is only ever set to true here.
			isDataFetched=status;
			adType = new String(data);
		}
		else
			if(boDisplayImmediately)
			{ 
				// A failed fetch is reported as a failed parse only when the ad was meant to show
				// at once; a background load that fails stays silent.
				adParseStatus(false,null);
			}
	}

	/**
	 * This method packs the parsed Ad data for interstitial & banners and passes it to the message handler
	 *
	 * 
	 * @param status
	 *            - true if the ad was parsed
	 * @param data
	 *            - the parsed ad data
	 */

	@Override
	public void adParseStatus(boolean status,FetchedAdInfo data)
	{
		// Recorded before the message is posted, so the flag holds even if packing the bundle
		// throws.
		isDataParsed = status;
		if(status)
		{
			try {
				Bundle b=new Bundle();
				b.putString("AdData", data.adDataString);
				b.putString("vdoTransparentView", data.vdoTransparentView);
				b.putString("vdoTitle",data.vdoTitle);
				b.putString("skBtnLoc",data.skBtnLoc);
				b.putString("skBarLoc",data.skBarLoc);
				b.putString("animationID",data.animationID);
				b.putString("vdoAlpha",data.vdoAlpha);
				b.putString("skipas",data.skipas);
				// The format is always "interstitial", banners included.
				b.putString("FormatType", "interstitial");
				b.putBoolean("status",status);
				Message m = new Message();
				m.setData(b);
				b=null;
				m.what = VDOCommons.MESSAGE_AD_DATA_RECEIVED;
				// Posted at the front of the queue so the result runs ahead of other pending
				// messages on this handler.
				messageHandler.sendMessageAtFrontOfQueue(m);
			}
			catch (Exception e) {
				Elmelia.VLog.d(this,"Exception in adParseStatus"+Elmelia.getExceptionStack(e)+e);
			}
		}
		//on failure
		else
		{
			Message m = new Message();
			// No bundle is attached; code 9 uses only the message code.
			m.setData(null);
			m.what = VDOCommons.MESSAGE_NO_AD_DATA_RECEIVED;
			messageHandler.sendMessageAtFrontOfQueue(m);
		}
	}

	/**
	 * This method renders the received Ad data for interstitial, splash & banners
	 *
	 * 
	 * @param status
	 *            - the fetched ad status boolean 
	 */
	
	public void renderAd(boolean status)
	{
		// An interstitial loaded with loadAd waits here until displayAd sets boDisplayImmediately.
		// Banners always go on.
		if(!boDisplayImmediately)
			if(adObject.returnAdtypeForObject() != 44291)
				return;
		
		// One message is built and given a code below; after the success branch its bundle is the
		// stored adDataReceived.
		Message m = new Message();
		
		// A ready ad is shown only after VDO.boLoaded is set; otherwise it takes the failure path
		// below.
		if(status && VDO.boLoaded.get())
		{
			//checking 
			if(adObject.returnAdtypeForObject() != 44291)
				if(!boShowSplash && VDOCommons.checkIfAdIsPlaying(false))
				{	VDOCommons.invokeCallback(adObject, -1, false, false);
					return;
				}
			
			// The stored bundle is attached both as obj and as data, so the receiver can read
			// either.
			Bundle b = adDataReceived;
			m.obj = b;
			m.setData(b);
			
			//Its splash screen handling
			if(boShowSplash)
			{
				// The splash handler is used only once and then cleared. If the splash is not up
				// yet, VDO.dismiss tells it to close when it appears.
				if(VDO.splashHandler != null)
				{
					m.what = VDOCommons.MESSAGE_DISMISS_SPLASH;
					VDO.splashHandler.sendMessageAtFrontOfQueue(m);
					VDO.splashHandler = null;
				}
				else
					VDO.dismiss = true;
				// The splash path never posts code 1 or 3 to this handler.
				return;
			}
			//Its interstitial handling
			else
				if(adObject.returnAdtypeForObject()== 44291)
					m.what = VDOCommons.MESSAGE_TYPE_DATA_BANNER;
				else
					m.what = VDOCommons.MESSAGE_TYPE_DATA_INTERSTITIAL;
			
			// Posted to this controller's own handler, as case 1 or case 3.
			messageHandler.sendMessageAtFrontOfQueue(m);
		}
		else
		{
			// Code 6 tells the splash screen that no ad came; the same single-use rule for the
			// handler applies.
			if(boShowSplash)
			{
				m.what = VDOCommons.MESSAGE_FAILURE_AD_DISMISS_SPLASH;
				if(VDO.splashHandler != null)
				{
					VDO.splashHandler.sendMessageAtFrontOfQueue(m);
					VDO.splashHandler = null;
				}
				else
					VDO.dismiss = true;
			}
			else
			{
				m.what = VDOCommons.MESSAGE_FAILURE_AD_CLEAN_EXIT;
				messageHandler.sendMessageAtFrontOfQueue(m);
			}
			// After any failure a later displayAd finds no ad ready.
			isReadyToDisplay = false;
		}
	}

	/**
	 * This method reports no ad for the object's type if network is not online
	 *
	 * 
	 * @return boolean true on online
	 */
	
	public boolean actIfDeviceNotOnline(VDOAdObject object)
	{
		// When offline, the no-ad callback matching the object's type is sent. Other type codes
		// get no callback.
		boolean resume =  isOnline();
		if(!resume)
		{
			// ad types: 44289 pre app, 44290 in app, 44291 banner
			if(object.returnAdtypeForObject() == 44289)
				VDO.noPreApp(object);
			else if(object.returnAdtypeForObject() == 44290)
				VDO.noInApp(object);
			else if(object.returnAdtypeForObject() == 44291)
				VDO.noBanner(currentBannerView);
		}
		// Callers go on with loading only when this is true.
		return resume;
	}

	/**
	 * This method to check network is available or not
	 *
	 * 
	 * @return boolean true on online
	 */
	public  boolean isOnline() {
		try
		{
			// If there is no active network, the null network info throws; the catch turns that
			// into false.
			ConnectivityManager cm = (ConnectivityManager) acContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm==null)
					  return false;
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		catch (Exception e) {
			Elmelia.VLog.d(this,"Exception in isOnline"+Elmelia.getExceptionStack(e)+e);
			return false;
		}
	}
		
	/**
	 * This method starts the background playlist
	 *
	 * 
	 */	
	private void initBackGroundPlaylist()
	{
		// Only the singleton lookup is done here; the result is not kept.
		BackgroundPlaylist.getInstance(acContext,VDO.getApiKey(acContext));
	}
	
	/**
	 * This method to close the current Ad
	 *
	 * 
	 */	
	public void closeCurrentAd()
	{
		((VDOWebActivity)VDO.currentActivity).setExitStatus(true);
		// This assumes the current activity is a VDOWebActivity; any exception from the cast is
		// not caught here.
		VDO.currentActivity.finish();
	}
}
