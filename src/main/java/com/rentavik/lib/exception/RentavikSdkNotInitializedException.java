package com.rentavik.lib.exception;

/**
 * Throws in case when attempt to use SDK feature was made that was not
 * initialized previously. It should be considered as fatal error that means
 * developer should fix code and there is no other way to fix it.
 * 
 */
public class RentavikSdkNotInitializedException extends RuntimeException {

    /**
     * Fixed serial id keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = -2144212875548958963L;

    /**
     * Creates a SDK state exception.
     */
    public RentavikSdkNotInitializedException() {
        // No details are attached, so getMessage returns null.
        super();
    }

    /**
     * Creates a SDK state exception.
     * 
     * @param details
     *            exception description
     */
    public RentavikSdkNotInitializedException(String details) {
        super(details);
    }

}
