package com.braneria.android.sdk;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * Performs one HTTP GET off the calling thread and reports the body or the error to page script by
 * calling the named callback with requestId.
 */
final class GetUrlThread extends Thread {
    
    private BridgeLib bridge;
    private final int requestId;
    private final String url;
    private final boolean escapeResult;
    private final String successCallback;
    private final String errorCallback;
    
    GetUrlThread(BridgeLib bridge, int requestId, String url, boolean escapeResult, String successCallback, String errorCallback) {
        super();
        this.bridge = bridge;
        this.requestId = requestId;
        this.url = url;
        this.escapeResult = escapeResult;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }
    
    @Override
    public final void run() {
        try {
            BridgeLib.log.verbose("starting getUrl(%d, %s, %b, %s, %s)", requestId, url, escapeResult, successCallback, errorCallback);
            HttpGet getReq = new HttpGet(this.url);
            HttpClient client = bridge.createHttpClient();
            HttpResponse response = client.execute(getReq);
            ResponseHandler<String> handler = new BasicResponseHandler();
            // BasicResponseHandler throws HttpResponseException, an IOException, for status 300
            // and above, so such responses reach the error callback.
            String responseBody = handler.handleResponse(response);
            bridge.execJavascript(requestId, successCallback, Util.toJsArgument(responseBody, escapeResult));
        }
        catch(IOException e) {
            BridgeLib.log.warn("getUrl(%s) failed due to %s", url, e);
            bridge.execJavascript(requestId, errorCallback, Util.toJsArgument("IO exception: "+ e, false));
        }
        catch(IllegalArgumentException e) {
            BridgeLib.log.warn("getUrl(%s) failed due to %s", url, e);
            bridge.execJavascript(requestId, errorCallback, Util.toJsArgument("IO exception: "+ e, false));
        }
    }
}
