package com.rentavik.lib.conveniencelayer.events;

/**
 * Base class for all events sent by the Rentavik AdView class.
 */
public class AdEvent {

    /**
     * Carries no state; subclasses add the fields for each event kind.
     */
    public AdEvent() {
        super();
    }

}
