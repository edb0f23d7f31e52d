package com.rentavik.lib.util;

import android.os.AsyncTask;
import android.os.Process;

/**
 * Extended version of the AsyncTask that allow to set a thread priority
 * 
 * @param <T>
 *            the type of doInBackground() returns
 */
public abstract class PrioritizedAsyncTask<T> extends AsyncTask<Void, Void, T> {

    /**
     * Used when no priority is given or the given one is rejected by setPriority.
     */
    private int mPriority = Process.THREAD_PRIORITY_LOWEST;

    /**
     * Creates a new AsyncTask with the desired priority. See valid priorities
     * documented here: {@link Process}
     */
    public PrioritizedAsyncTask(int priority) {
        setPriority(priority);
    }

    public PrioritizedAsyncTask() {
        // default option
    }

    /**
     * Final so that subclasses put their work in performInBackground and the priority is always
     * applied around it.
     */
    @Override
    protected final T doInBackground(Void... params) {
        // AsyncTask threads are pooled and reused, so the previous priority is saved and restored
        // to keep it from carrying over to later tasks.
        int currentPriority = Process.getThreadPriority(Process.myTid());
        Utils.setCurrentThreadPriority(mPriority);
        T output = performInBackground();
        Utils.setCurrentThreadPriority(currentPriority);
        return output;
    }

    protected abstract T performInBackground();

    /**
     * @return priority of async task
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Set priority of task, ignored if outside -19..19
     * 
     * @param priority
     */
    public void setPriority(final int priority) {
        // The accepted range is -19 to THREAD_PRIORITY_LOWEST (19). Values outside it keep the
        // current priority.
        if (-19 <= priority && priority <= Process.THREAD_PRIORITY_LOWEST) {
            mPriority = priority;
        }
    }
}
