/*
 * Overlay container for a RewardsView whose layout is a plain FrameLayout; the one-argument
 * constructor passes a null parent container.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.html.OverlayContainer;

public class RewardsOverlayContainer extends OverlayContainer<RewardsView> {

    public RewardsOverlayContainer(ViewGroup container, RewardsView content) {
        super(container, content);
    }

    public RewardsOverlayContainer(RewardsView content) {
        this(null, content);
    }

    @Override
    protected ViewGroup createContainerLayout() {
        return new FrameLayout(getContext());
    }
}
