package com.elmelia.client.android;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The Class VDOAdObject - An API object that contains ad to display, along with
 * some standard operations. 
 * 
 *
 */
public class VDOAdObject
{
	/** The ad controller. */
	private VDOAdController vdoAdController;
	
	/** The ad type. */
	private int type;
	
	/** The context. */
	private Context context;
	
	/** The is ad playing. */
	private boolean isAdPlaying;
		
	/**
	 * Instantiates a new advertising object.
	 * 
	 * @param ctx
	 *            The Context
	 * @param type
	 *            The ad type
	 */
	VDOAdObject(Context ctx,int type)
	{
		// Each ad object has its own controller, so controller state is never shared between
		// objects.
		context = ctx;
		vdoAdController = new VDOAdController(context);
		// boLoading is set only by the load methods and never cleared in these files, so once set,
		// later loads on this object return 1.
		vdoAdController.boLoading = false;
		this.type = type;
	}
	
	/**
	 * Instantiates a new advertising object.
	 * 
	 * @param ctx
	 *            The Context
	 * @param bannerSize
	 *            The banner size
	 * @param location
	 *            The banner location
	 * @param bannerListener
	 *            The banner listener
	 */
	VDOAdObject(Context ctx,String bannerSize,int location,VDOBannerView bannerListener)
	{
		context = ctx;
		vdoAdController = new VDOAdController(context);
		vdoAdController.boLoading = false;
		// 44291 is the banner ad type
		type = 44291;
		
		// Banners use a fixed 3 second timeout, and loading starts from the constructor.
		vdoAdController.timeOut = 3.0;
		vdoAdController.startLoadingBanner(this,vdoAdController.timeOut,bannerSize,location,bannerListener);
	}
	

	/**
	 * This method retrieves an Ad for later use, used only with Interstitials. If an attempt to load an ad is already underway, this method is ignored.
	 * 
	 * @param inTimeout
	 *            This is the timeout value in seconds for an Ad fetch operation.
	 * 
	 * @return int - value of 1 indicates an attempt to load an ad is already underway, 2 that the timeout is too short
	 */
	public int loadAd(double inTimeout)
	{	
		// The checks run in a fixed order: already loading (1), timeout below the minimum (2),
		// then offline (0, with the offline callback already sent).
		if (vdoAdController.boLoading)
			return 1;
		
		if (inTimeout < VDOCommons.returnMinAdFetchTO())
			return 2;
		
		// Offline also returns 0, the same as success; the caller learns of it only through the
		// no-ad callback.
		if(!vdoAdController.actIfDeviceNotOnline(this))
			return 0;
		
		vdoAdController.boLoading = true;
		// With immediate display off, the fetched ad is only stored; displayAd shows it later.
		vdoAdController.boDisplayImmediately = false;
		vdoAdController.timeOut = inTimeout;
		// A null splash image means no splash activity is opened.
		vdoAdController.startLoadingInterstitial(this,inTimeout,null);	
		return 0;
	}
	
	/**
	 * This method retrieves an Ad and displays it immediately.
	 * 
	 * @param loadingImage
	 *            This is the loading image you wish to be displayed whilst a new ad is being retrieved.
	 *
	 * @param inTimeOut
	 *            This is the timeout value in seconds for an Ad fetch operation.
	 *            
	 * @return int - value of 1 indicates an attempt to load an ad is already underway, 2 that the timeout is too short
	 */
	public int loadAndDisplayAd(Bitmap loadingImage, double inTimeOut)
	{
		if (vdoAdController.boLoading)
			return 1;
		
		if (inTimeOut < VDOCommons.returnMinAdFetchTO())
			return 2;
			
		if(!vdoAdController.actIfDeviceNotOnline(this))
			return 0;

		if(loadingImage!=null)
		{
			// With a splash requested, an ad that is already playing is reported as no ad, and no
			// fetch is started.
			if(VDOCommons.checkIfAdIsPlaying(true))
			{
				VDOCommons.invokeCallback(this, -1, false, false);
				return 0;
			}
		}
		
		vdoAdController.boLoading = true;
		vdoAdController.boDisplayImmediately = true;
		vdoAdController.timeOut = inTimeOut;
		vdoAdController.startLoadingInterstitial(this, inTimeOut, loadingImage);
		return 0;
	}
	
	/**
	 * This method will display any cached advertisement immediately. If no cached ad is available, no ad will be displayed and the
	 * no-ad callback is invoked.
	 * 
	 */
	public void displayAd()
	{
		// Even a cached ad is not shown while offline.
		if(!vdoAdController.actIfDeviceNotOnline(this))
			return;
		
		if(isAdReady())
		{
			// Display must be turned on before renderAd, or the interstitial check there would
			// return early.
			vdoAdController.boDisplayImmediately = true;
			vdoAdController.renderAd(true);
		}
		else
			VDOCommons.invokeCallback(this, -1, false, false);
	}
	
	/**
	 * This method returns the type of ad for the current {@link VDOAdObject}.
	 * 
	 */
	public int returnAdtypeForObject()
	{
		return type;
	}
	/**
	 * Determines if an ad is ready for the current {@link VDOAdObject}.
	 * 
	 * @return boolean - value of true indicates an ad is ready, false if no ad is ready.
	 */	
	public boolean isAdReady()
	{
		// Set only by the controller's message handler after parsing succeeds.
		return vdoAdController.isReadyToDisplay;
	}

	/**
	 * Sets the type of ad for the current {@link VDOAdObject}.
	 * 
	 * 
	 * @param adType
	 *            The ad type
	 */	
	public void setAdTypeForObject(int adType)
	{
		type=adType;
	}
	
	/**
	 * Determines if an ad is currently playing for the current {@link VDOAdObject}.
	 * 
	 * @return boolean - value of true indicates an ad is playing, false if no ad is playing.
	 */
	public boolean isAdPlaying()
	{
		return isAdPlaying;
	}

	/**
	 * Set the playing state of the current {@link VDOAdObject}.
	 * 
	 * 
	 * @param set
	 *            true if the ad is playing
	 */
	public void setPlayingstate(boolean set)
	{
		isAdPlaying = set;
	}

	/**
	 * Close the current {@link VDOAdObject}.
	 * 
	 */
	public void closeCurrentAd()
	{
		vdoAdController.closeCurrentAd();
	}
}
