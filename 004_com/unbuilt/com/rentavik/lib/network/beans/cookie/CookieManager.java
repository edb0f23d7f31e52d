package com.rentavik.lib.network.beans.cookie;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;

import java.util.Arrays;
import java.util.List;

/**
 * The final class. Represents a cookies manager.<br>
 * Internally stores data in {@link ICookieStorage} implementations, i.e. in
 * {@link SQLiteCookieStorage}, and {@link MemoryCookieStorage}. Should be
 * initialized with {@link CookieManager#initCookieManager(Context)} method
 * firstly before any other operation.
 * <br>
 * 
 */
public final class CookieManager {

	static final String TAG = "CookieManager";

	static final LoggerExt LOG = LoggerExt.getInstance();

	/**
	 * The class object is the lock, so the synchronized static methods and the init thread's
	 * notifyAll share the same monitor.
	 */
	static final Class<CookieManager> LOCK = CookieManager.class;

	static ICookieStorage sMemoryCookieStorage;

	static ICookieStorage sSQLiteCookieStorage;

	/**
	 * Set only after both storages are assigned, so a waiter that sees true can use both of them.
	 */
	static volatile boolean sIsReady = false;

	static volatile boolean sIsInitStarted = false;

	private CookieManager() {
	}

	/**
	 * Initializes the cookie manager. Should be called before any other manager
	 * operation.<br>
	 * 
	 * @param context <b>{@link Context}</b> instance represents current
	 *            application's context.
	 */
	public static void initCookieManager(final Context context) {
		// The check and the set are not atomic, so two threads calling at the same moment could
		// both start an init thread.
		if (!sIsInitStarted) {
			sIsInitStarted = true;
			Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LOG.logDebug(TAG, "Starting CookieManager initialization process...");
                    // Memory storage is seeded from the valid cookies in the SQLite storage, so
                    // the SQLite storage has to be built first.
                    sSQLiteCookieStorage = new SQLiteCookieStorage(context);
                    sMemoryCookieStorage = new MemoryCookieStorage(sSQLiteCookieStorage
                            .getValidCookies());
                    // The flag is set before notifyAll, inside the lock, so a waiter that wakes up
                    // sees it as true.
                    sIsReady = true;
                    synchronized (LOCK) {
                        LOCK.notifyAll();
                    }
                    LOG.logDebug(TAG, "CookieManager initialization process has finished.");
                }
            });
			initThread.setName("Cookie init thread.");
			initThread.start();
		}
	}

	private static void checkManager() {
		// This checks only that init has started, not that it has finished. waitForReadyState
		// covers the rest.
		if (!sIsInitStarted) {
			throw new RuntimeException(
					"Can not use CookieManager before it was initialized. Call CookieManager.initCookieManager() method first!");
		}
	}

	/*
	 * Blocks until the init thread has finished. Callers hold the class
	 * monitor, which is LOCK.
	 */
	private static void waitForReadyState() {
		try {
			while (!sIsReady) {
				// Called while holding LOCK. wait releases it so the init thread can enter and
				// notify. The loop guards against spurious wakeups.
				LOCK.wait();
			}
		} catch (InterruptedException e) {
			// After an interrupt this returns with sIsReady possibly still false, so the caller
			// may then see null storages.
			Thread.currentThread().interrupt();
			LOG.logWarning(TAG,
					"Thread was interrupted while waiting for manager initialization!");
		}
	}

	/**
	 * Returns only valid cookies from the manager as array of
	 * {@link CookieHolder} instances.
	 * 
	 * @return Array of valid {@link CookieHolder} objects.
	 */
	public static synchronized CookieHolder[] getValidCookies() {
		checkManager();
		waitForReadyState();
		List<CookieHolderWrapper> cookiesInMemory = sMemoryCookieStorage
				.getValidCookies();
		if (cookiesInMemory != null && !cookiesInMemory.isEmpty()) {
			CookieHolder[] cookies = new CookieHolder[cookiesInMemory.size()];
			int len = cookiesInMemory.size();
			for (int i = 0; i < len; i++) {
				cookies[i] = cookiesInMemory.get(i).getCookie();
			}
			return cookies;
		}
		// Returns null rather than an empty array when there are no valid cookies.
		return null;
	}

	/**
	 * Saves input cookies to manager storages.
	 * 
	 * @param newCookies {@link CookieHolder} instances to save in
	 *            {@link CookieManager} storages.
	 */
	public static synchronized void saveCookies(CookieHolder[] newCookies) {
		checkManager();
		waitForReadyState();
		if (newCookies != null && newCookies.length > 0) {
			List<CookieHolder> inputCookies = Arrays.asList(newCookies);
			try {
				// Memory storage is updated first. If it throws, the SQLite storage is left
				// unchanged, and the exception is only logged.
				sMemoryCookieStorage.processCookies(inputCookies);
				sSQLiteCookieStorage.processCookies(inputCookies);
			} catch (Exception e) {
				LOG.logError(TAG,
						"Exception during saving new cookies: {0}",
						e.getMessage());
			}
		}
	}

	/**
	 * Returns a current {@link SQLiteCookieStorage}.
	 * 
	 * @return Current {@link SQLiteCookieStorage} instance.
	 */
	public static synchronized ICookieStorage getSQLiteCookieStorage() {
		checkManager();
		waitForReadyState();
		return sSQLiteCookieStorage;
	}

	/**
	 * Returns a current {@link MemoryCookieStorage}.
	 * 
	 * @return Current {@link MemoryCookieStorage} instance.
	 */
	public static synchronized ICookieStorage getMemoryCookieStorage() {
		checkManager();
		waitForReadyState();
		return sMemoryCookieStorage;
	}

	/**
	 * Replaces existing {@link SQLiteCookieStorage} with a new one.
	 * 
	 * @param newSQLiteCookieStorage New {@link SQLiteCookieStorage} instance.
	 */
	static synchronized void setSQLiteCookieStorage(
			ICookieStorage newSQLiteCookieStorage) {
		checkManager();
		waitForReadyState();
		sSQLiteCookieStorage = newSQLiteCookieStorage;
	}

	/**
	 * Replaces existing {@link MemoryCookieStorage} with a new one.
	 * 
	 * @param newMemoryCookieStorage New {@link MemoryCookieStorage} instance.
	 */
	static synchronized void setMemoryCookieStorage(
			ICookieStorage newMemoryCookieStorage) {
		checkManager();
		waitForReadyState();
		sMemoryCookieStorage = newMemoryCookieStorage;
	}

	/**
	 * Returns <b>true</b> if {@link CookieManager} has been initialized with
	 * {@link #initCookieManager(Context)} method, <b>false</b> - otherwise.
	 * 
	 * @return true, if {@link CookieManager} was initialized. Otherwise -
	 *         false.
	 */
	static synchronized boolean isInitialized() {
		try {
			checkManager();
		} catch (RuntimeException e) {
			return false;
		}
		waitForReadyState();
		return true;
	}

	/**
	 * Immediately destroys manager. <br>
	 */
	static synchronized void destroy() {
		checkManager();
		waitForReadyState();
		// These are reset so that initCookieManager can start a new init thread.
		sIsInitStarted = false;
		sIsReady = false;
		sSQLiteCookieStorage = null;
		sMemoryCookieStorage = null;
	}

}
