package com.rentavik.lib.network.beans.cookie;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * This class is providing access to cookies used in server requests to guarantee
 * cookies availability even after SDK was restarted (e.g. app restarts etc.).
 */
public final class CookieManager {

	/**
	 * Lifecycle: initCookieManager starts a background load; every accessor then blocks until
	 * sIsReady is set.
	 */
	final static String TAG = "CookieManager";
	final static LoggerExt LOG = LoggerExt.getInstance();
	/**
	 * Counts down once only, so after destroy a later init cannot release waiters through it; the
	 * while loop in waitForReadyState then depends on sIsReady alone.
	 */
	final static CountDownLatch LATCH = new CountDownLatch(1);

	volatile static boolean sIsReady;

	volatile static boolean sIsInitStarted;

	static ICookieStorage sMemoryCookieStorage;

	static ICookieStorage sSQLiteCookieStorage;

	private CookieManager() {}

	/**
	 * Init method that must be called before usage of the class.
	 *
	 * @param context App context which will be used throughout the whole app
	 * lifecycle.
	 *
	 * @throws NullPointerException if context is null
	 */
	public static void initCookieManager(final Context context) {

		// Check-then-set is not atomic, so two threads calling this together can both start an
		// init thread.
		if (!sIsInitStarted) {

			sIsInitStarted = true;

			// The application context is taken so the long-lived storage does not hold an
			// Activity.
			final Context applContext = context.getApplicationContext();

			final Thread initThread = new Thread(new Runnable() {

				@Override
				public void run() {
					LOG.logDebug(TAG, "Starting CookieManager "
							+ "initialization process...");
					// The SQLite storage is built first because the memory storage is seeded from
					// its valid cookies.
					sSQLiteCookieStorage = new SQLiteCookieStorage(applContext);
					sMemoryCookieStorage = new MemoryCookieStorage(
							sSQLiteCookieStorage.getValidCookies());

					// Set only after both storages are assigned, so readers that see it true never
					// find either one null.
					sIsReady = true;
					LATCH.countDown();
					LOG.logDebug(TAG, "CookieManager initialization "
							+ "process has finished.");
				}

			});
			initThread.setName("Cookie init thread.");
			initThread.start();
		}
	}

	/**
	 * This checks only that init has started; waiting for it to finish is waitForReadyState's job.
	 */
	private static void checkManager() {
		if (!sIsInitStarted) {
			throw new RuntimeException(
				"Can not use CookieManager before it was initialized. " +
				"Call CookieManager.initCookieManager() method first!");
		}
	}

	/**
	 * An interrupt ends the wait early with the flag restored, and callers may then go on while
	 * the storages are still null.
	 */
	private static synchronized void waitForReadyState() {
		try {
			while (!sIsReady) {
				LATCH.await();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			LOG.logWarning(TAG, "Thread was interrupted "
					+ "while waiting for manager initialization!");
		}
	}

	/**
	 * Returns cookies that are still valid.
	 * <p>
	 * This method will block the current thread till manager initialization
	 * process is complete.
	 *
	 * @return Array of cookies that are still valid, or null if there are no
	 * such items.
	 *
	 * @throws RuntimeException if method is called before
	 * {@link CookieManager#initCookieManager(Context)} was called.
	 */
	public static CookieHolder[] getValidCookies() {
		checkManager();
		waitForReadyState();

		final Collection<CookieHolderWrapper> cookiesInMemory
					= sMemoryCookieStorage.getValidCookies();

		// When no cookies are valid this returns null, never an empty array.
		if (!cookiesInMemory.isEmpty()) {
			final CookieHolder[] cookies
						= new CookieHolder[cookiesInMemory.size()];

			int ind = 0;
			for (CookieHolderWrapper cookieHolderWrapper : cookiesInMemory) {
				cookies[ind++] = cookieHolderWrapper.getCookie();
			}
			return cookies;
		}
		return null;
	}

	private static class DbSaveWorker implements Runnable {

		private final List<CookieHolder> mNewCookies;
		private final ICookieStorage mStorage;

		DbSaveWorker(final List<CookieHolder> newCookies,
				final ICookieStorage storage) {
			mNewCookies = newCookies;
			mStorage = storage;
		}

		@Override
		public void run() {
			// This write runs on a lowered-priority thread and is kept off the caller's thread.
			Utils.lowerCurrentThreadPriority();
			try {
				mStorage.processCookies(mNewCookies);
			} catch (Exception e) {
				LOG.logError(TAG,
						"Exception during saving new cookies: {0}",
						e.getMessage());
			}
		}
	};

	/**
	 * One thread, so database writes run in the order they were submitted.
	 */
	private final static Executor SAVE_QUEUE
		= Executors.newSingleThreadExecutor(new ThreadFactory() {

			@Override
			public Thread newThread(Runnable r) {
				final Thread result = new Thread(r);
				result.setName("db save cookies thread");
				return result;
			}
		});

	/**
	 * Saves cookies.
	 * <p>
	 * This method will block the current thread till manager initialization
	 * process is complete.
	 *
	 * @param newCookies Array that containing new cookies to be saved.
	 *
	 * @throws RuntimeException if method is called before
	 * {@link CookieManager#initCookieManager(Context)} was called.
	 */
	public static void saveCookies(final CookieHolder[] newCookies) {
		checkManager();
		waitForReadyState();

		// A null or empty array is ignored.
		if (newCookies != null && newCookies.length > 0) {
			final List<CookieHolder> inputCookies
					= Arrays.asList(newCookies);

			try {

				// Memory is updated synchronously, so the very next getValidCookies sees these
				// cookies; the database catches up later.
				sMemoryCookieStorage.processCookies(inputCookies);

				final Runnable dbSaveWorker
					= new DbSaveWorker(inputCookies, sSQLiteCookieStorage);

				// The list wraps the caller's array, so changing that array before the worker runs
				// changes what gets saved.
				SAVE_QUEUE.execute(dbSaveWorker);

			} catch (Exception e) {
				LOG.logError(TAG,
						"Exception during saving new cookies: {0}",
						e.getMessage());
			}
		}
	}

	/**
	 * @return SQLite storage instance, can be null
	 */
	public static synchronized ICookieStorage getSQLiteCookieStorage() {
		checkManager();
		waitForReadyState();
		return sSQLiteCookieStorage;
	}

	/**
	 * @return memory storage instance, can be null
	 */
	public static synchronized ICookieStorage getMemoryCookieStorage() {
		checkManager();
		waitForReadyState();
		return sMemoryCookieStorage;
	}

	/**
	 * This method is package protected.
	 *
	 * @param newSQLiteCookieStorage
	 */
	static synchronized void setSQLiteCookieStorage(ICookieStorage newSQLiteCookieStorage) {
		checkManager();
		waitForReadyState();
		sSQLiteCookieStorage = newSQLiteCookieStorage;
	}

	/**
	 * This method is package protected.
	 *
	 * @param newMemoryCookieStorage
	 */
	static synchronized void setMemoryCookieStorage(ICookieStorage newMemoryCookieStorage) {
		checkManager();
		waitForReadyState();
		sMemoryCookieStorage = newMemoryCookieStorage;
	}

	/**
	 * This method is package protected.
	 *
	 * @return Returns <code>true</code> if CookieManager was initialized
	 * properly, <code>false</code> otherwise.
	 */
	static synchronized boolean isInitialized() {
		// Returns false when init has not started; when it has, this still blocks until loading is
		// done.
		try {
			checkManager();
		} catch (RuntimeException re) {
			return false;
		}
		waitForReadyState();
		return true;
	}

	/**
	 * This method is package protected.
	 */
	static synchronized void destroy() {
		checkManager();
		waitForReadyState();
		sIsInitStarted = false;
		sIsReady = false;
		sSQLiteCookieStorage = null;
		sMemoryCookieStorage = null;
	}

}
