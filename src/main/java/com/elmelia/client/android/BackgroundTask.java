/*
 * Runs a subclass's doInBackground2 on a shared, bounded thread pool at background priority. Each
 * instance wraps one FutureTask around one Callable. execute stores the parameters on that
 * Callable and submits the FutureTask. done only logs how it ended, so the caller never receives
 * the result or any failure.
 */
package com.elmelia.client.android;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

abstract class BackgroundTask<Params, Progress, Result> 
{
	
	private static abstract class TaskCallable<Params,Result>implements Callable<Result> 
	{
		Params[] params;
	}
	
	private final TaskCallable<Params,Result>worker;
	/**
	 * Holds at most 5 waiting tasks. Only when it is full does the pool grow from 2 toward 5
	 * threads. With 5 busy threads and 5 waiting tasks, a further execute is rejected, and the
	 * catch in execute only logs it.
	 */
	private static  final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(5);
	/**
	 * Threads above the 2 core ones stop after 10 idle seconds.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 5, 10, TimeUnit.SECONDS, workQueue, new ThreadFactory()
	{
		private final AtomicInteger counter = new AtomicInteger(1);
		
		@Override
		public final Thread newThread(final Runnable runnable)
		{
			return new Thread(runnable, "UserTask #"+ counter.getAndIncrement());
		}
	});
	
	/**
	 * worker is assigned inside this field initializer, so it is set before the constructor body
	 * runs and execute can store parameters on it.
	 */
	private final FutureTask<Result> future = new FutureTask<Result>(worker = new TaskCallable<Params,Result>()//worker
	{
		@Override
		public final Result call()throws Exception
		{
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			return BackgroundTask.this.doInBackground2(params);
		}
	})
	{//future
	
		// get only rethrows the outcome so it can be logged by kind; the computed result is
		// dropped.
		@Override
		protected final void done(){
			
			try
			{
				get();
			}
			catch(InterruptedException e)
			{
				ElmeliaUtils.ElmeliaLogger.warn(this, e.toString());
			}
			catch(ExecutionException e)
			{
				ElmeliaUtils.ElmeliaLogger.info(this, "An error occured while executing doInBackground(). " + e.getCause());
			}
			catch(CancellationException e)
			{
				ElmeliaUtils.ElmeliaLogger.info(this, "Action was cancelled while executing doInBackground(). " + e);
			}
			catch(Throwable e)
			{
				ElmeliaUtils.ElmeliaLogger.info(this, "An error occured while executing doInBackground(). " + e);
			}
		}
	};
	
	public BackgroundTask(){}
	
	/**
	 * Override this method to perform a computation on a background thread.
	 * 
	 */
	public abstract Result doInBackground2(Params... params);
	
	/**
	 * Executes this {@link BackgroundTask}
	 * 
	 */
	public final BackgroundTask<Params, Progress, Result> execute(Params... params) 
	{
		try
		{
			// A FutureTask runs at most once, so a second execute on the same instance does not
			// run doInBackground2 again.
			this.worker.params = params;		
			executor.execute(future);
		}
		catch(Throwable e)
		{
			ElmeliaUtils.ElmeliaLogger.info(this, "Exception while executing in background - " + e);
		}
		return this;
	}

}
