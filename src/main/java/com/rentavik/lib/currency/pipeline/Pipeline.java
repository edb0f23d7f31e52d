/*
 * Runs a background thread with its own Looper and hands out a PipelineHandler bound to it. start
 * waits until run has created the handler, or the wait ends, so getHandler can usually be called
 * right after start.
 */
package com.rentavik.lib.currency.pipeline;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Pipeline extends Thread {

	private volatile PipelineHandler mHandler;
	private CountDownLatch mSyncLock = new CountDownLatch(1);

	public Pipeline() {
		super("CurrencyManager pipeline thread");
	}

	@Override
	public void run() {

		Looper.prepare();
		mHandler = new PipelineHandler();

		// Copied to a local because start sets the field to null after waiting; counting down
		// releases the waiting start call.
		CountDownLatch syncLock = mSyncLock;
		if (syncLock != null) {
			syncLock.countDown();
		}
		Looper.loop();
	}
	
	@Override
	public synchronized void start() {
		super.start();
		
		if (mHandler == null) {
			try {
				mSyncLock.await(500, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}
		
		mSyncLock = null;
	}

	public PipelineHandler getHandler() {
		return mHandler;
	}

}
