package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

/**
 * Expand and orientation properties parsed from the ad's JSON; width and height come from
 * Dimention.
 */
class ExpandAndOrientationProperties extends Dimention {

    /**
     * Boxed types keep null for a property the ad did not send.
     */
    private Boolean useCustomClose;
    private String forceOrientation;

    private Boolean allowOrientationChange;

    /**
     * @return the useCustomClose
     */
    Boolean isUseCustomClose() {
        // Same value as getUseCustomClose.
        return useCustomClose;
    }


    /**
     * @param useCustomClose the useCustomClose to set
     */
    void setUseCustomClose(Boolean useCustomClose) {
        this.useCustomClose = useCustomClose;
    }

    /**
     * @return the forceOrientation
     */
    String getForceOrientation() {
        return forceOrientation;
    }

    /**
     * @param forceOrientation the forceOrientation to set
     */
    void setForceOrientation(String forceOrientation) {
        this.forceOrientation = forceOrientation;
    }

    /**
     * @return the allowOrientationChange
     */
    Boolean getAllowOrientationChange() {
        return allowOrientationChange;
    }

    /**
     * @param allowOrientationChange the allowOrientationChange to set
     */
    void setAllowOrientationChange(Boolean allowOrientationChange) {
        this.allowOrientationChange = allowOrientationChange;
    }

    /**
     * @return the useCustomClose
     */
    Boolean getUseCustomClose() {
        return useCustomClose;
    }

}
