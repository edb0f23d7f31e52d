/*
 * Shows an MRAID view resized and positioned by ResizeProperties inside an overlay over the
 * activity's content view. The view's window position is captured at construction, before showing
 * moves it. The container's size, margins and close-area gravity come from that position, the
 * content parent's position, and the properties' scaled size and offsets. When off-screen
 * placement is not allowed, the margins and size are pulled back inside the content parent.
 * Properties must be set before the container is added or reconfigured.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.html.CloseableContainer;
import com.rentavik.lib.util.Utils;

class MraidResizedView<T extends MraidView & IActivityLifeCycleAware> extends MraidOverlay<T> {

    /**
     *Current ad content location on the screen. 
     * Used to calculate resized ad location 
     */
    private final int[] mLocationOnScreen;
    /**
     * Resize properties to be applied.
     */
    private ResizeProperties mResizeProperties;

    MraidResizedView(T toOverlay, ViewGroup originalParent) {
        super(toOverlay, originalParent);
        setApplyInOutAnimation(false);
        mLocationOnScreen = new int[2];
        // Captured while the view still sits in its original place, so offsets are measured from
        // where the ad was shown inline.
        toOverlay.getLocationInWindow(mLocationOnScreen);
        setRemoveOverlayedChildren(false);
    }

    MraidResizedView(T toOverlay) {
        // Uses the activity's content view as the overlay parent, so the view's context must be an
        // Activity.
        this(toOverlay, (ViewGroup) ((Activity) toOverlay.getContext())
                .findViewById(Window.ID_ANDROID_CONTENT));
    }

    @Override
    protected ViewGroup createContainerLayout() {
        // A plain frame with no backdrop and no touch override, unlike the base overlay's
        // translucent, touch-consuming layout.
        return new FrameLayout(getContext());
    }

    @Override
    protected CloseableContainer<?> addChildToLayout(ViewGroup containerLayout, T childView) {
        CloseableContainer<?> container = super.addChildToLayout(containerLayout, childView);
        // Dereferences mResizeProperties, so setResizeProperties must have been called before the
        // child is added.
        configureContainer(container);
        childView.requestFocus(View.FOCUS_DOWN);
        return container;
    }

    private void configureContainer(CloseableContainer<?> container) {
        container.setCloseAreaGravity(mResizeProperties.getCustomClosePosition());
        container.setLayoutParams(createChildViewLayoutParams());
    }

    void reConfigureCreatedContainer(ResizeProperties properties) {
        setResizeProperties(properties);
        ((MraidView)getChildView()).getLocationInWindow(mLocationOnScreen);
        configureContainer(getCloseableContainer());
    }

    CloseableContainer<?> getCloseableContainer() {
        return (CloseableContainer<?>) mCloseableContainer;
    }

    private LayoutParams createChildViewLayoutParams() {
        int width = mResizeProperties.getWidth();
        int height = mResizeProperties.getHeight();

        LayoutParams lParams = new LayoutParams((int) Utils.scale(width), (int) Utils.scale(height),
                Gravity.TOP | Gravity.LEFT);
        Integer offsetX = mResizeProperties.getOffsetX();
        Integer offsetY = mResizeProperties.getOffsetY();

        int[] mainContentPosition = new int[2];
        getChildView().getContentParent().getLocationInWindow(mainContentPosition);
        if (offsetX != null) {
            int offX = (int) Utils.scale(offsetX);
            // The margin is the view's x minus the content parent's x plus the scaled offset. For
            // example, a view at 40, a parent at 0 and scale(10) returning 20 give a leftMargin of
            // 60. A null offset leaves the margin at 0.
            lParams.leftMargin = (mLocationOnScreen[0] - mainContentPosition[0]) + offX;
        }
        if (offsetY != null) {
            int offY = (int) Utils.scale(offsetY);
            lParams.topMargin = (mLocationOnScreen[1] - mainContentPosition[1]) + offY;
        }
        validateAllowOffscreen(lParams, getChildView().getContentParent());
        return lParams;
    }

    private void validateAllowOffscreen(LayoutParams lParams, ViewGroup mContentParent) {
        // Runs only when off-screen placement is disallowed and a content parent exists; otherwise
        // the params stay as computed.
        if (!mResizeProperties.isAllowOffscreen() && mContentParent != null) {
            Integer xDelta;
            Integer yDelta;
            // A parent not yet laid out reports 0, so any positive width or height overflows into
            // the fill-parent branch.
            Integer maxWidth = mContentParent.getWidth();
            Integer maxHeight = mContentParent.getHeight();

            if (lParams.leftMargin >= 0) {
                xDelta = maxWidth - (lParams.leftMargin + lParams.width);
                if (xDelta < 0) {
                    // On right overflow, the margin shifts left by the overflow if it stays at or
                    // above 0: parent 480, margin 400 and width 200 give delta -120, so the margin
                    // becomes 280. Otherwise, as with margin 50 and width 600, the margin becomes
                    // 0 and the width becomes the fill-parent value from Utils.
                    if (Math.abs(xDelta) <= lParams.leftMargin) {
                        lParams.leftMargin -= Math.abs(xDelta);
                    } else {

                        lParams.leftMargin = 0;
                        lParams.width = Utils.getFillparentValue();
                    }
                }
            } else {

                // A negative margin is clamped to 0, and the width switches to the fill-parent
                // value only if it is wider than the parent.
                lParams.leftMargin = 0;
                xDelta = maxWidth - lParams.width;
                if (xDelta < 0) {
                    lParams.width = Utils.getFillparentValue();
                }

            }

            if (lParams.topMargin >= 0) {
                // The vertical axis follows the same rules, using topMargin, height and the
                // parent's height.
                yDelta = maxHeight - (lParams.topMargin + lParams.height);
                if (yDelta < 0) {
                    if (Math.abs(yDelta.intValue()) <= lParams.topMargin) {
                        lParams.topMargin -= Math.abs(yDelta);
                    } else {

                        lParams.topMargin = 0;
                        lParams.height = Utils.getFillparentValue();
                    }
                }
            } else {

                lParams.topMargin = 0;
                yDelta = maxHeight - lParams.height;
                if (yDelta < 0) {
                    lParams.height = Utils.getFillparentValue();
                }
            }
        }
    }

    void setResizeProperties(ResizeProperties properties) {
        this.mResizeProperties = properties;
    }
}
