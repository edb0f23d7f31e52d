/*
 * Shows a view over an activity's whole window by attaching it to the window's decor view, wrapped
 * by a decorator that adds a close control. showOverlayed sets the fullscreen and no-limits window
 * flags, and hideOverlayed clears only the ones it added. An optional show time hides the overlay
 * automatically through the Handler, to which this object posts itself as a Runnable; pausing
 * cancels that and resuming restarts it. Back presses the child does not handle and close clicks
 * also hide it.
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

public class FullscreenOverlayContainer<T extends View & IActivityLifeCycleAware> 
    extends OverlayContainer<T> implements View.OnClickListener, Runnable{
    
    protected final Handler mHandler = new Handler();
    
    private static final int MILLISECONDS_IN_SECOND = 1000;
    private final String mNetworkName;

    /**
     * Seconds; null means no auto-hide.
     */
    private Integer mInterstitialShowtime;
    
    /**
     * Record whether the window already had each flag, so hiding does not clear a flag the host
     * activity set itself.
     */
    private boolean mHasDefaultFullscreenFlag;
    private boolean mHasDefaultNoLimitFlag;
    
    /**
     * Milliseconds, as ClickResponseHandler passes it; 0 leaves the container's own delay
     * untouched.
     */
    int mCloseButtonActivationTimeout;
    
    /**
     * The child's context must be an Activity; its window's decor view becomes the parent of the
     * overlay.
     */
    public FullscreenOverlayContainer(T child, String name) {
        super((ViewGroup) ((Activity) child.getContext()).getWindow().getDecorView(), child);
        mNetworkName = name;                
    }

    @Override
    protected View addChildToLayout(ViewGroup containerLayout, T childView) {
        // A decorator registered for this network name takes precedence; otherwise an anonymous
        // default builds its container through createCloseableContainer and applies the
        // close-button timeout when it is non-zero.
        final RentavikFullscreenActivity.IDecorator decor = RentavikFullscreenActivity.getDecorator(mNetworkName);
        RentavikFullscreenActivity.IDecorator d;
        if (decor == null) {  
            d = new DefaultInterstitialDecorator() {
                @Override
                protected <Z extends View> CloseableContainer<Z> createContainer(
                    Activity activity) {
                    CloseableContainer<Z> createCloseableContainer = 
                        (CloseableContainer<Z>) createCloseableContainer();
                    if (createCloseableContainer != null 
                        && mCloseButtonActivationTimeout != 0 ) {
                        createCloseableContainer.setShowCloseButtonDelay(mCloseButtonActivationTimeout);                        
                    }
                    return createCloseableContainer;
                }
            };
        } else {
            d = decor;
        }       

        View decorated = d.decorate(childView, this);
        
        if (decorated == null) {
            LOG.logWarning(TAG, "Decorate view is null! Will use original one.");
            decorated = childView;
        }
        
        // Focus goes to the child so key events, the back key among them, reach it first.
        childView.requestFocus(View.FOCUS_DOWN);
        containerLayout.addView(decorated);

        return decorated;
    }


    protected CloseableContainer<T> createCloseableContainer() {
        CloseableContainer<T> closeableContainer = new CloseableContainer<T>(getContext());
        closeableContainer.setBackgroundColor(Color.TRANSPARENT);
        return closeableContainer;
    }

    @Override
    protected ViewGroup createContainerLayout() {
        // Touches are always consumed so they never reach the activity's views below the overlay.
        FrameLayout layout = new FrameLayout(getContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                super.onTouchEvent(event);
                return true;
            }
            
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                final int keyCode = event.getKeyCode();
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // The child sees back first; if it does not handle it, the overlay closes.
                    // True is returned either way, so the activity does not act on back while the
                    // overlay is up.
                    boolean res = super.dispatchKeyEvent(event);
                    if (!res) {
                        hideOverlayed();
                    }
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
                }                
            }
        };
        layout.setBackgroundColor(Color.TRANSPARENT);
        return layout;
    }
    
    @Override
    public void showOverlayed() {
        if (!isShowing()) {
            super.showOverlayed();
            Window window = ((Activity) getChildView().getContext()).getWindow();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            
            mHasDefaultFullscreenFlag = (attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (!mHasDefaultFullscreenFlag) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            
            mHasDefaultNoLimitFlag =(attributes.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0;
            if (!mHasDefaultNoLimitFlag) {
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            
            // A show time of 10 posts run(), and so hideOverlayed, 10000 ms ahead.
            if (getInterstitialShowtime() != null) {
                mHandler.postDelayed(this, getInterstitialShowtime() * MILLISECONDS_IN_SECOND);            
            }
            
            
        } else {
            // When the overlay is already showing, the call only logs.
            LOG.logWarning(TAG, "Can not show overlayed view due its top most parent has not been set before.");
        }
    }
    
    @Override
    public void hideOverlayed() {
        // Does nothing when not showing, so repeat calls from back, click and timeout have no
        // effect.
        if (isShowing()) {
            super.hideOverlayed();
            Window window = ((Activity) getChildView().getContext()).getWindow();
            if (!mHasDefaultFullscreenFlag) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            
            if (!mHasDefaultNoLimitFlag) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            
            // Drops a pending auto-hide so it cannot fire after a manual close.
            mHandler.removeCallbacks(this);
        }
    }

    
    public void onClick(View v) {
        hideOverlayed();                
    }

    
    public void run() {
        hideOverlayed();
    }
    
    @Override
    public void onPause(Activity curerntActivity) {
        super.onPause(curerntActivity);
        mHandler.removeCallbacks(this);
    }
    
    /**
     * The full show time is posted again, not the time left at the pause.
     */
    @Override
    public void onResume(Activity curerntActivity) {
        super.onResume(curerntActivity);
        if (getInterstitialShowtime() != null) {
            mHandler.postDelayed(this, getInterstitialShowtime() * MILLISECONDS_IN_SECOND);            
        }
    }
    
    public Integer getInterstitialShowtime() {
        return mInterstitialShowtime;
    }

    /**
     * Null, zero or negative values are ignored, so once set the show time cannot be cleared here.
     */
    public void setInterstitialShowtime(Integer overlayShowTime) {
        if (overlayShowTime != null && overlayShowTime.intValue() > 0) {
            mInterstitialShowtime = overlayShowTime;
        }
    }

    public int getCloseButtonActivationTimeout() {        
        return mCloseButtonActivationTimeout;
    }

    public void setCloseButtonActivationTimeout(int closeButtonActivationTimeout) {
        mCloseButtonActivationTimeout = closeButtonActivationTimeout;
    }
    
}
