package com.rentavik.lib.network.beans.cookie;

/**
 * The interface is used to point that concrete class is a request
 * that uses a cookie manager to work with cookies on demand.
 *
 */
public interface ICookieRequest {

    /**
     * The method for setting actual cookies.
     */
    void setValidCookies();
}
