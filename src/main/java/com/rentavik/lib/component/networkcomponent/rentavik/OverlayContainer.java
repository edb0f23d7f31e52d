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

/**
 * <p>
 * Could show another view overlayed. It means that it will be placed over
 * `parent` view. But underlay elements will not be visible, but not removed
 * from view tree.
 *
 * @param <T>
 *            type of the overlayed child view
 */
public abstract class OverlayContainer<T extends View & IActivityLifeCycleAware> implements
        IActivityLifeCycleAware, IOverlayContainer {
    protected static final String TAG = OverlayContainer.class
            .getSimpleName();
    protected static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * {@link ViewGroup} which could be blocked by current layout, that should
     * be attached to another parent layout. Also could be activity content
     * view.
     */
    private ViewGroup mParentView;
    /**
     * Main attached {@link View}
     */
    private final T mChildView;
    /**
     * Container for the child view
     * 
     * @see OverlayContainer#getContainerLayout()
     */
    private ViewGroup mContainerLayout;
    /**
     * View that should be closed by tap
     */
    protected View mCloseableContainer;
    private IOverlayListener mOverlayListener;
    /**
     * Context that current view belongs to
     */
    private Context mActiveContext;
    /**
     * Is current view already placed overlayed
     */
    private boolean mShowing;
    /**
     * If true, then default in/out animation should be applied
     */
    private boolean mApplyInOutAnimation = true;
    /**
     * should container child layout elements be hidden
     */
    private boolean mRemoveOverlayedChildren = true;

    /**
     * 
     * @param _parent
     *            parent view
     * @param _child
     *            child view
     */
    public OverlayContainer(final ViewGroup _parent, final T _child) {
        // The fields are assigned before the null checks, so a null argument is only rejected by
        // the checks that follow.
        mParentView = _parent;
        mChildView = _child;
        Utils.checkNotNull(_child, "Child view can not be null.");
        Utils.checkNotNull(_parent, "Parent view can not be null.");
        mActiveContext = _parent.getContext();
    }

    /**
     * Show `child` view overlay `parent`. It means that `parent` view children
     * visibility will be set as {@code View.GONE}
     */
    public void showOverlayed() {
        // Guarded so repeated calls do not add the container twice.
        if (!mShowing) {
            if (mParentView != null) {
                // get container layout and add it to the parent view - place
                // it overlay another view
                final ViewGroup containerLayout = getContainerLayout();
                // Siblings are hidden before the container is added, so the container itself is
                // never hidden by the loop.
                onShowOverlayed();
                mParentView.addView(containerLayout);
                if (mApplyInOutAnimation) {
                    containerLayout.startAnimation(AnimationUtils
                            .makeInAnimation(getContext(), false));
                }
            } else {
                // add warning that we could not show overlayed view
                LOG.logWarning(TAG, "Can not show overlayed view due its top most parent has not been set before.");
            }
            // Set even when there is no parent, so the listener still reports a show that never
            // happened on screen.
            mShowing = true;
            if (mOverlayListener != null) {
                mOverlayListener.onShowOverlay();
            }
        }
    }

    /**
     * Hide all children views if {@link #mRemoveOverlayedChildren} parameter
     * set to true
     */
    private void onShowOverlayed() {
        if (mRemoveOverlayedChildren) {
            // The child count is taken before the container is added, so only the original
            // children are affected.
            final int len = mParentView.getChildCount();
            for (int i = 0; i < len; i++) {
                mParentView.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Show all children views if {@link #mRemoveOverlayedChildren} parameter
     * set to true. the operation is used when overlayed layout view should be
     * closed.
     */
    private void onHideOverlayed() {
        if (mRemoveOverlayedChildren) {
            // This runs before removeView, so the container, still a child, is also made visible
            // before it is removed.
            final int len = mParentView.getChildCount();
            for (int i = 0; i < len; i++) {
                mParentView.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Close overlayed view
     */
    @Override
    public void hideOverlayed() {
        if (mShowing) {
            if (mContainerLayout != null && mParentView != null) {
                onHideOverlayed();
                mParentView.removeView(mContainerLayout);
                // The animation starts on a view that has already been detached.
                if (mApplyInOutAnimation) {
                    mContainerLayout.startAnimation(AnimationUtils
                            .makeOutAnimation(getContext(), false));
                }
            }
            mShowing = false;
            if (mOverlayListener != null) {
                mOverlayListener.onCloseOverlay();
            }
        }
    }

    /**
     * Lazy creates class instance of {@link ViewGroup} with the purpose
     * selected by concrete class.
     * 
     * @return the container layout by lazy creating type.
     */
    public ViewGroup getContainerLayout() {
        // Built once; later parent changes reuse the same container and child.
        if (mContainerLayout == null) {
            mContainerLayout = createContainerLayout();
            // The subclass returns the view that a tap closes; its type depends on the subclass.
            mCloseableContainer = addChildToLayout(mContainerLayout,
                    mChildView);
        }
        return mContainerLayout;
    }

    public boolean isApplyInOutAnimation() {
        return mApplyInOutAnimation;
    }

    public void setApplyInOutAnimation(final boolean _applyInOutAnimation) {
        mApplyInOutAnimation = _applyInOutAnimation;
    }

    public Context getContext() {
        return mActiveContext;
    }

    /**
     * Adds child to provided container, concrete type - close type
     * 
     * @param _containerLayout
     *            container layout
     * @param _childView
     *            child to be held in container
     */
    protected abstract View addChildToLayout(final ViewGroup _containerLayout,
            final T _childView);

    /**
     * Creates container layout of selected type
     * 
     * @return the constructed layout container view
     */
    protected abstract ViewGroup createContainerLayout();

    /**
     *
     * @return parent view about which overlay view is placed
     */
    public ViewGroup getParentView() {
        return mParentView;
    }

    /**
     * Sets the parent view
     * 
     * @param _parentView
     *            new parent view
     */
    public void setParentView(final ViewGroup _parentView) {
        // Should not be changed while showing, because hideOverlayed would then remove the
        // container from the wrong parent.
        mParentView = _parentView;
    }

    @Override
    public void onPause(final Activity _curerntActivity) {
        ((IActivityLifeCycleAware) mChildView).onPause(_curerntActivity);
    }

    @Override
    public void onDestroy(final Activity _curerntActivity) {
        ((IActivityLifeCycleAware) mChildView).onDestroy(_curerntActivity);
    }

    @Override
    public void onResume(final Activity _curerntActivity) {
        ((IActivityLifeCycleAware) mChildView).onResume(_curerntActivity);
    }

    @Override
    public boolean onKey(final Activity activity, final int keyCode, final KeyEvent event) {
        return ((IActivityLifeCycleAware) mChildView).onKey(activity, keyCode, event);
    }

    /**
     * Returns child view.
     * 
     * @return the mChildView
     */
    public T getChildView() {
        return mChildView;
    }

    public IOverlayListener getOverlayListener() {
        return mOverlayListener;
    }

    public void setOverlayListener(final IOverlayListener _overlayListener) {
        mOverlayListener = _overlayListener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isRemoveOverlayedChildren() {
        return mRemoveOverlayedChildren;
    }

    public void setRemoveOverlayedChildren(final boolean _removeOverlayedChildren) {
        mRemoveOverlayedChildren = _removeOverlayedChildren;
    }

    public interface IOverlayListener {
        void onShowOverlay();

        void onCloseOverlay();
    }
}
