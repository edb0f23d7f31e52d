package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Base for the per-format helpers that an ad activity forwards its lifecycle, key, dialog and
 * result calls to; the activity, ad type and ad code are fixed at construction.
 */
abstract class ActivityHelper {

	Activity activity;
	String adType;
	int adCode;
	abstract void setupLayout();
	abstract boolean onKeyDown(int keyCode, KeyEvent event);
	abstract void onStart();
	abstract void onPause();
	abstract void onResume();
	abstract void onDestroy();
	abstract void onStop();
	abstract void onUserLeaveHint();
	abstract Dialog onCreateDialog(int id);
	abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	abstract  String getAdType();
	abstract void setExitStatus(boolean status);
	ActivityHelper(){};
	
	ActivityHelper(Activity anActivity,String type,int adC){
		activity=anActivity;
		adType=type;
		adCode=adC;
	}

	// Lifecycle entry points of the ad activity, mapped to the helper's callbacks.
	void create() {
		setupLayout();
	}

	void start() {
		onStart();
	}

	void stop() {
		onStop();
	}

	void destroy() {
		onDestroy();
	}

	Dialog createDialog(int id) {
		return onCreateDialog(id);
	}

	/**
	 * The ad this helper shows, or null while none is shown.
	 */
	Object getAd() {
		return null;
	}
}
