package com.braneria.android.sdk;

/**
 * Handles changes to property values.
 */

interface PropertyListener {
    /**
     * Called with the name of the property that changed. Listeners read the new value themselves.
     */
    public void propertyChanged(String key);
}
