package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 * Listener for the ad's requests to hide or show the native controls around it.
 */
public interface INativeControlListener {
    /**
     * Hides native controls.
     */
    void hideNativeControls();

    /**
     * Shows native controls.
     */
    void showNativeControlls();
}
