package com.rentavik.lib.network.request;

import android.util.Log;

import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import junit.framework.Assert;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

class RentavikRequestTask<T> extends AbortableAsyncTask<T> {

    /**
     * Max server response length that we are going to read. If server response length exceeds this limit the request is treated as failed.
     *
     */
    private static final int MAX_RESPONSE_LENGTH = 100000;

    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Object that needs to be send to the server before execution.
     */
    private Object mObjToPost;

    /**
     * Serialied object that was send to the server.
     */
    private String mSerializedObjectToPost;

    /**
     * Response converted for the server response.
     */
    private IResponseConverter<T> mResponseConverter;

    /**
     * The class the server response is converted to.
     */
    private final Class<T> mTartgetClass;

    /**
     * Callback for this object.
     */
    private IRequestCallback<T> mCallback;    

    RentavikRequestTask(ICookieRequest postObject, String uri, Class<T> classToConvertResposeTo, String rentavikViewId) {
        super(uri, rentavikViewId);

        Assert.assertNotNull("Target class to convert can not be NULL." + getClass().getCanonicalName(), classToConvertResposeTo);

        mTartgetClass = classToConvertResposeTo;
        mResponseConverter = ConverterFactory.getConverter(classToConvertResposeTo);

        if (postObject != null) {
            mObjToPost = postObject;
            postObject.setValidCookies();
        }
    }

    @Override
    protected String tryToConnect(final HttpHost target, final HttpPost postRequest) {
        try {
            return handleConnectLogic(target, postRequest);
        } catch (ConnectTimeoutException cte) {

            logMessage(Log.WARN, "Could not establish connection for {0} to {1} host", TimeoutManager.getConnectTimeout(), target.getHostName());

        } catch (SocketTimeoutException ste) {

            logMessage(Log.WARN, "Could not get response for {0} millisec from {1}", TimeoutManager.getReadimeout(), target.getHostName());

        } catch (Exception e) {

            logMessage(Log.WARN, "Request to {0} failed.", target.getHostName());
        }
        return null;
    }

    /**
     * Responsible to run in background thread. Convert server respone and notify callback
     * side of this operation.
     */
    @Override
    protected T performInBackground() {
        T result = super.performInBackground();

        if (mCallback != null && !isAborted()) {
            if (result != null) {
                mCallback.onSuccessInBackground(result);
            } else {
                mCallback.onFailInBackground(null);
            }
        }
        return result;
    }

    protected String handleConnectLogic(HttpHost target, HttpPost postRequest)
    throws UnsupportedEncodingException, IOException, ClientProtocolException {

        String dataToPost = getDataToPost();

        logMessage(Log.DEBUG, "Request data to post to server: {0}", dataToPost);

        postRequest.setEntity(new StringEntity(dataToPost, "UTF-8"));


        HttpResponse response = Utils.makeRequest(target, postRequest);

        int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode != HttpStatus.SC_OK) {
            logMessage(Log.ERROR, "Request to {0} has finished with {1} http status.", target.getHostName(), statusCode);
            return null;
        }

        HttpEntity entity = response.getEntity();

        long contentLength = entity.getContentLength();

        if (contentLength >= MAX_RESPONSE_LENGTH) {

            logMessage(Log.ERROR, "Response length is too big to handle: {0}", contentLength);
            return null;
        }

        logMessage(Log.DEBUG, "Raw response data length: {0}", contentLength);

        String rawResponseData = EntityUtils.toString(entity , "UTF-8");

        logMessage(Log.DEBUG, "Raw response data: {0}", rawResponseData);

        return rawResponseData;
    }

    /**
     * Initialize internal data and invoke {@link IRequestCallback#preExecute()}.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mCallback != null) {
            mCallback.preExecute();
        }
    }

    protected String getDataToPost() {
        if (mObjToPost != null) {
            if (mSerializedObjectToPost == null) {
                mSerializedObjectToPost = Utils.toJson(mObjToPost);
            }
            return mSerializedObjectToPost;
        }
        return "";
    }

    /**
     * Invoke background operation callbacks.
     */
    @Override
    protected void onPostExecute(T result) {
        if (mCallback != null && !isAborted()) {

            if (result != null) {
                mCallback.onSuccessUi(result);
            } else {
                mCallback.onFailUi(null);
            }
            mCallback = null;
        }
        super.onPostExecute(result);
    }

    /**
     * Looks up for response converter instance and call it.
     *
     * @param response string representation of the server response.
     * @return The response object of type {@link #mTartgetClass} or null.
     */
    @Override
    protected T convertServerResponse(final String response) {
        if (mResponseConverter != null) {
            return mResponseConverter.convertResponse(response);
        }

        logMessage(Log.ERROR, "No valid converter could be found for {0}", mTartgetClass.getCanonicalName());

        return null;
    }

    /**
     * Wrapper around {@link LoggerExt} methods. This is useful
     * to override quick for switching messages on and off.
     */
    void logMessage(int logLevel, String message, Object... params) {
        message = "(BVID: " + getRentavikViewId() + ") " + message;
        switch(logLevel) {
        case Log.ERROR:
            LOG.logError("RentavikRequestTask", message, params);
            break;

        case Log.WARN:
            LOG.logWarning("RentavikRequestTask", message, params);
            break;

        case Log.INFO:
            LOG.logInfo("RentavikRequestTask", message, params);
            break;

        case Log.DEBUG:
            LOG.logDebug("RentavikRequestTask", message, params);
            break;

        default:
            LOG.logDebug("RentavikRequestTask", message, params);
            break;
        }
    }

    /**
     * Getter for callback type of callback.
     *
     * @return The parameterized type of callback.
     */
    public IRequestCallback<T> getCallback() {
        return mCallback;
    }

    /**
     * Setter for callback interface.
     *
     * @param callback instance of interface.
     */
    public void setCallback(IRequestCallback<T> callback) {
        mCallback = callback;
    }

    /**
     * Getter for the class the server response is converted to.
     *
     * @return The class instance of Class type.
     */
    public Class<T> getTartgetClass() {
        return mTartgetClass;
    }
}
