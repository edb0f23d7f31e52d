/*
 * Shows a ready-made view full screen in a host activity, then closes that activity after a set
 * number of seconds. onCreate takes the view held by CustomInterstitialStarter and clears it there
 * so it is shown once, or finishes the activity when none is held. It then reads the show time
 * from the "interstitialShowtime" extra, defaulting to 15, and schedules the close. onDestroy
 * removes any pending close, so it relies on onCreate having created the handler first.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.rentavik.lib.component.CustomInterstitialStarter;

public final class CustomFullscreen implements RentavikFullscreenActivity.IFullscreenView {
    public static final Integer IMPLEMENTATION_ID = 4;

    private Activity mActivity;
    private Handler mHandler;
    private int mShowtime;
    private Runnable mCloseRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState, Activity curerntActivity) {
        // Kept so the delayed close can finish the same activity later.
        mActivity = curerntActivity;
        View customCubeView = CustomInterstitialStarter.getView();
        if(customCubeView == null) {
            mActivity.finish();
        } else {
            CustomInterstitialStarter.setView(null);
            mActivity.setContentView(customCubeView);
        }
        mShowtime = mActivity.getIntent().getIntExtra("interstitialShowtime", 15);
        autoClose(mShowtime);
    }
    
    private void autoClose(Integer showtime) {
        mHandler = new Handler();
        mCloseRunnable = new Runnable() {
            
            @Override
            public void run() {
                mActivity.finish();
            }
        };
        // Seconds become milliseconds, so the default 15 fires the close after 15000 ms.
        mHandler.postDelayed(mCloseRunnable, showtime * 1000);
    }

    @Override
    public void onResume(Activity curerntActivity) {
    }

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(Activity currentActivity, MotionEvent event) {
        return false;
    }

    @Override
    public void onPause(Activity curerntActivity) {
    }

    @Override
    public void onDestroy(Activity curerntActivity) {
        // Removing the callback stops a finish() from running on an activity that is already
        // destroyed; the fields are cleared only after it.
        mHandler.removeCallbacks(mCloseRunnable);
        mHandler = null;
        mCloseRunnable = null;
    }

}
