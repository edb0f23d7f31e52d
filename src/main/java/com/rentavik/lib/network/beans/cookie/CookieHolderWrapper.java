package com.rentavik.lib.network.beans.cookie;

import java.util.Date;

/**
 * The model that is based on CookieHolder and contains cookie expiration time.
 *
 */
public final class CookieHolderWrapper {

    /** Cookie to work with. */
    private final CookieHolder mCookie;
    /**
     * Time when cookie is expired.
     */
    private long mExpirationTime;

    /**
     * The constructor.
     * @param cookie - a cookie to work with.
     * @param expires - time when the cookie is expired.
     */
    CookieHolderWrapper(final CookieHolder cookie, final long expires) {
        // Equality and hash use only the cookie, so two wrappers with different expiration times
        // for the same cookie are equal.
        mCookie = cookie;
        mExpirationTime = expires;
    }

    /**
     * The constructor.
     * Expiration time will be retrieved from cookie max age.
     * @param cookie - a cookie to work with.
     */
    CookieHolderWrapper(final CookieHolder cookie) {
        // getMaxage() is unboxed here, so a cookie without a max age throws NullPointerException.
        this(cookie, extendLifetime(cookie.getMaxage().intValue()));
    }

    /**
     * The method extends lifetime of the cookie.
     * @param maxAge - max age. Is set in seconds.
     * @return new cookie's expiration time. Is counted in milliseconds.
     */
    private static long extendLifetime(final long maxAge) {
        // Seconds become milliseconds from now; a max age of 60 gives the current time plus 60000.
        // Zero or a negative value yields a time that is already due or past.
        return maxAge * 1000L + System.currentTimeMillis();
    }

    /**
     * Returns the network cookie.
     * @return the cookie.
     */
    public CookieHolder getCookie() {
        return mCookie;
    }

    /**
     * Returns time when cookie is expired.
     * @return time when cookie is expired.
     */
    public long getExpirationTime() {
        return mExpirationTime;
    }

    /**
     * Sets new max age and expiration date.
     * @param maxAge - new max age for the cookie.
     */
    void setNewMaxAge(final int maxAge) {
        mCookie.setMaxage(maxAge);
        // The cookie itself is changed in place, so every holder of this CookieHolder sees the new
        // max age.
        mExpirationTime =  extendLifetime(maxAge);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Must stay consistent with equals, which also compares only the cookie.
        result = prime * result + ((mCookie == null) ? 0 : mCookie.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CookieHolderWrapper other = (CookieHolderWrapper) obj;
        if (mCookie == null) {
            if (other.mCookie != null) {
                return false;
            }
        } else if (!mCookie.equals(other.mCookie)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "CookieHolderWrapper [cookie=" + mCookie
                + ", expirationTime=" + new Date(mExpirationTime) + "]";
    }
}
