/*
 * Fullscreen interstitial that wraps a RewardsView in a black RewardsCloseableContainer. After the
 * base class lays the view out, the returned container is passed to the view as its close-button
 * control when it implements ICloseControl, so the creative can show or hide the close area;
 * otherwise only a warning is logged.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.rentavik.html.CloseableContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ICloseControl;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptInterstitialOverlay;

public class RewardsFullscreenOverlay extends ScriptInterstitialOverlay<RewardsView> {

    public RewardsFullscreenOverlay(RewardsView adView) {
        super(adView);
    }

    @Override
    protected CloseableContainer<RewardsView> createCloseableContainer() {
        RewardsCloseableContainer closeableContainer = new RewardsCloseableContainer(getContext());
        closeableContainer.setBackgroundColor(Color.BLACK);
        return closeableContainer;
    }

    @Override
    protected View addChildToLayout(ViewGroup rootContainer, RewardsView adView) {
        View closeableContainer = super.addChildToLayout(rootContainer, adView);

        // The base method may return any View, so the type is checked before casting.
        if (closeableContainer instanceof ICloseControl) {
            adView.setCloseButtonControl((ICloseControl) closeableContainer);
        }
        else {
            LOG.logWarning(TAG, "Rewards interstitial view doesn't implement ICloseControl " +
                    "interface, so reward creatives won't be able to hide/show defult close " +
                    "button if any.");
        }
        return closeableContainer;
    }
}
