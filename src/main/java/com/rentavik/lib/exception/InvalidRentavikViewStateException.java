package com.rentavik.lib.exception;

import com.rentavik.lib.ui.RentavikView;

/**
 * Fatal exception happened in {@link RentavikView}. Something wrong happened
 * there during execution, error should be fixed in SDK.
 * 
 */
public class InvalidRentavikViewStateException extends RuntimeException {

    /**
     * Fixed serial id keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 3628009044132480290L;

    /**
     * Publisher id.
     */
    private final String mPubId;

    /**
     * Zone Id.
     */
    private final String mZoneId;

    /**
     * Rentavik view id.
     */
    private final String mViewId;

    /**
     * Not final, so the message can be replaced after construction through setMessage.
     */
    private String mMessage;

    /**
     * Leaves the message null until setMessage is called.
     */
    public InvalidRentavikViewStateException(String pubId, String zoneId,
            String viewId) {
        mPubId = pubId;
        mZoneId = zoneId;
        mViewId = viewId;
    }

    /**
     * Reads the ids from the view at construction, so a null view throws NullPointerException
     * here.
     */
    public InvalidRentavikViewStateException(RentavikView view, String message) {
        this(view.getPublisherId(), view.getZoneId(), view.getRentavikViewId());
        setMessage(message);
    }

    /**
     * Returns publisher id.
     * 
     * @return publisher id
     */
    public String getPubId() {
        return mPubId;
    }

    /**
     * Returns zone id.
     * 
     * @return zone id
     */
    public String getZoneId() {
        return mZoneId;
    }

    /**
     * Returns rentavik view id.
     * 
     * @return view id
     */
    public String getViewId() {
        return mViewId;
    }

    @Override
    public String getMessage() {
        // Overrides the Throwable message, so any text passed to the RuntimeException superclass
        // is never returned.
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        // Includes every id, so a null id appears as "null" in the output.
        return "InvalidRentavikViewStateException [pubId=" + mPubId
                + ", zoneId=" + mZoneId + ", viewId=" + mViewId + ", message="
                + mMessage + "]";
    }

}
