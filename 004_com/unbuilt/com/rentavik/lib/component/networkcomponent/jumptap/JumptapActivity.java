/*
 * Hosts a Jumptap interstitial full screen. onCreate takes the adaptor that showActivity or
 * beforeLaunch left in JumptapAdaptor.sJumptapAdaptor, shows its mInterstitialView and clears both
 * handoff references. onResume publishes the instance so the dismiss callback can finish it, and
 * onDestroy resets the shared flags.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public class JumptapActivity extends Activity {

  private JumptapAdaptor mAdaptor;
  static Activity sJumptapActivity;
  static boolean sIsShowingNow;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Expects sJumptapAdaptor and its mInterstitialView to be non-null here; both are cleared
    // right after so the static field does not keep the adaptor or view alive.
    mAdaptor = JumptapAdaptor.sJumptapAdaptor;
    JumptapAdaptor.sJumptapAdaptor = null;
    setContentView(
      mAdaptor.mInterstitialView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    mAdaptor.mInterstitialView = null;
  }

  @Override
  protected void onResume() {
    sJumptapActivity = this;
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    sJumptapActivity = null;
    sIsShowingNow = false;
    super.onDestroy();
  }
  
}
