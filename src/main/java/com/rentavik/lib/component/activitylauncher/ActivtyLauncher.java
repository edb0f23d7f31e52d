/*
 * Starts an activity described by an IActivityLauncherSource and reports every outcome back to
 * that source. launchActivity checks the context and source, asks whether launching is allowed,
 * gets the intent, adds the network name as an extra, then calls beforeLaunch, startActivity and
 * onSuccesToLaunch in that order. The chainable setters must run before launchActivity for their
 * values to be used.
 */
package com.rentavik.lib.component.activitylauncher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.util.LoggerExt;

public class ActivtyLauncher{

	private static final String TAG = ActivtyLauncher.class.getSimpleName();
	private static final LoggerExt LOG = LoggerExt.getInstance();
	private String mTag;
	private final Context mContext;
	private final IActivityLauncherSource mCondition;
	private String mNetworkName;

	
	public ActivtyLauncher(final IActivityLauncherSource source, final Context currentContext) {
		this.mContext = currentContext;
		this.mCondition = source;
		mTag=ActivtyLauncher.TAG;
	}

	
	public void launchActivity() {
		if (mContext==null || mCondition == null) {
			LOG.logError(mTag, "Context or Condition is null!");
			// With a null source there is nothing to notify, so only the log records this failure.
			if (mCondition != null) {
				mCondition.onFailToLaunch("Context or Condition is null!");
			}
		}else if(!mCondition.isAllowedToLaunch()){
			mCondition.onFailToLaunch("Launch isn`t allowed. Basically this means that interstitial of the same type is showing now.");
		}else{
			Intent intent=mCondition.getIntent();
			if(intent==null){
				LOG.logError(mTag, "Intent is null!");
				mCondition.onFailToLaunch("Intent is null!");
				return;
			}
			// The extra holds null if setNetworkName was never called.
			intent.putExtra("networkName", mNetworkName);
			try {
				mCondition.beforeLaunch();
				mContext.startActivity(intent);
				// Reached only when startActivity did not throw; a missing activity goes to
				// onActivityNotFound with the intent's class name instead.
				mCondition.onSuccesToLaunch();
			} catch (ActivityNotFoundException e) {
				final String className = intent.getComponent().getClassName();
				LOG.logError(mTag, "Cannot load Rentavik interstitial. Did you add {0} activity to your manifest file?",className); 
				mCondition.onActivityNotFound(className);
			}
		}
	}
	
	
	public ActivtyLauncher setTag(final String tag) {
		this.mTag=tag;
		return this;
	}


	public String getNetworkName() {
		return mNetworkName;
	}


	public ActivtyLauncher setNetworkName(final String networkName) {
		this.mNetworkName = networkName;
		return this;
	}
	
}
