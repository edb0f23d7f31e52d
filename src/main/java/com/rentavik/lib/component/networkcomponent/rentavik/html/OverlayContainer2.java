/*
 * Wraps a required child view in a container that a subclass builds on demand, and attaches or
 * detaches that container under a parent view. showOverlayed adds the container to the parent, and
 * hideOverlayed removes it, empties it and drops it, so the next show builds a fresh one. Activity
 * lifecycle and key calls are forwarded straight to the child whether or not it is shown.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.util.LoggerExt;

/**
 * Like OverlayContainer, but subclasses decide the container layout and how the child is placed in
 * it.
 */
public abstract class OverlayContainer2<T extends View & IActivityLifeCycleAware> implements IActivityLifeCycleAware {

    static final String TAG = OverlayContainer2.class.getSimpleName();
    static final LoggerExt LOG = LoggerExt.getInstance();

    private ViewGroup mParentView;
    private final T mChildView;
    private ViewGroup mContainerLayout;

    public OverlayContainer2(ViewGroup parent, T child) {
        mParentView = parent;
        mChildView = child;
        // The fields are set before this check, but the constructor still throws, so no instance
        // exists with a null child.
        if (child == null) {
            throw new IllegalArgumentException("Child view can not be null.");
        }
    }

    public OverlayContainer2(T child) {
        this(null, child);
    }

    public void showOverlayed() {
        if (mParentView != null) {
            // Calling this twice without hideOverlayed in between throws, because the same
            // container would be given a second parent.
            mParentView.addView(getContainerLayout());
        } else {
            LOG.logWarning(TAG,
                    "Can not show overlayed view due its top most parent has not been set before.");
        }
    }

    /**
     * Requires a parent view once the layout exists; the emptied container is dropped, so showing
     * again builds a new layout holding the child.
     */
    public void hideOverlayed() {
        if (mContainerLayout != null) {
            mParentView.removeView(mContainerLayout);
            // Emptying the container detaches the child, so the child can be added to the next
            // container built by getContainerLayout.
            mContainerLayout.removeAllViews();
            mContainerLayout = null;
        }
    }

    public ViewGroup getContainerLayout() {
        // The child is added only when the layout is first built.
        if (mContainerLayout == null) {
            mContainerLayout = createContainerLayout();
            addChildToLayout(mContainerLayout, mChildView);
        }
        return mContainerLayout;
    }

    protected Context getContext() {
        return mChildView.getContext();
    }

    /**
     * Implementations must add childView to parent; it runs once for each new container.
     */
    protected abstract View addChildToLayout(ViewGroup parent, T childView);

    /**
     * Called again after every hide, whenever a new container is needed.
     */
    protected abstract ViewGroup createContainerLayout();

    public ViewGroup getParentView() {
        return mParentView;
    }

    /**
     * hideOverlayed removes the container from whichever parent is set at that moment, so keep the
     * same parent from show to hide.
     */
    public void setParentView(ViewGroup parentView) {
        this.mParentView = parentView;
    }

    @Override
    public void onPause(Activity curerntActivity) {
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
}
