/*
 * Builds the request that shows an ad view in a fullscreen activity. The view is kept in a static
 * field rather than in the intent, so it is reachable through getView from anywhere in the
 * process, and each new starter or setView call replaces it for every reader. showActivity hands
 * this object to ActivtyLauncher as its IActivityLauncherSource, and the intent built here carries
 * the network name, implementation id and show time.
 */
package com.rentavik.lib.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.CustomFullscreen;

public final class CustomInterstitialStarter implements IActivityLauncherSource {

    private static View sView;

    private final Context mContext;

    private final String mNetworkName;

    private final Integer mInterstitialShowtime;

    
    /**
     * Object that starts showing of the ad view in a fullscreen activity.
     *  
     * @param context for starting new activity.
     */
    CustomInterstitialStarter(Context context, View adView, String nwkName, Integer autoclose) {

        this.mContext = context;
        CustomInterstitialStarter.sView = adView;
        this.mNetworkName = nwkName;
        // A null autoclose falls back to 15; any other value, including zero or a negative one, is
        // kept unchanged.
        this.mInterstitialShowtime = autoclose == null ? 15 : autoclose;
    }
    
    void showActivity() {
        ActivtyLauncher launcher = new ActivtyLauncher(this, mContext);
        launcher.launchActivity();
    }
    
    public static View getView() {
        return CustomInterstitialStarter.sView;
    }

    public static void setView(View view) {
        CustomInterstitialStarter.sView = view;
    }
    
    @Override
    public void beforeLaunch() {
        // do nothing
    }

    @Override
    public Intent getIntent() {
        // The extras go under these exact keys, so any reader must use the same strings as
        // spelled, e.g. "imlementationIdKey".
        Intent intent = new Intent(mContext, RentavikFullscreenActivity.class);
        intent.putExtra("networkName", mNetworkName);
        intent.putExtra("imlementationIdKey", CustomFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("interstitialShowtime", mInterstitialShowtime);
        return intent;
    }

    @Override
    public boolean isAllowedToLaunch() {
        // Launching is never vetoed by this source.
        return true;
    }

    @Override
    public void onFailToLaunch(String cause) {
        //do nothing    
    }

    @Override
    public void onSuccesToLaunch() {
        //do nothing    
    }

    @Override
    public void onActivityNotFound(String cause) {
        //do nothing
    }
}
