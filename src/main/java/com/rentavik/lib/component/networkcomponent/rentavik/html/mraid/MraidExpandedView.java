package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.CloseableContainer;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.ScreenOrientationManager;
import com.rentavik.lib.util.UiSafeWebView;
import com.rentavik.lib.util.Utils;

/**
 * Full-screen overlay that hosts an MRAID view during expand; it applies orientation and size
 * rules, and on Back it closes the view.
 */
class MraidExpandedView<T extends MraidView & IActivityLifeCycleAware> extends MraidOverlay<T> implements Runnable {

    final static String TAG = OverlayContainer.class.getSimpleName();
    final static LoggerExt LOG = LoggerExt.getInstance();

    private DisplayMetrics mMetrics;
    private ExpandAndOrientationProperties mExpandedProperties;
    private Handler mUiHandler;

    /**
     * The child's context must be an Activity; the overlay is attached to its content view.
     */
    MraidExpandedView(final T child) {
        // get decor view and extract content view
        this((ViewGroup) ((ViewGroup) ((Activity) child.getContext()).findViewById(
            android.R.id.content)), child);
    }

    /**
     * @param parent
     * @param child
     */
    MraidExpandedView(final ViewGroup parent, final T child) {
        super(child, parent);
        setApplyInOutAnimation(false);
        mUiHandler = new Handler();
        mMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mMetrics);
    }

    /* (non javadoc)
     * @see com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer#createContainerLayout()
     */
    @Override
    protected ViewGroup createContainerLayout() {
        final FrameLayout layout = new FrameLayout(getContext()) {

            /**
             * Consumes touches so they are not propagated
             */
            @Override
            public boolean onTouchEvent(final MotionEvent event) {
                // Always returning true keeps touches from reaching views behind the overlay.
                super.onTouchEvent(event);
                return true;
            }

            /* (non-Javadoc)
             * @see android.view.ViewGroup#dispatchKeyEvent(android.view.KeyEvent)
             */
            @Override
            public boolean dispatchKeyEvent(final KeyEvent event) {
                final int keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        getChildView().close();
                        super.dispatchKeyEvent(event);
                        return true;
                    default:
                        return super.dispatchKeyEvent(event);
                }
            }

        };
        // Alpha 200 of 255 gives a mostly opaque white backdrop.
        layout.setBackgroundColor(Color.argb(200, 255, 255, 255));
        return layout;
    }

    /**{@inheritDoc}*/
    @Override
    protected CloseableContainer<?> addChildToLayout(final ViewGroup containerLayout,
            final T childView) {
        final CloseableContainer<?> container = super.addChildToLayout(containerLayout, childView);
        // Throws NullPointerException if useCustomClose was never set, because the Boolean is
        // unboxed here.
        container.setShowCloseIndicator(!mExpandedProperties.getUseCustomClose());
        container.setShowCloseButtonDelay(childView.getCloseButtonShowDelay());
        // we use FrameLayout in case of custom view, FrameLayout has ugly gravity default,
        // in case of custom view, it trying to put view in left-top corner, so here
        // we set desired size and put it in center
        ((WebView)childView).setLayoutParams(createLayoutParams(mExpandedProperties.getWidth(),
            mExpandedProperties.getHeight()));

        // we have to set focus on close button, otherwise we won't be able to hide this when
        // we under hardware keboard
        container.requestFocus(View.FOCUS_DOWN);

        return container;
    }

    /**
     * @param desiredWidth
     * @param desiredHeight
     * @return
     */
    private FrameLayout.LayoutParams createLayoutParams(final Integer desiredWidth,
            final Integer desiredHeight) {
        FrameLayout.LayoutParams layoutParams = null;
        // A null or non-positive size on either axis makes both axes fill the parent.
        if (isValidValue(desiredWidth, desiredHeight)) {
            // width and height > 0 and != null we set them to
            // scaled desired size, but if this size is greater than
            // parent size we fill the parent
            final int width = exceedsMaxWidth(desiredWidth) ? Utils.getFillparentValue()
                    : (int) Utils.scale(desiredWidth);
            final int height = exceedsMaxHeight(desiredHeight) ? Utils.getFillparentValue()
                    : (int) Utils.scale(desiredHeight);
            layoutParams = new FrameLayout.LayoutParams(width, height);
        } else {
            layoutParams = new FrameLayout.LayoutParams(Utils.getFillparentValue(),
                Utils.getFillparentValue());
        }
        // we have to center the view above at both x asix and y
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    private static boolean isValidValue(final Integer desiredWidth, final Integer desiredHeight) {
        return desiredHeight != null && desiredWidth != null && desiredHeight > 0
                && desiredWidth > 0;
    }

    private boolean exceedsMaxWidth(final int desiredWidth) {
        // Uses the measured size, which is 0 before the parent's first layout; then any positive
        // size counts as exceeding it.
        return (int) Utils.scale(desiredWidth) > getParentView().getMeasuredWidth();
    }

    private boolean exceedsMaxHeight(final int desiredHeight) {

        return (int) Utils.scale(desiredHeight) > getParentView().getMeasuredHeight();
    }

    /**{@inheritDoc}*/
    @Override
    public void showOverlayed() {
        // setExpandedProperties must be called before this method.
        Utils.checkNotNull(mExpandedProperties, "Expanded properties must not be null");
        final Activity activity = (Activity) getChildView().getContext();
        final ScreenOrientationManager screenOrientationMgr = new ScreenOrientationManager(activity);
        getChildView().setScreenOrientationMgr(screenOrientationMgr);
        screenOrientationMgr.setOrientation(mExpandedProperties.getForceOrientation(),
            mExpandedProperties.getAllowOrientationChange());
        // Orientation is set first, and the actual show waits 500 ms so the rotation can settle.
        mUiHandler.postDelayed(this, 500);
    }

    /**{@inheritDoc}*/
    @Override
    public void hideOverlayed() {
        final ScreenOrientationManager screenOrientationMgr = getChildView()
                .getScreenOrientationMgr();
        if (screenOrientationMgr != null) {
            screenOrientationMgr.restoreDefaultOrientation();
            getChildView().setScreenOrientationMgr(null);
        }
        // Removing the callback stops a pending show from running after the overlay was hidden.
        mUiHandler.removeCallbacks(this);
        super.hideOverlayed();
    }

    /**
     * @param expandedProperties the expandedProperties to set
     */
    void setExpandedProperties(final ExpandAndOrientationProperties expandedProperties) {
        mExpandedProperties = expandedProperties;
    }

    @Override
    public void run() {
        // if this view was destroyed, just do nothing
        final T childView = getChildView();
        // The view may be destroyed during the 500 ms delay; in that case the overlay is never
        // shown.
        if (!((UiSafeWebView)childView).wasDestroyed()) {
            super.showOverlayed();
        }
    }

}
