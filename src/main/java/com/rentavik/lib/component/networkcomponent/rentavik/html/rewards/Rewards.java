/*
 * Holds constants for rewards creatives: the names of view, container, error and video events, and
 * orientation values. The outer class and both nested holders have private constructors, so only
 * their static fields are used.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

final class Rewards {
    /**
     * Event names grouped by source, as the comments inside mark: view state, video player, modal
     * browser, app lifecycle, container, errors and video playback.
     */
    static class Events {
        //View
        static final String STATE_CHANGED = "stateChanged";

        static final String VIDEO_PLAYER_OPENED = "videoOpened";
        static final String VIDEO_PLAYER_CLOSED = "videoClosed";

        static final String MODAL_BROWSER_OPENED = "browserOpened";
        static final String MODAL_BROWSER_CLOSED = "browserClosed";

        static final String APP_BACKGROUNDED = "backgrounded";
        static final String APP_FOREGROUNDED = "foregrounded";

        //MraidContainer
        static final String MRAID_CONTAINER_OPENED = "mraidContainerOpened";
        static final String MRAID_CONTAINER_CLOSED = "mraidContainerClosed";

        //Errors
        static final String ERROR_MODAL_BROWSER_COULD_NOT_BE_OPENED = "browserCouldNotBeOpened";
        static final String ERROR_EXTERNAL_URL_COULD_NOT_BE_OPENED = "externalUrlCouldNotBeOpened";
        static final String ERROR_MODAL_BROWSER_WAS_NOT_OPENED = "browserWasNotOpened";

        //MraidContainer errors
        static final String ERROR_MRAID_CONTAINER_COULD_NOT_BE_OPENED = "mraidContainerCouldNotBeOpened";
        static final String ERROR_MRAID_CONTAINER_WAS_NOT_OPENED = "mraidContainerWasNotOpened";

        //Video
        static final String VIDEO_EVENTS_STARTED = "started";
        static final String VIDEO_EVENTS_UNPAUSED = "unpaused";
        static final String VIDEO_EVENTS_PAUSED = "paused";
        static final String VIDEO_EVENTS_ENDED = "ended";
        static final String VIDEO_EVENTS_TIMEUPDATE = "timeUpdate";
        static final String VIDEO_EVENTS_PRECACHED = "precached";

        //Video errors
        static final String VIDEO_EVENTS_ERROR_COULD_NOT_PLAY_VIDEO = "couldNotPlayVideo";
        static final String VIDEO_EVENTS_ERROR_VIDEO_NOT_LOADED = "videoNotLoaded";
        static final String VIDEO_EVENTS_ERROR_PRECACHE_DFAILED = "precachedFailed";
        static final String VIDEO_EVENTS_ERROR_COULD_NOT_SETTIME = "couldNotSetTime";

        /**
         * Private so this holder is never instantiated.
         */
        private Events() {
            // NOP
        }
    }

    /**
     * Each value is a distinct power of two, so several can be combined as bit flags; for example
     * PORTRAIT | LANDSCAPE_LEFT is 1 | 4 = 5, and 5 & 4 is nonzero while 5 & 8 is zero.
     */
    static class Orientation {
        static final int PORTRAIT = 1;
        static final int UPSIDE_DOWN = 2;
        static final int LANDSCAPE_LEFT = 4;
        static final int LANDSCAPE_RIGHT = 8;

        private Orientation() {
            // NOP
        }
    }

    private Rewards() {
        // NOP
    }
}
