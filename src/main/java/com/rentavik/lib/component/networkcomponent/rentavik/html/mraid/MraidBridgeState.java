package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

/**
 * View states of the MRAID bridge; ExpandEvent expands only from DEFAULT or RESIZED.
 */
enum MraidBridgeState {

    /**
     * When MRAID component is loading
     */
    LOADING,
    /**
     * When MRAID component is visible on screen
     */
    DEFAULT,
    /**
     * When MRAID component is hidden
     */
    HIDDEN,
    /**
     * MRAID component is expanded
     */
    EXPANDED,
    /**
     * MRAID component is visible on screen with resized dimension(not full screen)
     */
    RESIZED;
}
