/*
 * Holds three nullable settings on top of what Dimention holds: whether a custom close is used, a
 * forced orientation string and whether orientation may change.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

class ExpandProperties extends Dimention {

    private Boolean useCustomClose;

    private String forceOrientation;

    private Boolean allowOrientationChange;

    Boolean isUseCustomClose() {
        return useCustomClose;
    }

    void setUseCustomClose(Boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
    }

    String getForceOrientation() {
        return forceOrientation;
    }

    void setForceOrientation(String forceOrientation) {
        this.forceOrientation = forceOrientation;
    }

    Boolean getAllowOrientationChange() {
        return allowOrientationChange;
    }

    void setAllowOrientationChange(Boolean allowOrientationChange) {
        this.allowOrientationChange = allowOrientationChange;
    }

    /**
     * Returns the same field as isUseCustomClose, so both accessors give null until the setter has
     * been called.
     */
    Boolean getUseCustomClose() {
        return useCustomClose;
    }
}
