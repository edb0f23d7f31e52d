/*
 * Places the handed-over view, centred, in a FrameLayout that becomes the activity's content. The
 * close timer runs on a Handler. onCreate and onResume post a fresh timer for the full showtime,
 * and onPause and onDestroy remove it. onDestroy also resets sIsShowing.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows the interstitial view handed over through RentavikImageAdaptor.sImageAdaptor and closes the
 * activity on its own after a set time.
 */
final class ImageFullscreen implements RentavikFullscreenActivity.IFullscreenView {
    static final Integer IMPLEMENTATION_ID = 0;

    static boolean sIsShowing;

    Activity mActivity;

    private Runnable mCloseRunnable;
    private Handler mHandler;

    private int mShowtime;

    @Override
    public View onCreate(final Bundle _savedInstanceState, final Activity _curerntActivity) {
        mActivity = _curerntActivity;
        final RentavikImageAdaptor sImageAdaptor = RentavikImageAdaptor.sImageAdaptor;
        // Both the static reference and the instance reference are cleared, so the view is shown
        // once and a later onCreate gets null.
        if (sImageAdaptor != null && sImageAdaptor.mInterstitialView != null) {
            final View banner = sImageAdaptor.mInterstitialView;
            RentavikImageAdaptor.sImageAdaptor = null;
            sImageAdaptor.mInterstitialView = null;
            final FrameLayout layout = new FrameLayout(mActivity);
            layout.addView(banner, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER));
            // The showtime is in seconds and defaults to 15 when the extra is missing. autoClose
            // turns 15 into 15 × 1000 = 15,000 ms.
            mShowtime = mActivity.getIntent().getIntExtra("interstitialShowtime", 15);
            autoClose(mShowtime);
            return layout;
        }
        return null;
    }

    @Override
    public void onDestroy(final Activity _curerntActivity) {
        if (mHandler != null) {
            mHandler.removeCallbacks(mCloseRunnable);
        }
        mHandler = null;
        mCloseRunnable = null;
        sIsShowing = false;
    }

    @Override
    public void onPause(final Activity _curerntActivity) {
        mHandler.removeCallbacks(mCloseRunnable);
    }

    @Override
    public void onResume(final Activity _curerntActivity) {
        // Restarts the full showtime rather than the remainder. For example, pausing at 10 of 15
        // seconds gives another 15 seconds after resume.
        autoClose(mShowtime);
    }

    private void autoClose(final Integer _showtime) {
        // Close the activity after specified time
        mHandler = new Handler();
        mCloseRunnable = new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        };
        mHandler.postDelayed(mCloseRunnable, _showtime * 1000);
    }

    @Override
    public boolean onKey(final Activity activity, final int keyCode, final KeyEvent event) {
        // Returning false from onKey and onTouchEvent leaves key and touch events unconsumed.
        return false;
    }

    @Override
    public boolean onTouchEvent(final Activity _currentActivity, final MotionEvent _e) {
        return false;
    }

    @Override
    public ViewGroup.LayoutParams getAttachParameters() {
        return null;
    }

    @Override
    public boolean showDefaultCloseButton() {
        return true;
    }
}
