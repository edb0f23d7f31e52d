package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

/**
 * Width and height parsed from the ad's JSON properties; boxed, so a size the ad did not send
 * stays null.
 */
class Dimention {
    private Integer width;
    private Integer height;

    /**
     * May return null when the ad sent no width; check before unboxing.
     */
    Integer getWidth() {
        return width;
    }

    Integer getHeight() {
        return height;
    }
}
