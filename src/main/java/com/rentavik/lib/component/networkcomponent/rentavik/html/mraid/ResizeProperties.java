package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

/**
 * Class expect to use to parse resize properties. It use to define
 * specified logic.
 *
 */
final class ResizeProperties extends Dimention {
    // Offset of the resized ad from the top left of the default ad.
    private Integer offsetX;
    /**
     * Boxed, so an offset missing from the JSON stays null rather than reading as zero.
     */
    private Integer offsetY;

    // Requested custom-close position in the resized container.
    private String customClosePosition;

    // Whether any part of the resized ad is allowed to go offscreen.
    private boolean allowOffscreen;

    /* package */ Integer getOffsetX() {
        return offsetX;
    }

    /* package */ void setOffsetX(final Integer offsetX) {
        this.offsetX = offsetX;
    }

    /* package */ Integer getOffsetY() {
        return offsetY;
    }

    /* package */ void setOffsetY(final Integer offsetY) {
        this.offsetY = offsetY;
    }

    /* package */ String getCustomClosePosition() {
        return customClosePosition;
    }

    /* package */ void setCustomClosePosition(final String customClosePosition) {
        this.customClosePosition = customClosePosition;
    }

    /* package */ boolean isAllowOffscreen() {
        // Primitive, so this reads false when the JSON omits the key.
        return allowOffscreen;
    }

    /* package */ void setAllowOffscreen(final boolean allowOffscreen) {
        this.allowOffscreen = allowOffscreen;
    }
}
