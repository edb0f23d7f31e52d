/*
 * Sends an HTTP POST on its own thread through the bridge's HTTP client and reports the result to
 * JavaScript via the bridge under the given callback id. The body is sent as a string entity, and
 * each key of the JSON headers object becomes a request header. The response body goes to the
 * success script, escaped or not as requested. JSON, I/O and illegal-argument failures go to the
 * error script as a message naming the kind of failure.
 */
package com.braneria.android.sdk;

import java.io.IOException;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

final class PostUrlThread extends Thread {
    
    private BridgeLib bridge;
    private final int callbackId;
    private final String url;
    private final String headersJson;
    private final String body;
    private final boolean escapeResult;
    private final String successJs;
    private final String errorJs;
    
    PostUrlThread(BridgeLib bridge, int callbackId, String url,
            String headersJson, String body, boolean escapeResult,
            String successJs, String errorJs) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.url = url;
        this.headersJson = headersJson;
        this.body = body;
        this.escapeResult = escapeResult;
        this.successJs = successJs;
        this.errorJs = errorJs;
    }
    
    @Override
    public final void run() {
        BridgeLib.log.verbose(
                "starting postUrl(%d, %s, %s, %s, %b, %s, %s)",
                callbackId, url, headersJson, body, escapeResult,
                successJs, errorJs);
        
        HttpPost post = null;
        try {
            // create POST request
            post = new HttpPost(url);
            // The StringEntity constructor can throw UnsupportedEncodingException, an IOException,
            // which is handled by the IOException branch.
            post.setEntity(new StringEntity(body));
            // headersJson must be a JSON object string such as {"Accept":"text/plain"}; anything
            // else throws JSONException before the request is sent.
            JSONObject headers = new JSONObject(headersJson);
            for (Iterator i = headers.keys(); i.hasNext();) {
                String key = (String) i.next();
                // setHeader replaces any earlier header of the same name, so each JSON key yields
                // exactly one header.
                post.setHeader(key, headers.getString(key));
            }

            // execute request
            HttpResponse httpResponse =
                bridge.getHttpClient().execute(post);
                
            // return response to client
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // As with GET, a status of 300 or more makes BasicResponseHandler throw, which lands
            // in the IOException branch.
            String response = responseHandler.handleResponse(httpResponse);
            bridge.execJavascript(callbackId, successJs,
                    Util.toJsArgument(response, escapeResult));
            
        } catch (JSONException e) {
            // The response is never parsed as JSON here, so this branch is reached only through a
            // malformed headersJson.
            BridgeLib.log.error("postUrl(%s) response invalid: %s", url, e);
            bridge.execJavascript(callbackId, errorJs,
                    Util.toJsArgument("JSON exception: " + e, false));
            
        } catch (IOException e) {
            BridgeLib.log.warn("postUrl(%s) failed due to %s", url, e);
            bridge.execJavascript(callbackId, errorJs,
                    Util.toJsArgument("IO exception: " + e, false));

        } catch (IllegalArgumentException e) {
            BridgeLib.log.warn("postUrl(%s) failed due to %s", url, e);
            bridge.execJavascript(callbackId, errorJs,
                    Util.toJsArgument("Illegal argument: " + e, false));
        }
    }
    
}
