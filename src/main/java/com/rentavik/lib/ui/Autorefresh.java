/*
 * Runnable run on each autorefresh tick. If the weakly held view still exists, it logs, starts a
 * new time-tracking session when tracking data is present, announces the request, and then starts
 * it. It also stores a server-side session length for its owner.
 */
package com.rentavik.lib.ui;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Executes each time RentavikView autorefresh interval elapses.
 */
final class Autorefresh implements Runnable {

	private final Reference<RentavikView> mBview;

	private int mServerSideSessionLength;

	Autorefresh(final RentavikView bview) {
		mBview = new WeakReference<RentavikView>(bview);
	}

	@Override
	public void run() {
		final RentavikView bView = mBview.get();
		if (bView == null) {
			return;
		}
		RentavikView.sLog.logInfo(bView.mRentavikViewId,
				"Sending autorefresh request...");
		if (bView.mTimeTrackData != null) {
			// Issue a new session id.
			bView.mTimeTrackData.newSession();
		}
		bView.notifyAboutToRequest();
		bView.startRequest();

	}

	int getServerSideSessionLength() {
		return mServerSideSessionLength;
	}

	void setServerSideSessionLength(int serverSideSessionLength) {
		mServerSideSessionLength = serverSideSessionLength;
	}

}
