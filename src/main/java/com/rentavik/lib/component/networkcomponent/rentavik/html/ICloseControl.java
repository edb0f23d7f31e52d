package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 * Control over the visibility of a close button shown above an ad view.
 */
public interface ICloseControl {
    /**
     * @param shouldShow true to show the close button, false to hide it
     */
    void showClose(boolean shouldShow);
}
