/*
 * Adds a lazily built container layout to a parent ViewGroup and removes it again, tracking
 * whether it is showing and calling an optional listener after each change. Subclasses build the
 * container in createContainerLayout and place the child in it through addChildToLayout.
 * getContainerLayout calls both once and caches the result for every later show. While the overlay
 * shows, the parent's other children can be set GONE. Activity lifecycle and key calls are
 * forwarded to the child view.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public abstract class OverlayContainer<T extends View & IActivityLifeCycleAware> implements
        IActivityLifeCycleAware, IOverlayContainer {
    protected static final String TAG = OverlayContainer.class.getSimpleName();

    protected static final LoggerExt LOG = LoggerExt.getInstance();

    private final T mChildView;

    private ViewGroup mContainerLayout;

    protected View mCloseableContainer;

    private IOverlayListener mOverlayListener;

    private boolean mApplyInOutAnimation = true;

    /**
     * Guards show and hide, so repeated calls are no-ops until the state flips.
     */
    private boolean mShowing;

    /**
     * Read from the constructor's parent and never updated, so setParentView does not change the
     * context used for animations.
     */
    private Context mActiveContext;

    private ViewGroup mParentView;

    private boolean mRemoveOverlayedChildren;

    public interface IOverlayListener {
        void onShowOverlay();

        void onCloseOverlay();
    }

    public OverlayContainer(ViewGroup parent, T child) {
        mParentView = parent;
        mChildView = child;
        Utils.checkNotNull(child, "Child view can not be null.");
        Utils.checkNotNull(parent, "Parent view can not be null.");
        mActiveContext = parent.getContext();
    }

    public void showOverlayed() {
        if (!mShowing) {
            if (mParentView != null) {
                // The container is built before the parent's children are hidden and added after,
                // so the loop in onShowOverlayed never hides the container itself.
                ViewGroup containerLayout = getContainerLayout();
                onShowOverlayed();
                mParentView.addView(containerLayout);
                if (mApplyInOutAnimation) {
                    containerLayout.startAnimation(AnimationUtils.makeInAnimation(
                        getContext(), false));
                }
            }
            else {
                LOG.logWarning(TAG,
                    "Can not show overlayed view due its top most parent has not been set before.");
            }
            mShowing = true;
            if (mOverlayListener != null) {
                mOverlayListener.onShowOverlay();
            }
        }
    }

    private void onShowOverlayed() {
        if (mRemoveOverlayedChildren) {
            int len = mParentView.getChildCount();
            // Covers the children present before the container is added; for example, a parent
            // with three children has all three set GONE, and the container then becomes the
            // fourth.
            for (int i = 0; i < len; ++i) {
                mParentView.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    private void onHideOverlayed() {
        if (mRemoveOverlayedChildren) {
            // Runs while the container is still attached, so it and every other child are set
            // VISIBLE, whatever their visibility was before showing.
            int len = mParentView.getChildCount();
            for (int i = 0; i < len; ++i) {
                mParentView.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideOverlayed() {
        if (mShowing) {
            if (mContainerLayout != null && mParentView != null) {
                onHideOverlayed();
                mParentView.removeView(mContainerLayout);
                if (mApplyInOutAnimation) {
                    mContainerLayout.startAnimation(AnimationUtils.makeOutAnimation(
                        getContext(), false));
                }
            }
            mShowing = false;
            if (mOverlayListener != null) {
                mOverlayListener.onCloseOverlay();
            }
        }
    }

    public ViewGroup getContainerLayout() {
        // Built on first use only; later shows reuse this layout and the view that
        // addChildToLayout returned, kept in mCloseableContainer.
        if (mContainerLayout == null) {
            mContainerLayout = createContainerLayout();
            mCloseableContainer = addChildToLayout(mContainerLayout, mChildView);
        }
        return mContainerLayout;
    }

    public boolean isApplyInOutAnimation() {
        return mApplyInOutAnimation;
    }

    public void setApplyInOutAnimation(boolean applyInOutAnimation) {
        mApplyInOutAnimation = applyInOutAnimation;
    }

    public Context getContext() {
        return mActiveContext;
    }

    protected abstract View addChildToLayout(ViewGroup containerLayout, T childView);

    protected abstract ViewGroup createContainerLayout();

    public ViewGroup getParentView() {
        return mParentView;
    }

    public void setParentView(ViewGroup parentView) {
        mParentView = parentView;
    }

    @Override
    public void onPause(Activity curerntActivity) {
        ((IActivityLifeCycleAware) mChildView).onPause(curerntActivity);
    }

    @Override
    public void onDestroy(Activity curerntActivity) {
        ((IActivityLifeCycleAware) mChildView).onDestroy(curerntActivity);
    }

    @Override
    public void onResume(Activity curerntActivity) {
        ((IActivityLifeCycleAware) mChildView).onResume(curerntActivity);
    }

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // Whether the key is consumed is decided entirely by the child.
        return ((IActivityLifeCycleAware) mChildView).onKey(activity, keyCode, event);
    }

    public T getChildView() {
        return mChildView;
    }

    public IOverlayListener getOverlayListener() {
        return mOverlayListener;
    }

    public void setOverlayListener(IOverlayListener overlayListener) {
        mOverlayListener = overlayListener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isRemoveOverlayedChildren() {
        return mRemoveOverlayedChildren;
    }

    public void setRemoveOverlayedChildren(boolean removeOverlayedChildren) {
        mRemoveOverlayedChildren = removeOverlayedChildren;
    }

}
