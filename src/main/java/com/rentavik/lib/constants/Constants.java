package com.rentavik.lib.constants;

import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.util.LoggerExt;

import java.util.Map;

/**
 * A list of constants needed throughout the lifetime of the SDK.
 * 
 */
public final class Constants implements ServerConfigurationService.IServerConfigurable {
    /** TAG. */
    private static final String TAG = Constants.class.getSimpleName();

    /**
     * Holder for Constants singleton class.
     *
     */
    private static class InstanceHolder {
        /** Object represents Constants singleton class. */
        static final Constants INSTANCE = new Constants();
    }

    /** Constructor. */
    private Constants() {
        // Registering here means the server configuration can overwrite GLOBAL_ADAPTOR_TIMEOUT
        // once this singleton exists. Nothing is registered until getInstance() first runs.
        ServerConfigurationService.addRecipient(this);
    }

    /**
     * Determines the way of various components in SDK should calculate and
     * display different events, for debug or production usage.
     */
    public static final boolean IS_DEBUG_MODE = Boolean
        .parseBoolean(RentavikProperties.getString("isDebug"));

    /** Internal version of the SDK. */
    public static final String SDK_VERSION =
        RentavikProperties.getString("sdk.version");

    /** Build ID. */
    public static final String BUILD_ID =
        RentavikProperties.getString("buildID");
    
    /** Global Adaptor timeout. */
    public static String GLOBAL_ADAPTOR_TIMEOUT =
        RentavikProperties.getString("globalAdaptorTimeout");

    /** Key for images in Bundle. */
    public static final String RENTAVIK_IMAGE = "RENTAVIK_IMAGE";

    /** Key for text in Bundle. */
    public static final String RENTAVIK_TEXT = "RENTAVIK_TEXT";

    /** Key for script in Bundle. */
    public static final String RENTAVIK_SCRIPT = "RENTAVIK_SCRIPT";

    /** Key for video in Bundle. */
    public static final String RENTAVIK_VIDEO = "RENTAVIK_VIDEO";

    /** Key for specifying type of ad to be loaded. */
    public static final String TYPE_KEY = "TYPE_KEY";

    /** Const for "Yes" value. */
    public static final String YES = "YES";

    /** Milliseconds in one second. */
    public static final int MILLIS = 1000;

    /**
     * Get singleton instance.
     *
     * @return the singleton instance.
     */
    public static Constants getInstance() {
        // The holder class is loaded only on first call, so construction and registration happen
        // lazily and only once.
        return InstanceHolder.INSTANCE;
    }

    /** {@inheritDoc} */
    @Override
    public void configure(Map<String, Object> configurationData) {
        // The value is cast straight to String, so a non-string entry under this key throws
        // ClassCastException. A missing key or a null value leaves the current timeout unchanged.
        String newValue = (String) configurationData
            .get("globalAdaptorTimeout");
        if (newValue != null) {
            // This writes a static field, so the new timeout is seen by all readers, not just this
            // instance.
            GLOBAL_ADAPTOR_TIMEOUT = newValue;
            LoggerExt.getInstance().logDebug(TAG,
                "Global adaptor timeout set to: {0}", 
                GLOBAL_ADAPTOR_TIMEOUT);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isConstantRecepient() {
        // Returns true always, marking this object as a recipient of constant values.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Returns the simple class name, which is also the log tag.
        return TAG;
    }
}
