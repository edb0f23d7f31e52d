/*
 * Base for background tasks that installs BackgroundUncaughtExceptionHandler on whatever worker
 * thread runs performInBackground. While the task runs, it names that thread after the view id,
 * host and URI, so thread dumps and crash logs show which request the thread is serving.
 * onPostExecute restores the original name and drops the thread reference, so the thread does not
 * keep the label after this task.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.exception.BackgroundUncaughtExceptionHandler;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.PrioritizedAsyncTask;

public abstract class SafeAsyncTask<T> extends PrioritizedAsyncTask<T>{
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "SafeAsyncTask";
    private String mHost;
    private String mUri;
    private String mRentavikViewId;
    
    private Thread mWorkerThread;
    private String mOriginalName;
    
    @Override
    protected T performInBackground() {
        // The worker thread is recorded here so that later setHost, setUri and setRentavikViewId
        // calls can rename it; setters called before this point only store the value.
        mWorkerThread = Thread.currentThread();
        mOriginalName = mWorkerThread.getName();
        mWorkerThread.setUncaughtExceptionHandler(new BackgroundUncaughtExceptionHandler());
        LOG.logDebug(TAG , "Custom uncaughtExceptionHandler has been set.");
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        mWorkerThread.setName(mOriginalName);
        mWorkerThread = null;
    }
    
    protected String getHost() {
        return mHost;
    }

    protected void setHost(String host) {
        this.mHost = host;
        setThreadName();
    }

    protected String getUri() {
        return mUri;
    }

    protected void setUri(String url) {
        this.mUri = url;
        setThreadName();
    }
    
    private void setThreadName() {
        if (mWorkerThread != null) {
            // For example, view "v1", host "h" and uri "/ad" give "v1 Host: h, Uri: /ad"; fields
            // not yet set print as null.
            mWorkerThread.setName(mRentavikViewId + " Host: " + mHost + ", Uri: " + mUri);
        }
    }

    protected String getRentavikViewId() {
        return mRentavikViewId;
    }

    protected void setRentavikViewId(String rentavikViewId) {
        this.mRentavikViewId = rentavikViewId;
        setThreadName();
    }
}
