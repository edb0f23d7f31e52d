package com.rentavik.lib.conveniencelayer.events;

/**
 * Broadcasted when the SDK sends an Intent to the Android system because of a user click event.
 */
public class AdPresentFullscreenEvent extends AdEvent {

    /**
     * Set only by the constructor; no setter exists.
     */
    private boolean mIsExpandEvent;

    public AdPresentFullscreenEvent(boolean isExpandEvent) {
        mIsExpandEvent = isExpandEvent;
    }

    /**
     * @return return TRUE only if the show event was initiated 
     * by an expansion. Otherwise will return false.
     */
    public boolean isExpandEvent() {
        return mIsExpandEvent;
    }

}
