package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

/**
 * Base class for MRAID events dispatched by {@link MraidEventBus}.
 */
abstract class MraidEvent {

    /**
     * args may be null for events sent without parameters.
     */
    abstract void fireEvent(MraidView mraidView, Object[] obj);

    /**
     * Check that args is not null and length > 0
     * @param args
     * @return
     */
    protected static boolean checkArgs(Object[] args) {
        // A null array or an empty array both fail.
        return args != null && args.length > 0;
    }

    /**
     * If there was some data to free, free it
     */
    protected void cleanUp() {
    }
}
