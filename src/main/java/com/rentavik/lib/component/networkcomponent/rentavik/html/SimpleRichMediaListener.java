/*
 * Rich media listener that sends a statistics event for expand, collapse, show, hide and resize.
 * For all but resize, it also calls the matching adaptor listener method under a fixed network
 * name. Boolean results come from the base listener. The sender must be non-null when any of these
 * callbacks fire. For an MRAID ad, onExpand sends a request with pgt=mraid and evt=expand.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import com.rentavik.lib.component.IRentavikAdaptorListener;

/**
 * Simple implementation of IRichMediaAdListener that translates listener's
 * actions into IRentavikAdaptorListener actions.
 * 
 */
public class SimpleRichMediaListener extends EmptyRichMediaAdListener {

    private final IRentavikAdaptorListener mAdaptorListener;
    private final String mNetworkName;
    private StatisticsSender mStatisticsSender;

    SimpleRichMediaListener(final IRentavikAdaptorListener listener, final String networkName,
            final StatisticsSender statisticsSender) {
        mAdaptorListener = listener;
        mNetworkName = networkName;
        mStatisticsSender = statisticsSender;
    }

    @Override
    public boolean onExpand() {
        mAdaptorListener.onExpand(mNetworkName, true);
        mStatisticsSender.sendEvent("expand");
        return super.onExpand();
    }

    @Override
    public boolean onExpandClose() {
        mAdaptorListener.onCollapse(mNetworkName);
        mStatisticsSender.sendEvent("close");
        return super.onExpandClose();
    }

    @Override
    public void onHide() {
        super.onHide();
        mStatisticsSender.sendEvent("hide");
        mAdaptorListener.onHide(mNetworkName);
    }

    @Override
    public void onShow() {
        super.onShow();
        mStatisticsSender.sendEvent("show");
        mAdaptorListener.onShow(mNetworkName);
    }

    @Override
    public boolean onResize() { // nothing to do - no event for SDK
        mStatisticsSender.sendEvent("resize");
        return super.onResize();
    }

    /**
     * @return the statisticsSender
     */
    StatisticsSender getStatisticsSender() {
        return mStatisticsSender;
    }

    /** {@inheritDoc} */
    @Override
    public void setStatisticsSender(final StatisticsSender statisticsSender) {
        // Replacing the sender changes the event type and ids of all later events.
        mStatisticsSender = statisticsSender;
    }
}
