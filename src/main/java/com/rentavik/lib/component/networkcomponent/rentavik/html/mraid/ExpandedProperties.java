/*
 * Wraps a string-keyed map and reads width, height and the custom-close flag from it, whether a
 * value is stored as a string or as a typed object. Width and height go through getIntegerValue,
 * which gives null for a missing or unusable entry.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import com.rentavik.lib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties is used to describe JSON properties supporting by mraid spec
 */
@Deprecated
final class ExpandedProperties extends HashMap<String, Object> {

    private static final long  serialVersionUID         = 1493426108253707900L;

    /**
     * {@value}
     */
    private static final String WIDTH                   = "width";
    /**
     * {@value}
     */
    private static final String HEIGHT                  = "height";
    /**
     * {@value}
     */
    private static final String USE_CUSTOM_CLOSE        = "useCustomClose";

    ExpandedProperties() {
    }

    ExpandedProperties(Map<String, ?> map) {
        super(map);
    }

    Integer getWidth() {
        return getIntegerValue(get(WIDTH));
    }

    Integer getHeight() {
        return getIntegerValue(get(HEIGHT));
    }

    boolean isUseCustomClose() {
        // A string is parsed, so "TRUE" or "true" gives true, a Boolean is unboxed, and any other
        // value or a missing key gives false.
        Object object = get(USE_CUSTOM_CLOSE);
        if (object instanceof String) {
            return Boolean.parseBoolean((String) object);
        }

        return object instanceof Boolean ? (Boolean) object : false;
    }

    static Integer getIntegerValue(Object object) {
        if (object instanceof String) {
            return Utils.getIntValue((String) object, null);
        }
        // Numbers are truncated by intValue and kept only if positive, so 2.7 gives 2 while 0 or
        // -5 give null; strings skip this check and go to Utils.getIntValue with null as the
        // second argument.
        return object instanceof Number && ((Number) object).intValue() > 0
                ? Integer.valueOf(((Number) object).intValue()) : null;
    }
}
