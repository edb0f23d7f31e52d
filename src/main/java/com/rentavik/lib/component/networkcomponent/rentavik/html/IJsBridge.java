package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 * Bridge between native code and JavaScript.
 *
 */
public interface IJsBridge {

    /**
     * Close fullscreen activity.
     *
     */
    public void closeActivity();

    /**
     * Get Rentavik Sdk version.
     */
    public void getSdkVersion();

    /**
     * Open external url.
     * @param url url of resource
     */
    public void openExternalURL(String url);
}
