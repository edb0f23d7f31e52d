/*
 * Checked exception that keeps its message in its own field instead of passing it to Exception.
 */
package com.rentavik.lib.exception;

public class ConcurrentActivityException extends Exception {
	
	private static final long serialVersionUID = 8767157263418775229L;

	private final String mMessage;

	public ConcurrentActivityException(final String message) {
		super();
		mMessage = message;
	}

	@Override
	public String getMessage() {
		// The parent's message stays null, so this override is the only source of the text.
		return mMessage;
	}
}
