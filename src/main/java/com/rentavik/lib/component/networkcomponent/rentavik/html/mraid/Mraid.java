package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

/**
 * This class declares MRAID events
 */
final class Mraid {

    /**
     * Names of MRAID events.
     * Nested class with a private constructor, so it will not be instantiated
     *
     */
    static class Events {

        final static String READY = "ready";
        /**
         * If MRAID view throw an error we need to
         * notify ad about that
         */
        final static String ERROR = "error";
        /**
         * Event names are sent to the ad script and must match the names its listeners use.
         */
        final static String STATE_CHANGED = "stateChanged";
        final static String VIEWABLE_CHANGED = "viewableChanged";
        final static String CALENDAR_EVENT_ADDED = "calendarEventAdded";
        /**
         * The value is "orientationChange", not "orientationChanged".
         */
        final static String ORIENTATION_CHANGED = "orientationChange";
        // to guarantee that it will not be instantiated
        private Events() {
        }
    }

    private Mraid() {
    }

}
