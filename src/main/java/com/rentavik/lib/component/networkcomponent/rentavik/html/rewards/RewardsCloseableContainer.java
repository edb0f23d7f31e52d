package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;
import android.view.View;

import com.rentavik.lib.component.networkcomponent.rentavik.html.CloseableContainer;

/**
 * Closeable container which adds possibility to show/hide close area.
 *
 */
public class RewardsCloseableContainer extends CloseableContainer<RewardsView> {

    public RewardsCloseableContainer(Context context) {
        super(context);
    }

    /**
     * Hides or shows close area depending on given flag.
     *
     * @param visible Flag that indicated whether close area should be displayed or not.
     */
    @Override
    public void showClose(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden close area takes no layout space.
        getCloseArea().setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
