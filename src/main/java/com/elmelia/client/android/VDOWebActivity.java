/*
 * Hosts an interstitial ad by passing each lifecycle, key and leave-hint callback to a helper
 * built in onCreate from the intent's "adCode" extra. onCreate also stores this activity in the
 * shared VDO.currentActivity field. After onDestroy clears the helper, any later callback that
 * finds it null finishes the activity instead of forwarding.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public class VDOWebActivity extends Activity {
	protected ActivityHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Elmelia.VLog.d(this,"Activity onCreate()");	
		
		// The launching intent must carry extras. getInt returns 0 when "adCode" is absent.
		helper = new InterstitialHelper(this,"interstitial", getIntent().getExtras().getInt("adCode"));
		helper.setupLayout();
		VDO.currentActivity = this;
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		Elmelia.VLog.d(this,"Activity onStart()");
		if(helper == null){
			finish();
			return;
		}
		helper.onStart();
	}

	@Override
	protected void onPause(){
		super.onPause();
		if(helper == null){
			finish();
			return;
		}
		helper.onPause();
		Elmelia.VLog.d(this,"Activity onPause()");
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		Elmelia.VLog.d(this,"Activity onStop()");
		
		if(helper == null){
			finish();
			return;
		}
		helper.onStop();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Elmelia.VLog.d(this,"Activity onResume()");
		
		if(helper == null){
			finish();
			return;
		}
		helper.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Elmelia.VLog.d(this,"Configuration change received for "+newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(helper == null){
			finish();
			return false;
		}
		// With no helper this returns false, leaving the key event unhandled.
		return helper.onKeyDown(keyCode, event);
	}
	
	public void onUserLeaveHint(){
		if(helper == null){
			finish();
			return;
		}
		helper.onUserLeaveHint();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Elmelia.VLog.d(this,"ACTIVITY is being detroyed");
		// Clearing the helper after its onDestroy makes later callbacks take the null path.
		if(helper != null){
			helper.onDestroy();
			helper = null;
		}
	}
	
	@Override
	public void finish(){
		super.finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Elmelia.VLog.d(this,"FINISING ACTIVITY requestCOde = "+requestCode+"\tresultCOde = "+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void setExitStatus(boolean status){
		helper.setExitStatus(status);
	}
}
