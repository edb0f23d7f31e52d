package com.rentavik.lib.component.networkcomponent.jumptap;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.rentavik.lib.RentavikSdk;
import com.jumptap.adtag.JtAdInterstitial;

/**
 * Special activity used to show jumptap interstitial on full screen.
 */

public class JumptapActivity extends Activity {

    /** True - if jumptap activity is showing now, False - otherwise. */
    /* package */ static boolean sIsShowingNow = false;

    /** Active JumptapActivity, or null if none. */
    /* package */ static Activity sJumptapActivity = null;

    /** Jumptap adaptor for this activity. There should be always one, null is possible only on error. */
    private JumptapAdaptor mAdaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RentavikSdk.init(this);

        /* should never come with adaptor == null */
        mAdaptor = JumptapAdaptor.sJumptapAdaptor;
        // The static handoff is cleared at once so a later, unrelated launch of this activity
        // never picks up a stale adaptor.
        JumptapAdaptor.sJumptapAdaptor = null;

        if (mAdaptor == null) {
            /* if os killed something
             * although this may happen if we were killed earlier and now user opened the Task Manager
             */
            finish();
            return;
        }

        final JtAdInterstitial interstitialView = mAdaptor.mInterstitialView;
        // The view is taken out of the adaptor so only this activity holds it; the adaptor field
        // is non-null only between loading and showing.
        mAdaptor.mInterstitialView = null; // clean things up

        setContentView(interstitialView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onResume() {
        // Set on resume rather than create so the dismiss callback can finish whichever instance
        // is in front.
        sJumptapActivity = this;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing the showing flag here lets isAllowedToLaunch accept the next interstitial; if
        // it stayed true, no further launch would be allowed.
        sJumptapActivity = null;
        sIsShowingNow = false;
        JumptapActivity.super.onDestroy();
    }

}
