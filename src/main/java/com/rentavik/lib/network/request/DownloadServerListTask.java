/*
 * Posts a request to the given host and returns the response body as a UTF-8 string, or null when
 * the HTTP status is not 200. Only the connect step is replaced; conversion and callbacks still
 * come from RentavikRequestTask. The constructor turns off second-level servers for this task.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

final class DownloadServerListTask<T> extends RentavikRequestTask<T> {

    DownloadServerListTask(ICookieRequest postObject, String uri, Class<T> classToConvertResposeTo, String rentavikViewId) {
        super(postObject, uri, classToConvertResposeTo, rentavikViewId);
        setShouldUseSecondLevelServers(false);
    }

    @Override
    protected String handleConnectLogic(HttpHost target, HttpPost postRequest) throws UnsupportedEncodingException, IOException, ClientProtocolException {
        // The request is sent as passed in; this override never calls getDataToPost, so no body is
        // attached here.
        HttpResponse response = Utils.makeRequest(target, postRequest);

        int status = response.getStatusLine().getStatusCode();

        // Any status other than 200, such as 404 or 500, returns null after logging, the same
        // result as a failed connection.
        if (status != HttpStatus.SC_OK) {
            LOG.logError("RentavikRequestTask", "Request to {0} has finished with {1} http status.", target
                    .getHostName(), String.valueOf(status));
            return null;
        }

        // The whole body is read with no MAX_RESPONSE_LENGTH check, unlike the base
        // handleConnectLogic.
        String rawResponseData = EntityUtils.toString(response
                .getEntity(), "utf-8");

        LOG.logDebug("RentavikRequestTask", "Raw response data : {0}", rawResponseData);

        return rawResponseData;
    }
}
