package com.rentavik.lib.network.beans.cookie;

/**
 * Represents a cookie. Used to read stored cookies
 * from local storage.
 *
 */
final class CookieTO {

    /** Cookie name */
    private final String mName;
    /** Cookie content. Serialized to string. */
    private final String mCookieContent;
    /** Time when cookie is expired. */
    private final Long mExpires;

    /**
     * Inits the object.
     * @param name - cookie name.
     * @param cookieString - cookie content as serialized string.
     * @param expires - time when cookie is expired.
     */
    CookieTO(final String name, final String cookieString, final Long expires) {
        // Plain holder filled from one database row; expires is in milliseconds, as written by
        // SQLiteCookieStorage.
        mName = name;
        mCookieContent = cookieString;
        mExpires = expires;
    }

    /**
     * Returns cookie name.
     * @return cookie name.
     */
    String getName() {
        return mName;
    }

    /**
     * Returns cookie as serialized string.
     * @return cookie as serialized string.
     */
    String getCookieContent() {
        return mCookieContent;
    }

    /**
     * Returns time when cookie is expired.
     * @return time when cookie is expired.
     */
    Long getExpirationTime() {
        return mExpires;
    }
}
