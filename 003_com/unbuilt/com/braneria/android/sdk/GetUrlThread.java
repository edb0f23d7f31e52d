/*
 * Fetches a URL with an HTTP GET on its own thread, using the bridge's HTTP client, and reports
 * the outcome back through the bridge as a JavaScript call tagged with the callback id. The
 * response body goes to the success script, escaped or not as requested, while failures go to the
 * error script as a short message.
 */
package com.braneria.android.sdk;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

final class GetUrlThread extends Thread {
    
    private BridgeLib bridge;
    private final int callbackId;
    private final String url;
    private final boolean escapeResult;
    private final String successJs;
    private final String errorJs;
    
    GetUrlThread(BridgeLib bridge, int callbackId, String url,
            boolean escapeResult, String successJs, String errorJs) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.url = url;
        this.escapeResult = escapeResult;
        this.successJs = successJs;
        this.errorJs = errorJs;
    }
    
    @Override
    public final void run() {
        BridgeLib.log.verbose("starting getUrl(%d, %s, %b, %s, %s)",
                callbackId, url, escapeResult, successJs, errorJs);
        
        try {
            // create GET request
            HttpGet get = new HttpGet(url);
            
            // execute request
            HttpResponse httpResponse =
                bridge.getHttpClient().execute(get);
                
            // return response to client
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // BasicResponseHandler throws HttpResponseException, a subtype of IOException, for
            // statuses of 300 and above, so such responses end in the IOException branch below and
            // never reach the success script.
            String response = responseHandler.handleResponse(httpResponse);
            bridge.execJavascript(callbackId, successJs,
                    Util.toJsArgument(response, escapeResult));
            
        } catch (IOException e) {
            BridgeLib.log.warn("getUrl(%s) failed due to %s", url, e);
            bridge.execJavascript(callbackId, errorJs,
                    Util.toJsArgument("IO exception: " + e, false));
        
        } catch (IllegalArgumentException e) {
            // A malformed URL makes the HttpGet constructor throw IllegalArgumentException, which
            // is logged and reported through the error script in the same way as an I/O failure.
            BridgeLib.log.warn("getUrl(%s) failed due to %s", url, e);
            bridge.execJavascript(callbackId, errorJs,
                    Util.toJsArgument("IO exception: " + e, false));
        }
    }
    
}
