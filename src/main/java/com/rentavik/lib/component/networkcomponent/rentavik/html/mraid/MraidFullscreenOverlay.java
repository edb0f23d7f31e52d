/*
 * Presents an MRAID view as a fullscreen interstitial overlay and uses the activity window's decor
 * view as the view's content parent. When the base overlay builds its layout, the wrapper it
 * returns can be wired up for closing. If that wrapper implements ICloseControl, it reports close
 * clicks to this overlay and is handed to the child as its close-button control. A close click
 * runs the base handling, then sets the activity orientation through ScreenOrientationManager and
 * closes the child view.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.rentavik.html.CloseableContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ICloseControl;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptInterstitialOverlay;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.ScreenOrientationManager;

/**
 * 
 * This class represents overlay view for mraid interstitials.
 *
 */
public class MraidFullscreenOverlay extends ScriptInterstitialOverlay<MraidView> {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = MraidFullscreenOverlay.class.getSimpleName();

    public MraidFullscreenOverlay(MraidView child) {
        super(child);
        // The child's context must be an Activity, since any other context makes this cast throw
        // ClassCastException while the overlay is being constructed.
        child.setContentParent((ViewGroup) ((Activity)child.getContext())
                .getWindow().getDecorView());
    }

    @Override
    protected View addChildToLayout(ViewGroup containerLayout,
            MraidView childView) {
        View addChildToLayout = super.addChildToLayout(containerLayout, childView);
        if (addChildToLayout instanceof ICloseControl) {
            CloseableContainer<?> container = (CloseableContainer<?>) addChildToLayout;
            container.setCloseClickListener(this);
            childView.setCloseButtonControl(container);
        } else {
            // Without the close-control wrapper, only a warning is logged and the wrapper is
            // returned unchanged, so the child never gets a close-button control from this
            // overlay.
            LOG
                    .logWarning(
                            TAG,
                            "Mraid interstitial view doesn't implement ICloseControl interface, "
                                    + "so mraid creatives won't be able to hide/show"
                                    + " defult close button if any.");
            
        }
        return addChildToLayout;
    }
    

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs after the base click handling, and the child is closed only after
        // setOrientation(true) has been applied on its activity.
        ScreenOrientationManager orientationManager = new ScreenOrientationManager(
                (Activity) getChildView().getContext());
        orientationManager.setOrientation(true);
        getChildView().close();
    }
}
