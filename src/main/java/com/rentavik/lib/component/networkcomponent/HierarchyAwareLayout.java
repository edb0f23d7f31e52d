package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.util.LoggerExt;

/**
 * Wrapper for ad views that notifies the adaptor when its view is attached to or detached from window.<br>
 * In addition contains add debug facilities (to see error or other info that may help investigate ad problems).
 */
public class HierarchyAwareLayout extends FrameLayout {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = HierarchyAwareLayout.class.getSimpleName();

    private final IRentavikAdaptor mAdaptor;

    private View mView;

    private boolean mShowSwipeAnimation = true;

    private DebugGestureDetector mGestureDetector;

    private View mDebugView;

    private View mAdView;

    private Animation mInAnimation;

    private Animation mOutAnimation;

    private boolean mIsDebugGestureOn;

    public HierarchyAwareLayout(final Context context, final View adView,
                                final IRentavikAdaptor adaptor) {
        super(context);
        mAdaptor = adaptor;
        mView = adView;
        // The ad view is added first; addDebugView inserts at index 0, which keeps the ad view
        // last.
        addView(adView);
    }

    private void initDebugGesture() {
        final DebugGestureListener listener = new DebugGestureListener(this);
        mGestureDetector = new DebugGestureDetector(getContext(), listener);

        // we reference same instance of gesture detector from
        // listener in order to set state of long-press flag
        // when user swipes after long-press.
        listener.setGestureDetector(mGestureDetector);
    }

    /**
     * Set object as a tag of this view and of the wrapped view.
     *
     * @param tag - set tag.
     */
    @Override
    public void setTag(final Object tag) {
        super.setTag(tag);
        mView.setTag(tag);
    }

    /**
     * Add debug ad view that will be displayed when user performs the debug gesture.
     *
     * @param debugView debug/info view.
     */
    public void addDebugView(final View debugView) {
        mDebugView = debugView;
        // Index 0 puts the debug view under the ad view, so showDebugView can treat the last child
        // as the ad.
        addView(mDebugView, 0);
    }

    /**
     * @hide
     */
    public void showDebugView() {
        // The last child is taken as the ad view, which holds only if nothing was added after the
        // constructor.
        final int index = getChildCount();
        if (mDebugView != null) {
            // Remembered so showAdView can restore it; showAdView does nothing until this has run
            // once.
            mAdView = getChildAt(index - 1);
            if (mShowSwipeAnimation) {
                // Out and In animations are cached and shared by both views and both directions.
                mAdView.startAnimation(getOutAnimation());
                mDebugView.startAnimation(getInAnimation());
            }
            mAdView.setVisibility(GONE);
            mDebugView.setVisibility(VISIBLE);
        }
    }

    /**
     * @return Animation used for making debugView appears.
     */
    public Animation getInAnimation() {
        if (mInAnimation == null) {
            mInAnimation = AnimationUtils.makeInAnimation(getContext(), true);
        }
        return mInAnimation;
    }

    /**
     * @return Animation used for making debugView disappears.
     */
    public Animation getOutAnimation() {
        if (mOutAnimation == null) {
            mOutAnimation = AnimationUtils.makeOutAnimation(getContext(), true);
        }
        return mOutAnimation;
    }

    /**
     * @hide
     */
    public void showAdView() {
        if (mAdView != null && mDebugView != null) {
            if (mShowSwipeAnimation) {
                mDebugView.startAnimation(getOutAnimation());
                mAdView.startAnimation(getInAnimation());
            }
            mAdView.setVisibility(VISIBLE);
            mDebugView.setVisibility(GONE);
        }
    }

    /**
     * @return default layout parameters.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
    }

    /**
     * Logs the size of this layout before laying out its children.
     *
     * @param changed Flag for checking if dimensions of the view were changed.
     * @param l       Left side of view coordinate.
     * @param t       Top side of view coordinate.
     * @param r       Right side of view coordinate.
     * @param b       Bottom side of view coordinate.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // r and b are logged as width and height, which matches only when the left and top are 0.
        LOG.logDebug(TAG, "Adding {2} view (w: {0}, h: {1}) to RentavikLayout", r, b, mAdaptor);
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach ends the adaptor view session, paired with the start on attach; repeated attach
        // and detach cycles each produce a pair.
        mAdaptor.endViewSession();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAdaptor.startViewSession();
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent event) {
        try {
            return super.onTrackballEvent(event);
        } catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));

            return true;
        }
    }

    /**
     * With the debug gesture on, the parent's intercept result is ignored and the detector
     * decides; children may lose the gesture while debug mode is waiting.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        try {
            if (!mIsDebugGestureOn) {
                return super.onInterceptTouchEvent(ev);
            } else {
                // Called for the parent's side effects; its result is discarded.
                super.onInterceptTouchEvent(ev);
                return mGestureDetector.onInterceptTouch(ev);
            }
        } catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));
            // An exception while deciding is handled by intercepting, so the child gets no further
            // events of that gesture.
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        try {
            LOG.logDebug(TAG, "onTouchEvent {0}", ev.getAction());
            if (!mIsDebugGestureOn) {
                return super.onTouchEvent(ev);
            } else {
                // The detector gets first chance; the parent handles the event only if it
                // declines.
                return mGestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
            }
        } catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));

            return true;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Key handlers swallow exceptions and report the event handled so a faulty ad view cannot
        // crash the host.
        try {

            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));

            return true;
        }
    }

    @Override
    public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event) {
        try {
            return super.onKeyMultiple(keyCode, repeatCount, event);
        } catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));

            return true;
        }
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        try {
            return super.onKeyPreIme(keyCode, event);
        } catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));

            return true;
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        try {
            return super.onKeyUp(keyCode, event);
        } catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));

            return true;
        }
    }

    @Override
    public boolean onKeyShortcut(final int keyCode, final KeyEvent event) {
        try {
            return super.onKeyShortcut(keyCode, event);
        } catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));

            return true;
        }
    }

    public boolean isShowSwipeAnimation() {
        return mShowSwipeAnimation;
    }

    public void setShowSwipeAnimation(final boolean showSwipeAnimation) {
        this.mShowSwipeAnimation = showSwipeAnimation;
    }

    /**
     * Must be set before touches arrive; with it off mGestureDetector may still be null.
     */
    public void setIsDebugGestureOn(final boolean isDebugGestureOn) {
        mIsDebugGestureOn = isDebugGestureOn;
        if (isDebugGestureOn) {
            // Each call with true builds a new listener and detector, dropping any debug state in
            // progress.
            initDebugGesture();
        }
    }

    @Override
    public String toString() {
        // Shows the debug view's text in the info dialog when one exists.
        return (mDebugView != null) ? mDebugView.toString() : super.toString();
    }
}
