/*
 * Sends a one-off GET to the task's URI and discards the response, logging only the status line or
 * any exception. makeRequest runs only while RequestManager reports online and the task is not
 * aborted. During the GET it stores the current thread so abortRequest can interrupt it.
 * makeRequest, tryToConnect and convertServerResponse all return null.
 */
package com.rentavik.lib.network.request;

import android.util.Log;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Makes a single GET request to the uri. Will not make repeat process. Only for tracking. 
 */
public class SingleHostRequest<T> extends AbortableAsyncTask<T> {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * Holds the thread running the GET only while makeRequest is inside its try block; otherwise
     * null.
     */
    private Thread mWorkerThread;

    public SingleHostRequest( String uri, String rentavikViewId) {
        super( uri, rentavikViewId );
    }

    @Override
    protected String tryToConnect( HttpHost host, HttpPost postRequest ) {
        // nothing to do here
        return null;
    }

    @Override
    public void abortRequest() {
        super.abortRequest();
        // Read into a local so the null check and interrupt see the same value even if
        // makeRequest's finally clears the field in between.
        final Thread workerThread = mWorkerThread;
        if (workerThread != null) {
            workerThread.interrupt();
        }
    }

    @Override
    protected String makeRequest() {
        if (RequestManager.isOnline() && !isAborted()) {
            final String tmpTag = "SingleHostRequest of " + getRentavikViewId();
            mWorkerThread = Thread.currentThread();
            try {
                String uri = getUri();
                final HttpResponse response = Utils.makeGetRequest(uri);
                LOG.logDebug(tmpTag, "Response code for {0} url: {1}", uri,
                        response.getStatusLine());
            } catch (Exception e) {
                LOG.logWarning(tmpTag, Log.getStackTraceString( e ));
            } finally {
                // Cleared so a later abortRequest cannot interrupt this thread after the request
                // has finished.
                mWorkerThread = null;
            }
        }
        // will not process any response
        return null;
    }

    /**
     * No need for response processing.
     */
    @Override
    protected T convertServerResponse(String responseAsString) {
        return null;
    }

	protected Thread getWorkerThread() {
		return this.mWorkerThread;
	}

	protected void setWorkerThread(Thread workerThread) {
		this.mWorkerThread = workerThread;
	}

}
