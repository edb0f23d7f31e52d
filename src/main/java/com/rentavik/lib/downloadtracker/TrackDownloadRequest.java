/*
 * Posts a form-encoded download confirmation to the confirm-download script and passes the reply
 * text to a single callback. tryToConnect builds the form from the device id, app package,
 * DownloadTrackingBean fields and encrypted identifiers, sends it, and returns the body only for
 * an HTTP 200 reply; convertServerResponse then hands that body to the callback once and drops the
 * callback. The context is held weakly, so once it is collected the request returns null without
 * sending anything.
 */
package com.rentavik.lib.downloadtracker;

import android.content.Context;

import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.IRequestCallback;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TrackDownloadRequest extends AbortableAsyncTask<String> {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    /** URI of the download confirmation script. */
    private static final String CONFIRM_DOWNLOAD_URI = "/scripts/ConfirmDownload.aspx";
    /**
     * Weak so a pending request does not keep the caller's context alive.
     */
    private final WeakReference<Context> mContext;
    private final String mDeviceId;
    /**
     * Cleared after its first delivery, so at most one result reaches it.
     */
    private IRequestCallback<String> mCallback;

    public TrackDownloadRequest(String rentavikViewId, Context context,
            String deviceId) {
        super(CONFIRM_DOWNLOAD_URI, rentavikViewId);
        mDeviceId = deviceId;
        mContext = new WeakReference<Context>(context);
        // Matches the UrlEncodedFormEntity set as the post body in tryToConnect.
        setContentType("application/x-www-form-urlencoded");
    }

    private static UrlEncodedFormEntity createDataToPost(Context context, String deviceId)
            throws UnsupportedEncodingException {
        String deviceIdentifier = fixIdentifier(deviceId);

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        // The bean gets the same package name as the posted bundleId before its version,
        // distribution, host and token are read.
        DownloadTrackingBean dtRequest = new DownloadTrackingBean();
        postParameters.add(new BasicNameValuePair("deviceId", deviceIdentifier));
        postParameters.add(new BasicNameValuePair("bundleId",
                Utils.getAppPackage(context)));
        dtRequest.setBundleId(Utils.getAppPackage(context));
        postParameters.add(new BasicNameValuePair("version", dtRequest
                .getVersion()));
        postParameters.add(new BasicNameValuePair("distribution",
                dtRequest.getDistribution().toString()));
        postParameters.add(new BasicNameValuePair("host", dtRequest.getHost()));
        postParameters.add(new BasicNameValuePair("token", dtRequest
                .calculateToken()));

        postParameters.add(new BasicNameValuePair("encDevId",
                Utils.encryptedDeviceId(context)));
        postParameters.add(new BasicNameValuePair("encAndroidId",
                Utils.encryptedAndroidId(context)));
        // Logs the whole encoded form, identifiers included, at debug level.
        LOG.logDebug("RentavikRequestTask",
                        "Download track data to post is {0}",
                        URLEncodedUtils.format(postParameters, "UTF-8"));
        
        // Encoded as UTF-8; an UnsupportedEncodingException surfaces in tryToConnect, which logs
        // it and returns null.
        return new UrlEncodedFormEntity(postParameters, "UTF-8");
    }

    private static String fixIdentifier(String deviceId) {
        String deviceIdentifier = deviceId;
        // Odd-length ids get a trailing "0" to reach even length, e.g. "abc" becomes "abc0";
        // even-length ids are sent unchanged.
        if (deviceIdentifier.length() % 2 != 0) {
            deviceIdentifier = deviceIdentifier + "0";
        }
        return deviceIdentifier;
    }

    @Override
    protected String convertServerResponse(String response) {
        // The callback is notified on the same thread before the response is returned.
        if (mCallback != null) {
            mCallback.onSuccessInBackground(response);
        }
        mCallback = null;
        return response;
    }

    @Override
    protected String tryToConnect(HttpHost host, HttpPost post) {
        Context ctxt = mContext.get();
        // A collected context means nothing is posted and null is returned.
        if (ctxt == null) {
            return null;
        }
        try {
            final UrlEncodedFormEntity formEntity = createDataToPost(ctxt, mDeviceId);
            post.setEntity(formEntity);
            HttpResponse response = Utils.makeRequest(host, post);

            int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 becomes an IOException, caught below, so the caller sees
            // null.
            if (statusCode != HttpStatus.SC_OK) {
                throw new IOException("Status code is " + statusCode + ", url: "
                        + host);
            }
            // The body is decoded as UTF-8 and returned as the raw response.
            String outputString = EntityUtils.toString(response.getEntity(), "UTF-8");
            LOG.logInfo("RentavikRequestTask", "Download track result is {0}",
                    outputString);
            return outputString;
        } catch (ClientProtocolException e) {
            LOG.logError("RentavikRequestTask", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            LOG.logError("RentavikRequestTask", e.getMessage());
        } catch (IOException e) {
            LOG.logError("RentavikRequestTask", e.getMessage());
        }
        // Each caught failure ends here with null after logging its message.
        return null;
    }

    public IRequestCallback<String> getCallback() {
        return mCallback;
    }

    /**
     * Must be set before the response is converted, since convertServerResponse delivers only to
     * the callback present at that moment.
     */
    public void setCallback(IRequestCallback<String> mCallback) {
        this.mCallback = mCallback;
    }
}
