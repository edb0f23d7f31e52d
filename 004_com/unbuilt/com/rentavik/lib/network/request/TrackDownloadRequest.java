/*
 * Sends a URL-encoded POST to the fixed download-confirmation path and returns the response body
 * as a string. tryToConnect builds the form from the context and device id, executes it against
 * the given host, and returns null on failure or when the context is gone. convertServerResponse
 * passes the body to the callback's background method and then drops the callback. RequestManager
 * sets the callback and marks the task as not abortable before starting it.
 */
package com.rentavik.lib.network.request;

import android.content.Context;

import com.rentavik.lib.network.beans.DownloadTrackingRequest;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

final class TrackDownloadRequest extends AbortableAsyncTask<String> {

    private static final String CONFIRM_DOWNLOAD_URI = "/scripts/ConfirmDownload.aspx";
    private static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * Held weakly so that a pending request does not keep the context alive; once it is collected,
     * no POST is sent.
     */
    private final WeakReference<Context> mContext;

    /**
     * Not final, because convertServerResponse clears it after the first delivery.
     */
    private IRequestCallback<String> mCallback;

    private final String mDeviceId;

    TrackDownloadRequest(String rentavikViewId, Context context, String deviceId) {
        super(CONFIRM_DOWNLOAD_URI, rentavikViewId);
        this.mDeviceId = deviceId;
        mContext = new WeakReference<Context>(context);
    }

    /**
     * Each call reads the package name from the context, so the form reflects the context that is
     * current when the connection is made.
     */
    private static UrlEncodedFormEntity createDataToPost(Context context, String deviceId)
            throws UnsupportedEncodingException {
        String deviceIdentifier = fixIdentifier(deviceId);
        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        DownloadTrackingRequest dtRequest = new DownloadTrackingRequest();
        postParameters.add(new BasicNameValuePair("deviceId", deviceIdentifier));
        postParameters.add(new BasicNameValuePair("bundleId", Utils.getAppPackage(context)));
        // The bundle id is set on the bean before its version, distribution, host and token values
        // are read into the form.
        dtRequest.setBundleId(Utils.getAppPackage(context));
        postParameters.add(new BasicNameValuePair("version", dtRequest.getVersion()));
        postParameters.add(new BasicNameValuePair("distribution", dtRequest.getDistribution()
                .toString()));
        postParameters.add(new BasicNameValuePair("host", dtRequest.getHost()));
        postParameters.add(new BasicNameValuePair("token", dtRequest.calculateToken()));
        // Two more values from Utils are added under empty parameter names, after the named
        // fields.
        postParameters.add(new BasicNameValuePair("", Utils.encrypedDevicetId(context)));
        postParameters.add(new BasicNameValuePair("", Utils.encryptedAndroidId(context)));
        return new UrlEncodedFormEntity(postParameters);
    }

    /**
     * deviceId must not be null because its length is read. An odd length gets a trailing "0", so
     * "abc" becomes "abc0", while "abcd" and "" stay unchanged.
     */
    private static String fixIdentifier(String deviceId) {
        String deviceIdentifier = deviceId;
        if (deviceIdentifier.length() % 2 != 0) {
            deviceIdentifier += "0";
        }
        return deviceIdentifier;
    }

    @Override
    protected String convertServerResponse(String response) {
        // This runs on the background side, which is why the callback gets onSuccessInBackground
        // and not a UI method.
        if (mCallback != null) {
            mCallback.onSuccessInBackground(response);
        }
        // Clear callback so it is not retained after use.
        mCallback = null;
        return response;
    }

    @Override
    protected String tryToConnect(HttpHost host, HttpPost post) {
        Context ctxt = mContext.get();
        if (ctxt == null)
            return null;
        try {
            String result;
            HttpClient client = Utils.getClient();
            UrlEncodedFormEntity formEntity = createDataToPost(ctxt, mDeviceId);
            post.setEntity(formEntity);
            // The host is passed separately, so the post only needs to carry the path set in the
            // constructor.
            HttpResponse response = client.execute(host, post);
            ByteArrayOutputStream outputString = new ByteArrayOutputStream();
            // The whole body is buffered in memory, and toString decodes it with the platform
            // default charset.
            response.getEntity().writeTo(outputString);
            LOG.logInfo("RentavikRequestTask", "Download track result is {0}",
                    outputString.toString());
            result = outputString.toString();
            return result;
        } catch (ClientProtocolException e) {
            LOG.logError("RentavikRequestTask", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            LOG.logError("RentavikRequestTask", e.getMessage());
        } catch (IOException e) {
            LOG.logError("RentavikRequestTask", e.getMessage());
        }
        // Every caught failure ends here with null, once the message has been logged.
        return null;
    }

    IRequestCallback<String> getCallback() {
        return mCallback;
    }

    void setCallback(IRequestCallback<String> callback) {
        this.mCallback = callback;
    }

}
