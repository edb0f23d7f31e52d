// Stand-in for the Jumptap SDK's JtException (no registry serves it): thrown when a JtAdView cannot be built.
package com.jumptap.adtag.utils;

public class JtException extends Exception {
    public JtException(String message) {
        super(message);
    }
}
