/*
 * Downloads a URL with an HTTP GET on its own thread, stores the body through the
 * AdContentProvider at the given file path and reports through the bridge to JavaScript under the
 * callback id. Only a 200 response is written. Any other status, a failed write or an I/O error
 * calls the error script with a short message. On success the stored file's URI goes to the
 * success script, and the response stream is closed in a finally block.
 */
package com.braneria.android.sdk;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

final class WriteFileThread extends Thread {
    
    private BridgeLib bridge;
    private final int callbackId;
    private final String filePath;
    private final String url;
    private final String successJs;
    private final String errorJs;
    
    WriteFileThread(BridgeLib bridge, int callbackId, String filePath,
            String url, String successJs, String errorJs) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.filePath = filePath;
        this.url = url;
        this.successJs = successJs;
        this.errorJs = errorJs;
    }
    
    @Override
    public final void run() {
        BridgeLib.log.verbose("starting writeFileWithUrl(%d, %s, %s, %s, %s)",
                callbackId, filePath, url, successJs, errorJs);
        
        InputStream responseStream = null;
        try {
            // create GET request
            HttpGet get = new HttpGet(url);
            
            // execute request
            HttpResponse response =
                bridge.getHttpClient().execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            // For example, a 404 reaches the error script as "statusCode: 404", and nothing is
            // written.
            if (statusCode != HttpStatus.SC_OK) {
                BridgeLib.log.warn("writeFileWithUrl(%s) response status: %d",
                        url, statusCode);
                bridge.execJavascript(callbackId, errorJs,
                        Util.toJsArgument("statusCode: " + statusCode, false));
                return;
            }
            
            // write the response to a file
            responseStream = response.getEntity().getContent();
            // Every file is stored as text/html, whatever content type the server sends.
            String contentType = "text/html";
            AdContentProvider acp = AdContentProvider.getInstance();
            Uri file = acp.writeFile(filePath, responseStream, contentType);
            // A null URI from writeFile is treated as a failed write.
            if (file == null) {
                BridgeLib.log.warn("writeFileWithUrl(%s, %s) file write failed",
                        filePath, url);
                bridge.execJavascript(callbackId, errorJs,
                        Util.toJsArgument("file write failed", false));
                return;
            }
            
            // return the file's uri to the client
            bridge.execJavascript(callbackId, successJs,
                    Util.toJsArgument(file.toString(), false));
            
        } catch (IOException e) {
            BridgeLib.log.warn("writeFileWithUrl(%s, %s) failed due to %s",
                    filePath, url, e);
            bridge.execJavascript(callbackId, errorJs,
                    Util.toJsArgument("file write failed: " + e, false));
            
        } finally {
            // close the stream
            Util.closeQuietly(responseStream);
        }
    }
    
}
