/*
 * Prepares and starts a full-screen activity showing an ad view for a named network. The
 * constructor records the ad view in a static field and fixes a show time, and showActivity passes
 * this object as the launch source to an ActivtyLauncher. getIntent packs the network name,
 * implementation id and show time into the intent. Launching is never refused, and the launch
 * callbacks do nothing.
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

    private final Context mContext;
    private final String mNetworkName;
    /**
     * Static, so one view is held for all instances; each constructor call replaces it, and
     * getView returns the latest.
     */
    private static View sView;
    private final Integer mInterstitialShowtime;

    CustomInterstitialStarter(Context context, View adView, String networkName, Integer interstitialShowtime) {
        mContext = context;
        setView(adView);
        mNetworkName = networkName;
        // A null show time falls back to 15.
        mInterstitialShowtime = interstitialShowtime == null ? 15 : interstitialShowtime;
    }

    void showActivity() {
        // Passes this instance as the launch source, tagged with the network name.
        new ActivtyLauncher(this, mContext).setNetworkName(mNetworkName).launchActivity();
    }

    public static View getView() {
        return sView;
    }

    public static void setView(View view) {
        sView = view;
    }

    @Override
    public void beforeLaunch() {}

    @Override
    public Intent getIntent() {
        // The extras are read by RentavikFullscreenActivity, so their keys must match that
        // activity.
        Intent intent = new Intent(mContext, RentavikFullscreenActivity.class);
        intent.putExtra("networkName", mNetworkName);
        intent.putExtra("imlementationIdKey", CustomFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("interstitialShowtime", mInterstitialShowtime);
        return intent;
    }

    @Override
    public boolean isAllowedToLaunch() {
        return true;
    }

    @Override
    public void onFailToLaunch(String reason) {}

    @Override
    public void onSuccesToLaunch() {}

    @Override
    public void onActivityNotFound(String className) {}

}
