/*
 * Holds a process-wide table of FullscreenParams keyed by string, used only through static
 * methods. Setting a key replaces any earlier entry, and getting an unknown or removed key returns
 * null.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import java.util.HashMap;
import java.util.Map;

public final class RentavikFullscreenConfiguration {

    private static final Map<String, FullscreenParams> PLAYER_PARAMS_MAP = new HashMap<String, FullscreenParams>(10);

    private RentavikFullscreenConfiguration() {

    }

    public static FullscreenParams getFullscreenParams(String key) {
        return PLAYER_PARAMS_MAP.get(key);
    }

    public static void setFullscreenParams(String key, FullscreenParams params) {
        PLAYER_PARAMS_MAP.put(key, params);
    }
    
    public static void removeFullscreenParams(String key) {
        PLAYER_PARAMS_MAP.remove(key);
    }
}
