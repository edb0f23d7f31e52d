/*
 * Shows the interstitial bitmap held in the static RentavikImageAdaptor slot, centred in a
 * full-screen FrameLayout of the hosting Activity, and finishes that Activity after a show time.
 * onCreate takes the bitmap, sends clicks to the adaptor listener, then clears the static
 * references. autoClose posts a delayed finish, which onPause cancels and onResume posts again
 * from scratch. Key and touch events are not consumed.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class ImageFullscreen implements RentavikFullscreenActivity.IFullscreenView {
    static final Integer IMPLEMENTATION_ID = 0;
    Activity mActivity;
    static boolean sIsShowing;
    private int mShowtime;
    private Runnable mCloseRunnable;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState, Activity curerntActivity) {
        mActivity = curerntActivity;
        final RentavikImageAdaptor sImageAdaptor = RentavikImageAdaptor.sImageAdaptor;
        // With no adaptor there is nothing to show, so the Activity finishes at once; a Handler is
        // still made so onPause and onDestroy have one to call removeCallbacks on.
        if (sImageAdaptor == null) {
            mHandler = new Handler();
            mActivity.finish();
            return;
        }
        Bitmap banner = sImageAdaptor.mInterstitialBitmap;
        FrameLayout mLayout = new FrameLayout(mActivity);
        ImageView image = new ImageView(mActivity);
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The captured local keeps the adaptor reachable for clicks after the static slot
                // is nulled below.
                sImageAdaptor.getAdaptorListener().adWasClicked("rentavikImage", true);
            }
        });
        image.setImageBitmap(banner);
        mLayout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER));
        mActivity.setContentView(mLayout);

        // release references to free memory
        sImageAdaptor.mInterstitialBitmap = null;
        RentavikImageAdaptor.sImageAdaptor = null;

        // Show time is in seconds; without the extra it is 15, giving a 15 * 1000 = 15000 ms delay
        // in autoClose.
        mShowtime = mActivity.getIntent().getIntExtra("interstitialShowtime", 15);
        autoClose(mShowtime);
    }

    @Override
    public void onDestroy(Activity curerntActivity) {
        mHandler.removeCallbacks(mCloseRunnable);
        mHandler = null;
        mCloseRunnable = null;
        sIsShowing = false;
    }

    @Override
    public void onPause(Activity curerntActivity) {
        mHandler.removeCallbacks(mCloseRunnable);
    }

    @Override
    public void onResume(Activity curerntActivity) {
        // Restarts the whole countdown: paused 10 s into a 15 s show, the screen stays another 15
        // s after resume.
        autoClose(mShowtime);
    }

    private void autoClose(Integer showtime) {
        // Each call replaces the Handler and Runnable, so onPause and onDestroy cancel only the
        // latest post.
        mHandler = new Handler();
        mCloseRunnable = new Runnable() {

            @Override
            public void run() {
                mActivity.finish();
            }
        };
        mHandler.postDelayed(mCloseRunnable, showtime * 1000);
    }

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(Activity currentActivity, MotionEvent event) {
        return false;
    }

}
