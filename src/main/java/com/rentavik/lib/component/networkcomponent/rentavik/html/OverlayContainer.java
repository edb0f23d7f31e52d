/*
 * Builds a full-size overlay layout that holds a child view and, when a close listener exists, a
 * small close button in the top-right corner. It then attaches this layout to, or detaches it
 * from, a parent view group. The layout is built lazily by getLayout and torn down by
 * hideOverlayed, so the parent must be set before showOverlayed, and each show should be paired
 * with a hide. Activity lifecycle and key events are forwarded unchanged to the child, which must
 * itself be lifecycle aware.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Helper class to implement overlayed view logic. Please note this class should be utilized as component of your
 * adaptor implementation. Adaptor instance should keep instance of this component and should implement
 * IActivityLifeCycleAware. And it should delegate all calls of this interface methods to current instance of overlay
 * container. And this way show correct overlayed view based on current activity.
 * 
 * @param <T>
 *            Type of child view.
 */
@Deprecated
public class OverlayContainer<T extends View & IActivityLifeCycleAware> implements INativeControlListener,
    IActivityLifeCycleAware {

    static final String TAG = "OverlayContainer";
    static final LoggerExt LOG = LoggerExt.getInstance();

    private ViewGroup mParentView;
    private final T mChildView;
    private ViewGroup mContainerLayout;
    private View mNativeControllBar;
    View.OnClickListener mCloseListener;

    /**
     * The parent may be null and set later with setParentView. A null child is rejected with
     * IllegalArgumentException, so getContext and the lifecycle calls can rely on it.
     */
    public OverlayContainer(ViewGroup parent, T child) {
        mParentView = parent;
        mChildView = child;
        if (child == null) {
            throw new IllegalArgumentException("Child view can not be null.");
        }
    }

    public OverlayContainer(T child) {
        this(null, child);
    }

    protected View createNativeControlBar() {
        // Without a close listener no button is made. Because getLayout only caches a non-null
        // bar, a listener set later still yields a button on the next layout build.
        final View.OnClickListener onClick = getCloseListener();
        if (onClick == null) {
            return null;
        }
        ImageView close = new ImageView(getContext());
        close.setAdjustViewBounds(true);
        close.setBackgroundDrawable(Utils.getCloseImage(getContext()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions thrown by the close listener are caught and logged, so they do not
                // propagate out of the click handler.
                try {
                    onClick.onClick(v);
                } catch (Exception e) {
                    LOG.logError(TAG, "Error occured: ", e.getMessage());
                }
            }
        });
        // The button is 24 units scaled by Utils.scale, while its margins of 10 and 7 are given
        // unscaled.
        android.widget.FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams((int) Utils.scale(24), (int) Utils.scale(24), Gravity.RIGHT | Gravity.TOP);
        layoutParams.leftMargin = 10;
        layoutParams.topMargin = 7;
        close.setLayoutParams(layoutParams);
        return close;
    }

    public void showOverlayed() {
        if (mParentView != null) {
            // getLayout returns the same layout until hideOverlayed runs. Showing twice in a row
            // would therefore add a view that already has a parent, which Android rejects with
            // IllegalStateException.
            mParentView.addView(getLayout());
        } else {
            LOG.logWarning(TAG,
                "Can not show overlayed view due its top most parent has not been set before.");
        }
    }

    public void hideOverlayed() {
        if (mContainerLayout != null) {
            mParentView.removeView(mContainerLayout);
            // Children are removed and the layout is dropped, so a later getLayout() builds a new
            // layout holding the child and close button.
            mContainerLayout.removeAllViews();
            mContainerLayout = null;
        }
    }

    public View getLayout() {
        // The layout is built when absent; the close button is created once and then reused.
        if (mContainerLayout == null) {
            mContainerLayout = createContainerLayout();
            setChildView(mContainerLayout);
            if (mNativeControllBar == null) {
                mNativeControllBar = createNativeControlBar();
            }
            if (mNativeControllBar != null) {
                mContainerLayout.addView(mNativeControllBar);
            }
        }
        return mContainerLayout;
    }

    protected Context getContext() {
        return getChildView().getContext();
    }

    /**
     * The child fills the container in both directions.
     */
    protected void setChildView(ViewGroup layout) {
        layout.addView(mChildView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected ViewGroup createContainerLayout() {

        RelativeLayout layout = new RelativeLayout(mChildView.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void hideNativeControls() {
        // Both control toggles do nothing when no close button was created.
        if (mNativeControllBar != null) {
            mNativeControllBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNativeControlls() {
        if (mNativeControllBar != null) {
            mNativeControllBar.setVisibility(View.VISIBLE);
        }
    }

    public ViewGroup getParentView() {
        return mParentView;
    }

    public void setParentView(ViewGroup parentView) {
        this.mParentView = parentView;
    }

    @Override
    public void onPause(Activity curerntActivity) {
        // The lifecycle and key methods delegate directly to the child; onKey returns the child's
        // answer, letting it decide whether the key was consumed.
        mChildView.onPause(curerntActivity);
    }

    @Override
    public void onDestroy(Activity curerntActivity) {
        mChildView.onDestroy(curerntActivity);
    }

    @Override
    public void onResume(Activity curerntActivity) {
        mChildView.onResume(curerntActivity);
    }

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        return mChildView.onKey(activity, keyCode, event);
    }

    public T getChildView() {
        return mChildView;
    }

    public View.OnClickListener getCloseListener() {
        return mCloseListener;
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        this.mCloseListener = closeListener;
    }
}
