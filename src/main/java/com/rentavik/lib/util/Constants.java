/*
 * Holds shared constants: fixed keys for the view ID and content type, plus hosts, endpoints,
 * version and settings read from RentavikProperties as the class initializes, in declaration
 * order.
 */
package com.rentavik.lib.util;

import com.rentavik.lib.constants.RentavikProperties;

/**
 * Shared identifiers and endpoints. Most values are read from RentavikProperties once, when this
 * class is first loaded, so later property changes are not seen here.
 */
public final class Constants {

    /**
     * A string literal like this is a compile-time constant, so other classes copy its value when
     * compiled; the property-backed fields are read only at runtime.
     */
    public static final String DEFAULT_VIEW_ID = "RentavikViewSingleInstanceId";
    /**
     * Any exception thrown by RentavikProperties.getString here makes class initialization fail,
     * and every later use of Constants then throws NoClassDefFoundError.
     */
    public static final String CURRENCY_SECURED_POINT = RentavikProperties.getString("currency.encrypted.point");
    public static final String CURRENCY_PRIMARY_HOST = RentavikProperties.getString("currency.host");
    public static final String CURRENCY_SECONDARY_HOST1 = RentavikProperties.getString("currency.host1");
    public static final String CURRENCY_SECONDARY_HOST2 = RentavikProperties.getString("currency.host2");
    public static final String CURRENCY_SECONDARY_HOST3 = RentavikProperties.getString("currency.host3");

    public static final String PRIMARY_HOST = RentavikProperties.getString("connect.singleAdHost");
    public static final String SECONDARY_HOST1 = RentavikProperties.getString("connect.singleAdHost1");
    public static final String SECONDARY_HOST2 = RentavikProperties.getString("connect.singleAdHost2");
    public static final String SECONDARY_HOST3 = RentavikProperties.getString("connect.singleAdHost3");
    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so null or any other
     * text leaves debug mode off.
     */
    public static final boolean IS_DEBUG_MODE = Boolean.parseBoolean(RentavikProperties.getString("isDebug"));
    public static final String SINGLE_TRACK_URI = RentavikProperties.getString("connect.singleTrackUri");
    public static final String SINGLE_TRACK_CLICK_URI = RentavikProperties.getString("connect.singleTrackClickUri");
    public static final String SINGLE_AD_URI = RentavikProperties.getString("connect.singleAdUri");
    public static final String SINGLE_DOWNLOAD_TRACK_URI = RentavikProperties.getString("connect.singleDownloadTrackUri");

    public static final String SDK_VERSION = RentavikProperties.getString("sdk.version");
    public static final String AD_SERVER_URI = RentavikProperties.getString("connect.adServerList");
    /**
     * Stored as raw text, not parsed, so each caller must convert it to a number and handle a null
     * or malformed value.
     */
    public static final String GLOBAL_ADAPTOR_TIMEOUT = RentavikProperties.getString("globalAdaptorTimeout");

    /**
     * These content-type labels are literals, so unlike the hosts they do not depend on
     * RentavikProperties.
     */
    public static final String RENTAVIK_IMAGE = "RENTAVIK_IMAGE";
    public static final String RENTAVIK_TEXT =  "RENTAVIK_TEXT";
    public static final String RENTAVIK_SCRIPT =  "RENTAVIK_SCRIPT";
    public static final String RENTAVIK_VIDEO =  "RENTAVIK_VIDEO";
    public static final String TYPE_KEY = "TYPE_KEY";

    public static final String YES = "YES";
    public static final String CURRENCY_SERVER_LIST = RentavikProperties.getString("connect.serverList");

    /**
     * The private constructor prevents instances, so the class is used only through its static
     * fields.
     */
    private Constants() {
    };

}
