/*
 * Sends a GET to a single URL, and RequestManager uses it for tracking events. makeRequest logs
 * the status code and content length, then returns null, so no response body is converted or
 * delivered. The worker thread is held only while the GET runs, so abortRequest can interrupt a
 * blocked request without disturbing the thread once it has moved on.
 */
package com.rentavik.lib.network.request;

import android.util.Log;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class SingleHostRequest<T> extends AbortableAsyncTask<T>
{
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private Thread mWorkerThread;

    public SingleHostRequest(String remoteUrl, String rentavikViewId)
    {

        super(remoteUrl, rentavikViewId);
    }

    @Override
    protected String tryToConnect(HttpHost httpHost, HttpPost httpPost)
    {
        return null;
    }

    @Override
    public void abortRequest()
    {
        super.abortRequest();
        // Copied to a local because makeRequest clears the field in its finally block; reading the
        // field twice could see null between the check and the interrupt.
        final Thread workerThread = mWorkerThread;
        if (workerThread != null)
        {
            workerThread.interrupt();
        }
    }

    @Override
    protected String makeRequest()
    {
        // Skips the GET when offline or already aborted; the result is null either way.
        if (RequestManager.isOnline() && !isAborted())
        {
            final String tmpTag = "SingleHostRequest of " + getRentavikViewId();
            mWorkerThread = Thread.currentThread();
            try
            {
                final String uri = getUri();
                final HttpResponse response = Utils.makeGetRequest(uri);
                final int statusCode = response.getStatusLine().getStatusCode();
                final long contentLength = response.getEntity()
                        .getContentLength();
                LOG.logDebug(tmpTag, "Status code {0}, length {1}, url: {2}",
                                statusCode, contentLength, uri);
            }
            catch (Exception e)
            {
                // Failures, including an interrupt from abortRequest, are only logged and never
                // rethrown.
                LOG.logWarning(tmpTag, Log.getStackTraceString(e));
            }
            finally
            {
                mWorkerThread = null;
            }
        }
        return null;
    }

    @Override
    protected T convertServerResponse(String response)
    {
        return null;
    }

    protected Thread getWorkerThread()
    {
        return mWorkerThread;
    }

    protected void setWorkerThread(Thread workerThread)
    {
        this.mWorkerThread = workerThread;
    }

}
