/*
 * Keeps a process-wide cache from video URL strings to VideoPlayerParams, reachable only from this
 * package. Each getter, setter and remover locks the same map, so threads see consistent entries.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import java.util.HashMap;
import java.util.Map;

/** Used to maintain already loaded configurations */
public final class RentavikVideoPlayerConfiguration {
    private RentavikVideoPlayerConfiguration() {}
    private static final Map<String, VideoPlayerParams> PLAYER_PARAMS_MAP = new HashMap<String, VideoPlayerParams>(10);

    /**
     * Returns null when nothing was stored for this URL or it was removed.
     */
    static VideoPlayerParams getVideoPlayerParams(final String videoUrl) {
        synchronized (PLAYER_PARAMS_MAP) {
            return PLAYER_PARAMS_MAP.get(videoUrl);
        }
    }

    /**
     * Putting an already cached URL replaces its previous params.
     */
    static void setVideoPlayerParams(final String videoUrl, final VideoPlayerParams params) {
        synchronized (PLAYER_PARAMS_MAP) {
            PLAYER_PARAMS_MAP.put(videoUrl, params);
        }
    }

    static void removeVideoPlayerParams(final String videoUrl) {
        synchronized (PLAYER_PARAMS_MAP) {
            PLAYER_PARAMS_MAP.remove(videoUrl);
        }
    }
}
