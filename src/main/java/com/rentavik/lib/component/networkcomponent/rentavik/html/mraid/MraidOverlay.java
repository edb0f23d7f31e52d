/*
 * Lifts an MRAID view out of its place in the layout, shows it inside an overlay, and puts it back
 * when the overlay hides. Showing records the view's layout params, its close-button control and
 * its index in its parent. It then removes the view and leaves a black stub view with a
 * per-overlay id at that index. Hiding finds the stub through the activity, swaps the view back in
 * at the recorded index with its old params, and restores the original close-button control.
 * Clicks on the close container close the view.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.CloseableContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ICloseControl;

class MraidOverlay<T extends MraidView & IActivityLifeCycleAware> extends OverlayContainer<T> implements View.OnClickListener {

    /**
     * Counter used to give each overlay's stub view its own id.
     */
    private static int sGlobalMockViewIdCounter = 14003;
    /**
     * Set in showOverlayed. If the view is not found among its parent's children it stays -1, and
     * addView with index -1 appends the stub, and later the view, at the end of the parent.
     */
    int mChildIndex = -1; // -1 if not set
    private int mLocalMockViewId;
    private ViewGroup.LayoutParams mLayoutParams;
    private ICloseControl mOriginalCloseButtonControl;

    /**
     * Creates MraidOverlay with specified content parent layout.
     * @param child mraid web view
     * @param contentParent
     */
    MraidOverlay(T child, ViewGroup contentParent) {
        super(contentParent, child);
        // Pre-increments the shared static counter, so the first overlay gets stub id 14004, the
        // next 14005, and so on.
        mLocalMockViewId = ++sGlobalMockViewIdCounter;
    }

    @Override
    protected ViewGroup createContainerLayout() {
        FrameLayout result = new FrameLayout(getContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // Consumes every touch, so no touch reaches the views beneath the overlay.
                return true;
            }
        }; 
        // Alpha 0xC8 is 200 of 255, so the backdrop is a mostly opaque white.
        result.setBackgroundColor(Color.argb(0xC8, 0xFF, 0xFF, 0xFF)); // ARGB
        return result;
    }

    @Override
    public void showOverlayed() {
        // A second call while already showing does nothing, so the saved params, control and index
        // are not overwritten.
        if (!isShowing())  {
            T overlayedChild = getChildView();
            mLayoutParams = overlayedChild.getLayoutParams();
            
            // Saved because addChildToLayout replaces the view's control with the overlay's
            // container, and hideOverlayed puts this one back.
            mOriginalCloseButtonControl = overlayedChild.getCloseButtonControl();
            
            ViewGroup parent = (ViewGroup) overlayedChild.getParent();
            // With no parent, no stub is placed, so hideOverlayed later finds no stub and leaves
            // the view detached.
            if (parent != null) {
                int childCount = parent.getChildCount();
                
                //calculate index of the overlayedView
                for (int i = 0; i < childCount; i++) {
                    if (parent.getChildAt(i) == overlayedChild) {
                        mChildIndex = i;
                        break;
                    }
                }
                
                //hide overlayedView
                parent.removeView(overlayedChild);
                
                //place special stub view on the same place, where overlayedChild was located
                placeStubView(parent);
            }
            
            super.showOverlayed();
        }
    }

    private void placeStubView(ViewGroup mockViewParent) {
        FrameLayout mockView = new FrameLayout(getContext());
        mockView.setId(mLocalMockViewId);
        mockView.setBackgroundColor(Color.BLACK);
        // Reuses the view's own layout params, so the stub takes up the same space in the parent
        // that the view did.
        mockView.setLayoutParams(mLayoutParams);
        
        // add new view to exactly the same position where overlayedView is 
        mockViewParent.addView(mockView, mChildIndex);
    }

    @Override
    public void hideOverlayed() {
        if (isShowing()) {
            super.hideOverlayed();
            T overlayedChild = getChildView();
            ViewGroup parent = (ViewGroup) overlayedChild.getParent();
            // Detach the view first, then put it back in place of the stub view
            if (parent != null) {
                // The view must leave the overlay container before it can be added to another
                // parent.
                parent.removeView(overlayedChild);
            }
            // Looked up through the activity window by id, so the view's context must be an
            // Activity.
            View mockView = ((Activity) overlayedChild.getContext()).findViewById(mLocalMockViewId);
            ViewGroup mockViewParent = null;
            if (mockView != null) {
                mockViewParent = (ViewGroup) mockView.getParent();
                mockViewParent.removeView(mockView);
                mockViewParent.addView(overlayedChild, mChildIndex, mLayoutParams);
            
                if (mockViewParent instanceof ViewFlipper) {
                    ViewFlipper vf = (ViewFlipper) mockViewParent;
                    // Re-selects the restored index so that a flipper displays the returned view.
                    vf.setDisplayedChild(mChildIndex);
                }
            }
            
            
            // Restored only if one existed; otherwise the view keeps the overlay's container as
            // its control.
            if (mOriginalCloseButtonControl != null) {
                overlayedChild.setCloseButtonControl(mOriginalCloseButtonControl);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        getChildView().close();
    }

    @Override
    protected CloseableContainer<?> addChildToLayout(ViewGroup containerLayout, T childView) {
        CloseableContainer<T> container = new CloseableContainer<T>(getContext());
        container.putIntoContainer(childView);
        container.setCloseClickListener(this);
        // The indicator is switched off, but the container still reports close clicks to onClick,
        // which closes the view.
        container.setShowCloseIndicator(false);
        childView.setCloseButtonControl(container);
        childView.requestFocus(View.FOCUS_DOWN);
        containerLayout.addView(container);
        return container;
    }
}
