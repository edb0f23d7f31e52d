package com.rentavik.lib.conveniencelayer.events;

/**
 * Broadcasted when the SDK receives a click event.
 */
public class AdClickEvent extends AdEvent {

    /**
     * Set once in the constructor; may be null because the constructor does not check its
     * argument.
     */
    private final String mClickedNetwork;

    /**
     * Creates AdClickEvent
     * @param clickedNetwork string containing the network that is clicked.
     */
    public AdClickEvent(String clickedNetwork) {
        mClickedNetwork = clickedNetwork;
    }

    /**
     * Returns the id of the clicked network.
     */
    public String getClickedNetwork() {
        return mClickedNetwork;
    }

}
