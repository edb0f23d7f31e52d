/*
 * On the ready event, marks the page loaded, notifies the view state and publishes the bridge as
 * loaded.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

/* package */ class ReadyEvent extends MraidEvent {

    /* package */ static final int EVENT_ID = 0;

    @Override
    /* package */ void fireEvent(final MraidView view, final Object[] args) {
        view.mPageLoaded = true;
        view.mViewState.onPageLoaded();
        view.publishBridgeLoaded();
    }
}
