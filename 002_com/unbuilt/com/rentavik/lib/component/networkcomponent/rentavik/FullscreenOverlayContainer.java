/*
 * Shows a view fullscreen over its activity by putting it, wrapped by a per-network decorator,
 * into a black frame that is added to the window's decor view. Showing also turns on the window's
 * fullscreen and no-limits flags. It first records which of those flags were already on, so hiding
 * clears only the ones it added. The overlay hides on a click routed to this container, on the
 * back key, or when an optional showtime timer fires. The timer is cancelled on pause and posted
 * again on resume.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.html.CloseableContainer;

/**
 * <code>FullscreenOverlayContainer</code> shows its child fullscreen over the activity's decor view.
 **/
public class FullscreenOverlayContainer<T extends View & IActivityLifeCycleAware> extends OverlayContainer<T> implements View.OnClickListener, Runnable {

    private static final int MILLISECONDS_IN_SECOND = 1000;

    /**
     * Created with the constructing thread's looper; the same Runnable (this) is posted and
     * removed, so removeCallbacks finds the pending auto-hide.
     */
    protected final Handler mHandler = new Handler();

    private final String mNetworkName;

    /**
     * Seconds before auto-hide; null means no timer.
     */
    private Integer mInterstitialShowtime;

    private boolean mHasDefaultFullscreenFlag;

    private boolean mHasDefaultNoLimitFlag;

    public FullscreenOverlayContainer(T child, String networkName) {
        // The child's context must be an Activity or the cast throws ClassCastException; that
        // activity's decor view becomes the parent.
        super((ViewGroup) ((Activity) child.getContext()).getWindow().getDecorView(), child);
        mNetworkName = networkName;
    }

    @Override
    protected View addChildToLayout(ViewGroup containerLayout, T childView) {
        // A decorator registered under this network name is used first; otherwise a default one is
        // built whose closeable container comes from createCloseableContainer, which subclasses
        // can override.
        RentavikFullscreenActivity.IDecorator decor = RentavikFullscreenActivity.getDecorator(mNetworkName);
        if (decor == null) {
            decor = new DefaultInterstitialDecorator() {
                @Override
                protected CloseableContainer<T> createContainer(Activity activity) {
                    return FullscreenOverlayContainer.this.createCloseableContainer();
                }
            };
        }

        View decorated = decor.decorate(childView, this);
        if (decorated == null) {
            LOG.logWarning(TAG, "Decorate view is null! Will use original one.");
            decorated = childView;
        }

        childView.requestFocus(View.FOCUS_DOWN);
        containerLayout.addView(decorated);
        return decorated;
    }

    protected CloseableContainer<T> createCloseableContainer() {
        return new CloseableContainer<T>(getContext());
    }

    @Override
    protected ViewGroup createContainerLayout() {
        FrameLayout layout = new FrameLayout(getContext()) {

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Always reports the touch as handled, so touches on the black frame never reach
                // the activity's views beneath it.
                super.onTouchEvent(event);
                return true;
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                int keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Back goes to the children first, then the overlay hides and the key is
                        // reported consumed whatever the children returned.
                        boolean result = super.dispatchKeyEvent(event);
                        hideOverlayed();
                        return result || true;
                    default:
                        return super.dispatchKeyEvent(event);
                }
            }
        };
        layout.setBackgroundColor(Color.BLACK);
        return layout;
    }

    @Override
    public void showOverlayed() {
        if (!isShowing()) {
            super.showOverlayed();

            Window w = ((Activity) getContext()).getWindow();
            WindowManager.LayoutParams attrs = w.getAttributes();

            // Sampled before adding: for an activity that is already fullscreen this is true,
            // nothing is added, and hideOverlayed leaves the flag set.
            mHasDefaultFullscreenFlag = (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

            if (!mHasDefaultFullscreenFlag) {
                w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            mHasDefaultNoLimitFlag = (attrs.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0;

            if (!mHasDefaultNoLimitFlag) {
                w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

            if (getInterstitialShowtime() != null) {
                // Showtime is in seconds, so a value of 5 posts run after 5 * 1000 = 5000 ms, and
                // run hides the overlay.
                mHandler.postDelayed(this, getInterstitialShowtime() * MILLISECONDS_IN_SECOND);
            }
        }
        else {
            LOG.logWarning(TAG, "Can not show overlayed view due its top most parent has not been set before.");
        }
    }

    @Override
    public void hideOverlayed() {
        if (isShowing()) {
            super.hideOverlayed();

            Window w = ((Activity) getContext()).getWindow();
            if (!mHasDefaultFullscreenFlag) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (!mHasDefaultNoLimitFlag) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

            mHandler.removeCallbacks(this);
        }
    }

    @Override
    public void onClick(View v) {
        hideOverlayed();
    }

    @Override
    public void run() {
        hideOverlayed();
    }

    @Override
    public void onPause(Activity curerntActivity) {
        super.onPause(curerntActivity);
        mHandler.removeCallbacks(this);
    }

    @Override
    public void onResume(Activity curerntActivity) {
        super.onResume(curerntActivity);
        if (getInterstitialShowtime() != null) {
            // Posts the full showtime again, not the time left at pause; if the overlay is no
            // longer showing, run does nothing because hideOverlayed checks isShowing.
            mHandler.postDelayed(this, getInterstitialShowtime() * MILLISECONDS_IN_SECOND);
        }
    }

    public Integer getInterstitialShowtime() {
        return mInterstitialShowtime;
    }

    public void setInterstitialShowtime(Integer overlayShowTime) {
        // Null, zero and negative values are ignored and the previous value stays, so once set the
        // timer cannot be switched off here.
        if (overlayShowTime != null && overlayShowTime > 0) {
            mInterstitialShowtime = overlayShowTime;
        }
    }

}
