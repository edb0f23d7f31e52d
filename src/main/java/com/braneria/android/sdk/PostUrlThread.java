package com.braneria.android.sdk;

import java.io.IOException;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one HTTP POST off the calling thread and reports the outcome to script through either the
 * success or the error callback. Throwables that are not caught below produce no callback.
 */
final class PostUrlThread extends Thread {
    
    private BridgeLib bridge;
    private final int requestId;
    private final String url;
    private final String headers;
    private final String body;
    private final boolean escapeResult;
    private final String successCallback;
    private final String errorCallback;
    
    PostUrlThread(BridgeLib bridge, int requestId, String url, String headers, String body, boolean escapeResult, String successCallback, String errorCallback) {
        super();
        this.bridge = bridge;
        this.requestId = requestId;
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.escapeResult = escapeResult;
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;
    }
    
    @Override
    public final void run() {
        try {
            BridgeLib.log.verbose("starting postUrl(%d, %s, %s, %s, %b, %s, %s)", requestId, url, headers, body, escapeResult, successCallback, errorCallback);
            HttpPost postReq = new HttpPost(this.url);
            postReq.setEntity(new StringEntity(body));
            
            // headers must be a JSON object string; in this method only this parsing can raise the
            // JSONException caught below.
            JSONObject headerJson = new JSONObject(headers);
            @SuppressWarnings("unchecked")
            Iterator<String> keys = headerJson.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                postReq.setHeader(key, headerJson.getString(key));
            }
            
            HttpClient client = bridge.createHttpClient();
            HttpResponse response = client.execute(postReq);
            ResponseHandler<String> handler = new BasicResponseHandler();
            // BasicResponseHandler throws an IOException subclass for status codes of 300 and
            // above, so such responses reach the error callback.
            String responseBody = handler.handleResponse(response);
            bridge.execJavascript(requestId, successCallback, Util.toJsArgument(responseBody, escapeResult));
        }
        catch(JSONException e) {
            BridgeLib.log.error("postUrl(%s) response invalid: %s", url, e);
            // Error text is always passed with escaping off; only the success body honours
            // escapeResult.
            bridge.execJavascript(requestId, errorCallback, Util.toJsArgument("JSON exception: "+ e, false));
        }
        catch(IOException e) {
            BridgeLib.log.warn("postUrl(%s) failed due to %s", url, e);
            bridge.execJavascript(requestId, errorCallback, Util.toJsArgument("IO exception: "+ e, false));
        }
        catch(RuntimeException e) {
            BridgeLib.log.error("postUrl(%s) request invalid: %s", url, e);
            bridge.execJavascript(requestId, errorCallback, Util.toJsArgument("Request exception: "+ e, false));
        }
    }
}
