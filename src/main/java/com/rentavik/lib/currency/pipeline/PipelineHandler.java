/*
 * Queues balance-reset actions at the front of a Handler's queue and skips any account whose reset
 * is already queued or running. A static list holds those accounts. Each action is wrapped so that
 * its account is removed from the list once it finishes, even if it throws.
 */
package com.rentavik.lib.currency.pipeline;

import android.os.Handler;

import com.rentavik.lib.currency.AccountInfo;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PipelineHandler extends Handler {
	
	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final String TAG = "PipelineHandler";
	
	/**
	 * Static, so it is shared by every handler instance; each access locks on the list itself.
	 */
	private static final List<AccountInfo> RUNNING_RESET_REQUESTS = new ArrayList<AccountInfo>(5); 

	private static class SafeRequest implements Runnable {
		
		private final Runnable mOriginalReset;
		private final AccountInfo mAccountInfo;
		private final Collection<AccountInfo> mCollector;

		SafeRequest(Runnable original, AccountInfo accountInfo, Collection<AccountInfo> collector) {
			mOriginalReset = original;
			mAccountInfo = accountInfo;
			mCollector = collector;
		}

		@Override
		public void run() {
			try {
				mOriginalReset.run();
			} finally {
				// This lock matches the one in postResetBalance, because the removal runs on the
				// handler's looper thread.
				synchronized (mCollector) {
					mCollector.remove(mAccountInfo);
				}
			}
		}

	}

	public synchronized void postResetBalance(final AccountInfo accountInfo, Runnable action) {
		synchronized (RUNNING_RESET_REQUESTS) {
			// contains uses AccountInfo equality, so a second request for an equal account while
			// the first is pending is logged and dropped.
			if (!RUNNING_RESET_REQUESTS.contains(accountInfo)) {
				RUNNING_RESET_REQUESTS.add(accountInfo);
				postAtFrontOfQueue(new SafeRequest(action, accountInfo, RUNNING_RESET_REQUESTS));
			} else {
				LOG.logInfo(TAG, "Reset request for publisher id {0} and user id {1} is already running." +
						" Skipped reset balance request.", accountInfo.getPubId(), accountInfo.getUserId());
			}
		}
	}
	
}
