package com.rentavik.lib.conveniencelayer.events;

/**
 * Broadcasted when the SDK has hidden an AdView.
 */
public class AdHideEvent extends AdEvent {

    /**
     * The show event this hide closes, stored as given; it is never checked for null.
     */
    private final AdShowEvent mMatchingShowEvent;
    /**
     * Written only in the constructor, though not declared final.
     */
    private boolean mIsARefresh;

    public AdHideEvent(boolean isARefresh, AdShowEvent showEvent) {
        mIsARefresh = isARefresh;
        mMatchingShowEvent = showEvent;
    }

    /**
     * The matching AdShowEvent that corresponds to this hide event.
     */
    public AdShowEvent getMatchingShowEvent() {
        return mMatchingShowEvent;
    }

    /**
     * If this hide event is being triggered as a result of refresh.
     */
    public boolean isARefresh() {
        return mIsARefresh;
    }

}
