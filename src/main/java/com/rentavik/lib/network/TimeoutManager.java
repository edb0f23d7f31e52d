package com.rentavik.lib.network;

/**
 * Static holder only; the private constructor stops instances.
 */
public final class TimeoutManager {
	/** The default amount of time (in milliseconds) to wait. */
	private static final int DEFAULT_TIMEOUT = 15000;

	private TimeoutManager() {
		// no-op
	}
	
	/**
	 * Gets the timeout that should be used when opening the
	 * connection.
	 * @return The timeout (in milliseconds) to use when opening a URLConnection.
	 */
	public static int getConnectTimeout() {
		return DEFAULT_TIMEOUT;
	}

	/**
	 * Gets the timeout that should be used when reading
	 * information from the server.
	 * @return The timeout (in milliseconds) to use when reading
	 * from a URLConnection.
	 */
	public static int getReadimeout() {
		return DEFAULT_TIMEOUT;
	}
}
