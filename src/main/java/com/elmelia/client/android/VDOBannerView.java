package com.elmelia.client.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

/**
 * The Class VDOBannerView- This class handles functionality for Displaying Banner Ads.
 */
public class VDOBannerView extends RelativeLayout
{
	
	
	/** The  ad object. */
	private VDOAdObject bannerObject;
	
	/** The context. */
	private Context context;
	
	/** The ad data received. */
	private Bundle adDataReceived;
	
	/** The message handler. */
	private Handler messageHandler;
	
	/** The frame params. */
	private LayoutParams frameParams;
	
	/** The corresponding web view. */
	VDOWebViewClient bannerView;
	
	/** The is banner expanded. */
	private boolean isBannerExpanded;
	
	/**
	 * Instantiates a new VDOBannerView- This class handles functionality for Displaying Banner Ads.
	 * 
	 * @param context
	 *            The Context
	 * @param bannerSize
	 *            Size of the Banner. Valid parameters are : 320X48, 300x50, 300X250, 320X75
	 *            
	 * @param location 
	 *  		  Location of the Banner.
	 */
	public VDOBannerView(Context context, String bannerSize,int location)
	{
	    // defStyle 0 keeps the base RelativeLayout style.
	    this(context, null, 0,bannerSize,location);
	}
 
	/**
	 * Instantiates a new VDOBannerView- This class handles functionality for Displaying Banner Ads.
	 * 
	 * @param context
	 *            The Context
	 * @param attr
	 * 
	 * @param bannerSize
	 *            Size of the Banner. Valid parameters are : 320X48, 300x50, 300X250, 320X75
	 * @param location 
	 *  		  Location of the Banner.
	 */
	VDOBannerView(Context context, AttributeSet attr, String bannerSize,int location)
	{
	    this(context, attr, 0,bannerSize,location);
	}

	/**
	 * Instantiates a new VDOBannerView- This class handles functionality for Displaying Banner Ads.
	 * 
	 * @param context
	 *            The Context
	 * @param attr
	 *  
	 * @param defStyle
	 *  
	 * @param bannerSize
	 *            Size of the Banner. Valid parameters are : 320X48, 300x50, 300X250, 320X75
	 *            
	 * @param location 
	*			  Location of the Banner.
	 */
	VDOBannerView(Context context, AttributeSet attr, int defStyle,
	    String bannerSize,int location)
	{
		super(context, attr, defStyle);
		this.context = context;
		// Without SDK setup the view stays hidden and bannerObject stays null; onAttachedToWindow
		// checks for that.
		if(VDO.isInitialized(getContext().getApplicationContext())==false)
		{
			  setVisibility(INVISIBLE);
	           return;
		}
		
		//map the requested size to a supported banner size; 300x50 is shown as 320X48
		if(bannerSize.equalsIgnoreCase("320X48") || bannerSize.equalsIgnoreCase("300x50"))
		{
			bannerSize = "320X48";
			// The size is given in dp and turned into pixels. Example: 320 at density 1.5 gives
			// 480, and 48 gives 72.
			frameParams = new LayoutParams(returnPixelsFromDensity(320),returnPixelsFromDensity(48));
		}
		else if(bannerSize.equalsIgnoreCase("300X250"))
		{
			bannerSize = "300X250";
			frameParams = new LayoutParams(returnPixelsFromDensity(300),returnPixelsFromDensity(250));
		}
		else if(bannerSize.equalsIgnoreCase("320X75"))
		{
			bannerSize = "320X75";
			frameParams = new LayoutParams(returnPixelsFromDensity(320),returnPixelsFromDensity(75));
		}
		
		
		// Building the ad object starts the banner fetch at once. An unknown size leaves
		// frameParams null and passes the name on unchanged.
		bannerObject = new VDOAdObject(context,bannerSize,location,this);
		if (frameParams != null)
			this.setLayoutParams(frameParams);
	}

	/* Calculates pixels based on device density for current screen view
	 */
	private int returnPixelsFromDensity(float pixels)
	{
		 final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. Example: 48 × 1.33 = 63.84,
		// plus 0.5 is 64.34, which gives 64.
		return (int) (pixels * scale + 0.5f);
	}
	
    @Override
    protected void onAttachedToWindow()
    {
    	//not initialized: the view stays hidden and has no ad object
    	if(bannerObject == null)
    		return;
    	//When view is attached on to windows
    	 if(bannerObject.isAdReady())
    		 showBannerAd(bannerObject);
    	 else
    		 noBanner();
    }

    @Override
    protected void onDetachedFromWindow()
    {
    	//When view is detached from windows
    	removeAllViews();
    	// The web view is created only in showBannerAd, so it may still be null here.
    	if (bannerView != null)
    	{
    		bannerView.destroy();
    	} 
    }
  
	/**
	 * This method passes a message to the ad controller's handler
	 *
	 * 
	 * @param m
	 *           -the Message
	 */	
    public void sendMessage(Message m)
    {
    	// The handler is set only by adParseStatus; called before that, messageHandler is null.
    	messageHandler.sendMessage(m);
    }
    
	/**
	 * This method shows banner ad to screen
	 *
	 * 
	 * @param bannerObject
	 *           -the banner object
	 */	
	private void showBannerAd(VDOAdObject bannerObject)
	{
		bannerView = new VDOWebViewClient(context,null,adDataReceived,this);
		//set event listener
		bannerView.setEventListener(this);
		addView(bannerView);
		
		// adDataReceived was copied in adParseStatus; when isAdReady is true, that call has
		// already run on success.
		String adDataString = (String) adDataReceived.get("AdData");
		bannerView.loadAdData(adDataString,false);
	}

	/**
	 * This method receives the parsing ad status
	 *
	 * 
	 * @param status
	 *           -status boolean true on success
	 * @param bAdData
	 *           -parsed ad data
	 * @param h
	 *           - message handler
	 */	
	public void adParseStatus(Boolean status,Bundle bAdData ,Handler h) 
	{
		if(status)
		{
			// The bundle is copied so the banner keeps its own data. The handler below is stored
			// even when parsing failed.
			adDataReceived = new Bundle(bAdData);
		}
		messageHandler = h;
	}
	
	/**
	 * This method to register the displayed banner 
	 *
	 * 
	 */	
	public void displayedBanner()
	{
		VDO.displayedBanner(this);
	}

	/**
	 * This method to register on failure 
	 *
	 * 
	 */	
	public void noBanner()
	{
		VDO.noBanner(this);
	}

	/**
	 * This method starts the background playlist
	 *
	 * 
	 */	
	private void initBackGroundPlaylist()
	{
		BackgroundPlaylist.getInstance(context,VDO.getApiKey(context));
	}

	/**
	 * This method to set the variable if its expanded 
	 *
	 * 
	 * @param set
	 *           -the expand status
	 */	
	public void setExpandState(boolean set)
	{
		isBannerExpanded = set;
	}

	/**
	 * This method returns expanded status 
	 *
	 * 
	 * @return boolean
	 */
	public boolean isBannerExpanded()
	{
		return isBannerExpanded;
	}

	/**
	 * This method to close current ad 
	 *
	 * 
	 */	
	public void closeCurrentBanner()
	{
		VDO.currentActivity.finish();
		
	}
}
