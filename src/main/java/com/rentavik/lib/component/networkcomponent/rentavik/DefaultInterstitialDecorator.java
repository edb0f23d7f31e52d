/*
 * Wraps an ad view in a closeable container with a top-right close indicator and an optional
 * close-button delay, and on a close click shuts whichever target the decorate call supplied: a
 * fullscreen activity or an overlay.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.view.View;

import com.rentavik.lib.component.networkcomponent.rentavik.html.CloseableContainer;

public class DefaultInterstitialDecorator implements RentavikFullscreenActivity.IDecorator, View.OnClickListener {

    private Activity mActivity;
    private IOverlayContainer mOverlay;
    private final long mCloseButtonDelay;

    public DefaultInterstitialDecorator(long closeButtonDelay) {
        mCloseButtonDelay = closeButtonDelay;
    }

    public DefaultInterstitialDecorator() {
        this(0);
    }

    /**
     * The overlay is hidden first and then dropped, so a later click falls through to finishing
     * the activity if one was also set.
     */
    public void onClick(View v) {
        if (mOverlay != null) {
            mOverlay.hideOverlayed();
            mOverlay = null;
        } else if (mActivity != null) {
            mActivity.finish();
        }
    }
    
    public View decorate(View adView, Activity fullscreenActivity) {
        this.mActivity = fullscreenActivity;
        return createContainer(adView, fullscreenActivity);
    }
    
    /**
     * The ad view's context must be an Activity, since it is cast to one.
     */
    public View decorate(View adView, IOverlayContainer shownOverlay) {
        this.mOverlay = shownOverlay;
        return createContainer(adView, (Activity) adView.getContext());
    }
    
    private View createContainer(View adView, Activity activity) {
        CloseableContainer<View> container = createContainer(activity);
        container.setShowCloseIndicator(true, "top-right");
        
        container.putIntoContainer(adView);
        container.setCloseClickListener(this);
        
        container.setShowCloseButtonDelay(mCloseButtonDelay);

        return container;
    }
    
    /**
     * Subclasses override this to supply their own container, as FullscreenOverlayContainer does.
     */
    protected <Z extends View> CloseableContainer<Z> createContainer(Activity activity) {
        return new CloseableContainer<Z>(activity);
    }
}
