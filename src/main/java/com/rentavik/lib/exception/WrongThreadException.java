package com.rentavik.lib.exception;

/**
 * Throws in case when some action was called from wrong thread. It should be
 * considered as fatal error, means that calling code should be redesigned or
 * fixed.
 * 
 */
public class WrongThreadException extends RuntimeException {

    private static final long serialVersionUID = 4805643257530585987L;

    /**
     * Creates an exception.
     */
    public WrongThreadException() {
        super();
    }

    /**
     * Creates an exception.
     * 
     * @param details
     *            exception description
     */
    public WrongThreadException(String details) {
        super(details);
    }

}
