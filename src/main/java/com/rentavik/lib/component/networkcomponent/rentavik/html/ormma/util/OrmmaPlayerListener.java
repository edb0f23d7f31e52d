package com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.util;

/**
 * Listener of {@link OrmmaPlayer} playback.
 */
public interface OrmmaPlayerListener {
    void onPrepared();

    /**
     * Also called when play is started without a URL.
     */
    void onError();

    void onComplete();
}
