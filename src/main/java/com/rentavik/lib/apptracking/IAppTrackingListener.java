package com.rentavik.lib.apptracking;

/**
 * Describes behavior of the class that will be alerted when the
 * targeting string is received.
 */
public interface IAppTrackingListener {
    /**
     * Callback delivering the publisher targeting string.
     * @param targetString String which can be published to target user.
     */
    void getPubTargetingStringComplete(String targetString);
}
