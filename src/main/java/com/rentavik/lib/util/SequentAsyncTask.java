package com.rentavik.lib.util;

import android.os.Process;

/**
 * Extended version of the PrioritizedAsyncTask that allows to execute a task
 * asynchronously or in the synchronous mode
 * 
 * @param <T>
 *            the type of doInBackground() returns
 */
public abstract class SequentAsyncTask<T> extends PrioritizedAsyncTask<T> implements Runnable {

    private boolean mExecuted;

    public SequentAsyncTask(int priority) {
        super(priority);
    }

    public SequentAsyncTask() {
        this(Process.THREAD_PRIORITY_LOWEST);
    }

    /**
     * Executes the task synchronously on the calling thread, at most once
     */
    public void executeSequentially() {
        // The flag is set only after onPostExecute returns, so a throw lets a later call run
        // again. It does not track runs started through execute().
        if (!mExecuted) {
            // Runs on the calling thread without the priority change that doInBackground applies.
            T output = performInBackground();
            onPostExecute(output);
            mExecuted = true;
        }
    }

    /**
     * Does nothing
     */
    @Override
    public void run() {

    }
}
