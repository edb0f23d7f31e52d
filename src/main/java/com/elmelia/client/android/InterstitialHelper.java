/*
 * Runs a full-screen interstitial ad activity: setupLayout hides the title bar and posts view
 * creation 100 ms later. createViews either shows a splash image and waits for a message on
 * VDO.splashHandler, or builds the ad web view straight from the intent extras. Every exit goes
 * through onExitAnimationEnd, which stores the status, clears the banner's or ad object's playing
 * state and finishes the activity; onDestroy then reports that status through
 * VDOCommons.invokeCallback.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

class InterstitialHelper extends ActivityHelper implements VDOWebViewClient.animationEndListener {
	
	/**
	 * Hides the base class field of the same name; the constructor sets both to the same activity.
	 */
	Activity activity;
	VDOWebViewClient mywebView;
	boolean status;
	ImageView splashImage;
	InterstitialHelper(Activity anActivity,String adtype,int adCode) {
		super(anActivity,adtype,adCode);
		activity=anActivity;
	}

	@Override
	void setupLayout() {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Handler myHandler = new Handler();
		Runnable r = new Runnable()
		{
			public void run() {
				createViews();
			}
		};
		myHandler.postDelayed(r, 100);
	}
	@Override
	Dialog onCreateDialog(int id) {
		return null;
	}
	void createViews(){
		// A pending dismiss ends the activity before any view is built, and the flag is reset so
		// it acts once.
		if(VDO.dismiss){
			VDO.dismiss=false;
			onExitAnimationEnd(false);
			return;
		}
		
		
		Bundle b=activity.getIntent().getExtras();
		// The splash is used only when this extra is exactly "1"; a missing value takes the direct
		// path.
		String splash=(String)b.get("startWithSplash");
		if(splash != null && splash.equals("1"))
		{
			splashImage = new ImageView(activity.getApplicationContext());
			splashImage.setImageBitmap(VDO.splashImage);
			splashImage.setScaleType(ScaleType.FIT_XY);
			VDO.splashImage=null;
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    
			splashImage.setLayoutParams(p);
			splashImage.setBackgroundColor(Color.RED);
	   
			activity.setContentView(splashImage);
			createHandler();
		} else {
			updateActivityUI(b);
		}

	}
	
	private void createHandler() {
		// Other code posts splash results to this handler, which swaps the splash for the ad or
		// exits.
		VDO.splashHandler = new Handler() {

			@Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case VDOCommons.MESSAGE_DISMISS_SPLASH: // splash succeeded, message carries the ad bundle
	    				splashImage.setVisibility(View.GONE);
	    				Bundle b = (Bundle) msg.obj;
	    				updateActivityUI(b);
	                	break;
	            case VDOCommons.MESSAGE_FAILURE_AD_DISMISS_SPLASH: // splashes finished without an ad
	            	// If the ad data is not loaded, getInstance restarts the playlist fetch thread
	            	// when it has finished.
	            	if (!VDO.boLoaded.get())
	            	{	BackgroundPlaylist.getInstance(activity.getApplicationContext(),VDO.getApiKey(activity.getApplicationContext()));
	            	}
	    				splashImage.setVisibility(View.GONE);
	    				updateActivityUI(null);
	    				break;	                
	            default:
	                break;
	            }
	        }
			
		};
	}

	private void updateActivityUI(Bundle b) {
		// A null bundle means there is no ad to show, so the activity exits with a false status.
		if (b == null)
		{
			onExitAnimationEnd(false);
		}
		else{
			String adType=(String)b.get("FormatType");
			// Only the interstitial format gets a web view; any other format leaves the current
			// content in place.
			if(adType.equals("interstitial"))
			{
				mywebView =new VDOWebViewClient(activity, b,this);
				activity.setContentView(mywebView);
			}
		}
	}


	@Override
	void onDestroy() {
		// Passes the stored status to the ad's callback and then clears the temporary linear ads.
		VDOCommons.invokeCallback(null, adCode, status,true);
		PropertyList.setPropertyValueForKey("kTempLinearAds", null);
		VDO.currentActivity=null;
	}
	@Override
	void onPause() {}

	@Override
	void onResume() {}

	@Override
	void onStart() {}

	@Override
	void onStop() {}

	@Override
	void onUserLeaveHint() {}
	@Override
	boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:	
				if(mywebView!=null){
					// Back first steps through the web view's history, and it starts the exit only
					// when there is no page to go back to.
					if(mywebView.goBack()){
						return true;
					}
					mywebView.exitFromActivity(this);
				}else{
					activity.finish();
				}
				break;
			}
		}
		return true;
	}
	@Override
	void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	@Override
	String getAdType() {
		return null;
	}

	public void onExitAnimationEnd(boolean status) {
		this.status=status;

		// 44291 is the banner ad code, as in AdsFetchHelper, so the banner view collapses; any
		// other code clears the ad object's playing state.
		if (adCode == 44291)
			VDO.currentBannerView.setExpandState(false);
		else
			VDO.currentAdObject.setPlayingstate(false);

		activity.finish();
	}

	public void onEnterAnimationEnd(Bundle b) {
		String htmlData = (String) b.get("AdData");

		String isClick = (String) b.get("isClick");

		// A click loads the click URL; otherwise the ad HTML from the AdData extra is loaded.
		if (isClick != null && isClick.equals("1")){
			String clickurl= (String)b.get("clickurl");
			mywebView.loadAdData(clickurl, true);
		}else {
			mywebView.loadAdData(htmlData, false);
		}
	}
	
	void setExitStatus(boolean status){
		this.status = status;
	}
}
