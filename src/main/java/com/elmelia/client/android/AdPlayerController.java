/*
 * Drives a full-screen ad activity through a flipper view whose first child is the ad panel and,
 * once requested, a second child that is a Talk2MeView. Activity lifecycle, key and dialog
 * callbacks are forwarded to whichever AdEventListener is current. handleAction switches between
 * the two views, changes orientation and swaps that listener as integer action codes arrive.
 * setupLayout must run before any view-switching action, because those branches read layout and
 * adPanel.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * This class manages views and receives user events including user
 * interaction with the ad's visual elements.
 *
 */
final class AdPlayerController extends AdActivityBase {

	private AdViewFlipper layout;
	private Talk2MeView talkToMeView;
	private AdPanel adPanel;
	/**
	 * Also stops codes 1 to 3 from repeating the flip, orientation change and listener swap once
	 * the Talk2MeView is already showing.
	 */
	private int state; 				// 0 is adpanel, 1 is TTM
	private PlistAdParser.AdInfo currentAd;
	/**
	 * Null until setListener is called or the Talk2MeView takes over; every forwarding method
	 * checks for null first.
	 */
	private AdEventListener listener;
	/**
	 * When non-null, loadAd builds a fixed ad for this slot instead of asking PlistAdParser for a
	 * playable one.
	 */
	private String adSlot;

	private AdPlayerController() {
	}

	AdPlayerController(Activity activity, AdType type,String adSlot) {
		super(activity, type);
		this.adSlot = adSlot;
	}

	/**
	 * Returns null when no listener is set, so the activity shows no dialog for this id.
	 */
	@Override
	final Dialog createDialog(int id) {
		Dialog dialog = null;
		if(listener != null) {
			dialog = listener.createDialog(id);
		}
		return dialog;
	}
	
	@Override
	final void onResume() {
		if ( listener != null) {
			listener.onResume();
		}
	}
	
	/**
	 * Reports false, meaning the key was not handled, when no listener is set.
	 */
	@Override
	final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		if ( listener != null) {
			retVal = listener.onKeyDown(keyCode, event);
		}
		return retVal;
	}
	
	@Override
	final void onPause() {
		if ( listener != null) {
			listener.onPause();
		}
	}
	
	@Override
	final void onDestroy() {
		if ( listener != null) {
			listener.onDestroy();
		}
	}
	
	@Override
	final void setupLayout() {
		// Window features must be requested before setContentView at the end of this method, which
		// is why the title and fullscreen settings come first.
		ElmeliaUtils.ElmeliaLogger.debug(this,"SETUPLAYOUT IS BEING CALLED");
		// Create layout and player
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);		
		layout = new AdViewFlipper(activity);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		layout.setBackgroundColor(Color.BLACK);
		adPanel = new AdPanel(activity, this);
		// The panel is child 0, so the flipper shows it first; handleAction code 4 later adds the
		// Talk2MeView at index 1.
		layout.addView(adPanel.getView(), 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// Incoming views slide in from one own-width to the left and outgoing views slide out one
		// own-width to the right, each over 500 ms.
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);



		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		in.setDuration(500);
		out.setDuration(500);
		layout.setInAnimation(in);
		layout.setOutAnimation(out);		
		adPanel.initialize();
		activity.setContentView(layout);
		state = 0;
	}

	/**
	 * With a slot, only "talk2me" and "preapp" build an ad; any other slot returns currentAd
	 * unchanged, which is null on the first call.
	 */
	final PlistAdParser.AdInfo loadAd() {
		if (adSlot != null) {
			if (adSlot.equals("talk2me")) {
				currentAd = new PlistAdParser().new AdInfo(
						"1",
						Environment.getExternalStorageDirectory() + "/demo/vampire.mp4", null, 
						null, "http://www.imdb.com/title/tt1666186/",
						null, -1, null, null,
						"http://localhost:8080/sdcard/demo/ttm/ttm.html");
			} else if (adSlot.equals("preapp")) {
				currentAd = new PlistAdParser().new AdInfo("2",
						Environment.getExternalStorageDirectory()
								+ "/demo/pop.mp4", null, null,
						"http://cdn.adserver.example/advertisements/pop/", null, -1, null,
						null, null);
			}
			return currentAd;
		} else {
			currentAd = PlistAdParser.findPlayableAd(activity, type,false);
			return currentAd;
		}
	}

	@Override
	final PlistAdParser.AdInfo getCurrentAd() {
		return currentAd;
	}

	@Override
	final AdType getAdType() {
		return type;
	}

	final void dismissLoadingDialog(int dialogType) {
		activity.dismissDialog(7);
	}

	/**
	 * Codes 1, 3 and 2 move to the Talk2MeView if one exists and otherwise finish the activity; 4
	 * prepares that view and reports an ad start; 5 reports no ads and finishes; 16 restores the
	 * panel. Any other code is only logged.
	 */
	final void handleAction(int action) {
		switch (action) {
		case 1:
		case 3:
			ElmeliaUtils.ElmeliaLogger.debug(this, "Either skipped or Completed = " + action + "\t and talk2me = " + talkToMeView);
			if (talkToMeView != null) {
				if(state != 1) {
					layout.showNext();
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					listener = talkToMeView;
					state = 1;
				}
				// After this removal the Talk2MeView becomes child 0 and the flipper holds a
				// single child, the condition code 16 checks before restoring the panel.
				layout.removeView(adPanel.getView());
				talkToMeView.onAdFinished();
			} else {
				ElmeliaUtils.ElmeliaLogger.debug(this, "Finishinh the activity");
				activity.finish();
			}
			break;

		case 2:

			if (talkToMeView != null) {
				if (state != 1) {
					layout.showNext();
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					listener = talkToMeView;
					state = 1;
				}
				layout.removeView(adPanel.getView());
				talkToMeView.onOpenClicked();
			} else {
				// With no Talk2MeView, currentAd.canvasUrl is handed to whatever activity handles
				// ACTION_VIEW, and this activity finishes whether or not a URL was present.
				if(currentAd != null && currentAd.canvasUrl != null) {
					Intent talk2MeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentAd.canvasUrl));
							activity.startActivity(talk2MeIntent);
				}
				activity.finish();
			}
			break;

		case 4:

			// Adds the Talk2MeView only once, only while the flipper holds just one child, and
			// only when the current ad has a talk2MeUrl.
			if(layout.getChildCount()<=1 && currentAd != null && currentAd.talk2MeUrl != null && talkToMeView == null) {
				talkToMeView = new Talk2MeView(activity,this);
				layout.addView(talkToMeView.getView(),1,new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
			}

			// The id passed depends only on whether this is an AdType.preapp ad; code 5 uses the
			// same pair.
			if(type == AdType.preapp) {
				VDO.adStart(44289);
			} else {
				VDO.adStart(44290);
			}

			break;

		case 5:
			if(type == AdType.preapp) {
				VDO.noAdsAvailable(44289,0);
			} else {
				VDO.noAdsAvailable(44290,0);
			}
			activity.finish();
			break;

		case 16:
			/*
			 * This condition is used to restore ad if webview is opened
			 */
			if(layout.getChildCount()  <= 1 && adPanel != null) {
				// Adding at index 1 after the Talk2MeView has moved to index 0 lets showNext slide
				// the panel back, in landscape. Setting state to 0 lets codes 1 to 3 flip to the
				// Talk2MeView again.
				layout.addView(adPanel.getView(),1,new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				layout.showNext();
				state = 0;
			}
			break;

		default:
			ElmeliaUtils.ElmeliaLogger.debug(this, "Unexpected Action " + action);
		}
	}

	/**
	 * handleAction overwrites this when the Talk2MeView takes over.
	 */
	final void setListener(AdEventListener listener) {
		this.listener = listener;
	}
	
	static interface AdEventListener {
		void onResume();
		boolean onKeyDown(int keyCode, KeyEvent event);
		void onPause();
		void onDestroy();
		Dialog createDialog(int id);
	}
	
}
