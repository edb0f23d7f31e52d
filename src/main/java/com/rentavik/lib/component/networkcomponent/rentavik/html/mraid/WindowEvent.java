/*
 * Reacts to the view being attached to or detached from a window, as given by a Boolean first
 * argument. Attaching publishes the bridge and starts position notifications, and once the page
 * has loaded it also sends position and viewability. Detaching stops the notifications and reports
 * viewable as false.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import java.util.HashMap;
import java.util.Map;

/* package */ class WindowEvent extends MraidEvent {

    private static final String VIEWABLE = "viewable";

    /* package */ static final int EVENT_ID = 5;

    @Override
    /* package */ void fireEvent(final MraidView mraidView, final Object[] args) {
        if (!checkArgs(args)) {
            return;
        }
        final Boolean attachedWindow = (Boolean)args[0];
        if (attachedWindow) {
            onAttach(mraidView);
        } else {
            onDeattach(mraidView);
        }
    }

    private void onDeattach(final MraidView view) {
        view.stopPositionNotification();
        view.fireSimpleChangeEvent(VIEWABLE, false);
    }

    private void onAttach(final MraidView view) {
        view.publishBridgeLoaded();
        view.startPositionNotification();
        if (view.mPageLoaded) {
            // post event only if view was loaded
            final Map<String, Object> map = new HashMap<String, Object>();
            // Viewability is added only while the view is shown, so an attached but hidden view
            // sends its position alone.
            if (view.isShown()) {
                view.addViewableValue(map);
            }
            view.addCurrentPositionValue(map);
            view.fireComplexChangeEvent(map);
        }
    }
}
