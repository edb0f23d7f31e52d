package com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.util;

import android.os.Bundle;

/**
 * Helpers for the ORMMA classes.
 */
public final class OrmmaUtils {

    private OrmmaUtils() {
    }

    /**
     * @return the string stored under key in data, or null when there is none
     */
    public static String getData(final String key, final Bundle data) {
        // A null bundle gives null rather than throwing, the same as a missing key.
        return data == null ? null : data.getString(key);
    }
}
