package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 * Mutable holder of the url used as web view content base.
 * 
 */
final class UrlProvider {
    /**
     * One instance is handed to click handlers, so setUrl changes what they read next. The url may
     * be null.
     */
    private String mUrl;

    UrlProvider(final String url) {
        mUrl = url;
    }

    String getUrl() {
        return mUrl;
    }

    /**
     * Sets URL.
     * 
     * @param url
     *            is the new URL that should be used as web view content base.
     */
    void setUrl(final String url) {
        mUrl = url;
    }
}
