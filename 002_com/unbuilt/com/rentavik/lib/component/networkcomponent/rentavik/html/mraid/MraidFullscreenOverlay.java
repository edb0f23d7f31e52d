package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.rentavik.html.ICloseControl;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptInterstitialOverlay;
import com.rentavik.lib.util.LoggerExt;

/**
 * Decorates fullscreen for mraid html interstitial.
 */
public class MraidFullscreenOverlay extends ScriptInterstitialOverlay<MraidView> {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = MraidFullscreenOverlay.class.getSimpleName();

    /**
     * The view's context must be an Activity, or the cast in this constructor throws
     * ClassCastException.
     */
    public MraidFullscreenOverlay(MraidView view) {
        super(view);
        // Adopting full screen renderer as a content parent
        view.setContentParent((ViewGroup) ((Activity) view.getContext()).getWindow().getDecorView());
    }

    /**
     * Adds child to layout and if this layout is ICloseControl it
     * will be set to MraidView object to show/hide default
     * close button according to MRAID specs. 
     */
    @Override
    protected View addChildToLayout(final ViewGroup containerLayout, final MraidView childView) {
        View view = super.addChildToLayout(containerLayout, childView);
        if (view instanceof ICloseControl) {
            childView.setCloseButtonControl((ICloseControl) view);
        } else {
            LOG.logWarning(TAG, "Mraid interstitial decorator doesn't implement ICloseControl interface, so mraid creatives won't be able to hide/show defult close button if any.");
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Closing the MRAID view follows the base click handling, so both run on every click of
        // the overlay.
        getChildView().close();
    }
}
