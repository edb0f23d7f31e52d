/*
 * Lets a decorator's close button dismiss the overlay that hosts it.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

public interface IOverlayContainer {
    void hideOverlayed();
}
