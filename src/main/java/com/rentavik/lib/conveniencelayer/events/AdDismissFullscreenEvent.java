package com.rentavik.lib.conveniencelayer.events;

/**
 * Broadcasted when the SDK has obtained focus, after having picked up a touch event that takes the user out of the application.
 */
public class AdDismissFullscreenEvent extends AdEvent {

    /**
     * Links this dismiss back to the show it closes; stored as given and may be null.
     */
    private final AdShowEvent mMatchingShowEvent;
    /**
     * Final, so the collapse flag cannot change after construction.
     */
    private final boolean mIsCollapseEvent;

    /**
     * Creates AdDismissFullscreenEvent
     * @param showEvent the AdShowEvent that corresponds to this dismiss event.
     * @param isCollapseEvent True if collapse event otherwise false.
     */
    public AdDismissFullscreenEvent(AdShowEvent showEvent, boolean isCollapseEvent) {
        mMatchingShowEvent = showEvent;
        mIsCollapseEvent = isCollapseEvent;
    }

    /**
     * The matching AdShowEvent that corresponds to this dismiss event.
     */
    public AdShowEvent getMatchingShowEvent() {
        return mMatchingShowEvent;
    }

    /**
     * @return return TRUE only if the dismiss event was initiated
     * by a collapse. Otherwise will return false.
     */
    public boolean isCollapseEvent() {
        return mIsCollapseEvent;
    }

}
