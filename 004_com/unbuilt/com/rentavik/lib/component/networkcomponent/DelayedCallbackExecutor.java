/*
 * Posts one runnable to the main thread after a fixed delay in ms. Calling clear() before the
 * delay passes removes the pending post, so the callback does not run.
 */
package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

public final class DelayedCallbackExecutor {
	
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	
	private final long mDelay;
	
	private final Runnable mCallback;

	public DelayedCallbackExecutor(final long delay, final Runnable runnable) {
		mDelay = delay;
		mCallback = runnable;
	}
	
	public void execute() {
		mHandler.postDelayed(mCallback, mDelay);
	}
	
	public void clear() {
		mHandler.removeCallbacks(mCallback);
	}
}
