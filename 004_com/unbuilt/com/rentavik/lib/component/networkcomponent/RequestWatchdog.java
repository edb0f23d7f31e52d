/*
 * Starts a one-shot timeout as soon as it is built. After twice the connect timeout, the
 * listener's requestTimeOut runs on a shared scheduler unless letGo came first. The check and the
 * flag share one monitor, and AbstractLifecycleAdaptor synchronizes on this same object. As a
 * result, only one of a real callback and the timeout gets through.
 */
package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.util.LoggerExt;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class RequestWatchdog {
	
	private static final int MAXIMUM_PARALLEL_THREADS = 2;
	
	private String tag = RequestWatchdog.class.getSimpleName();
	
	final Object self = this; 
	
	static final LoggerExt LOG = LoggerExt.getInstance();
	
	/**
	 * Shared by all watchdogs, so at most two timeouts run their checks at once.
	 */
	private static final ScheduledExecutorService DOG_POUND = Executors.newScheduledThreadPool(MAXIMUM_PARALLEL_THREADS);
	
	private ScheduledFuture<?> pendingWatchDog;
	
	/**
	 * Read and written only while holding the self lock.
	 */
	boolean letGo;
	
	final IThirdPartyLifecycle<?> lifecycleListener;
	
	private class WatchDog implements Runnable {
		
		@Override
		public void run() {
			Thread.currentThread().setName(tag);
			LOG.logDebug(tag, "Attempting to accuire dog lock..."); //$NON-NLS-1$
			synchronized (self) {
				LOG.logDebug(tag, "Accuired dog lock."); //$NON-NLS-1$
				if (!letGo) {
					LOG.logWarning(tag, "Third parties request timed out!"); //$NON-NLS-1$
					lifecycleListener.requestTimeOut();
				} else {
					LOG.logDebug(tag, "Ignoring timeout callback because component was handled already. "); //$NON-NLS-1$
				}
			}
		}
	}
	
	RequestWatchdog(final IThirdPartyLifecycle<?> listener, final String logTag) {
		tag = "Watchdog for " + logTag; //$NON-NLS-1$
		lifecycleListener = listener;
		watch();
	}
	
	private void watch() {
		LOG.logInfo(tag, "Start watching the request... Timeout is {0} ms.", 
				String.valueOf(TimeoutManager.getConnectTimeout() * 2)); //$NON-NLS-1$
		// A connect timeout of 10000 ms gives a 20000 ms delay. The cast makes the doubling happen
		// in long arithmetic.
		pendingWatchDog = DOG_POUND.schedule(new WatchDog(), 
			(long) TimeoutManager.getConnectTimeout() * 2, TimeUnit.MILLISECONDS);
	}
	
	void letGo() {
		synchronized (self) {
			if (pendingWatchDog != null && !letGo) {
				letGo = true;
				// A WatchDog that has already started still holds the lock. After this, it sees
				// the flag set and skips the timeout.
				pendingWatchDog.cancel(true);
			}
		}
	}

	void setTag(String tag) {
		this.tag = tag;
	}
}
