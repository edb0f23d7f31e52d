/*
 * Publishes the bridge as loaded, then reports viewable as true only when the view is shown and
 * the visibility argument equals View.VISIBLE; otherwise it reports false.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.view.View;

/* package */ class VisibilityChangedEvent extends MraidEvent {
    private static final String VIEWABLE = "viewable";

    /* package */ static final int EVENT_ID = 4;

    @Override
    /* package */ void fireEvent(final MraidView mraidView, final Object[] args) {
        if (!checkArgs(args)) {
            return;
        }
        // args[0] must be an Integer. The comparison with View.VISIBLE unboxes it to an int.
        final Integer visibility = (Integer)args[0];
        mraidView.publishBridgeLoaded();

        final boolean isShown = mraidView.isShown();

        if (isShown && visibility == View.VISIBLE) {
            mraidView.fireSimpleChangeEvent(VIEWABLE, true);
        } else {
            mraidView.fireSimpleChangeEvent(VIEWABLE, false);
        }
    }
}
