package com.braneria.android.sdk;

import android.net.Uri;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the client script description from the ad bridge server, retrying up to 10 times, then
 * loads either the stored or a newly written client script. Only one instance does this work at a
 * time, guarded by sdk.bootLock.
 */
final class BootInitThread extends Thread {
    
    private SdkImpl sdk;
    private final boolean forced;

    BootInitThread(SdkImpl sdk, boolean forceClientLoad) {
        super();
        this.sdk = sdk;
        this.forced = forceClientLoad;
    }
    
    @Override
    public final void run() {
        SdkImpl.log.debug("starting bootInit() thread");
        
        boolean success = false;
        try {
            // Waits only 10 ms, so a boot request that arrives while another is running returns
            // instead of queueing a second fetch.
            if(!sdk.bootLock.tryLock(10, TimeUnit.MILLISECONDS)) {
                SdkImpl.log.info("Ignoring concurrent boot request");
                return;
            }
        }
        catch(InterruptedException e) {
            SdkImpl.log.warn("bootInit tryLock interrupted");
            return;
        }
        // Set only once the lock is held, so an ignored request does not push back the boot
        // interval check in SdkImpl.initializeInstance.
        SdkImpl.lastBootTime = System.currentTimeMillis();
        try {
            //req_js
                String adBridgeUrl = sdk.bridge.getPropertyWithDefault("adBridgeUrl", "http://ads.adbridge.example/AdBridgeServer");
                String clientVersion = sdk.bridge.getPropertyWithDefault("clientVersion", "a0.0");
                final String reqJsURL = String.format("%s/req_js.htm?pubappid=%s&deviceid=%s&userid=%s&hostversion=%s&clientversion=%s",
                                                      adBridgeUrl,
                                                      sdk.appId,
                                                      Util.getAndroidReleaseString(),
                                                      Util.getDeviceId2(sdk.context),
                                                      SdkImpl.SDK_VERSION,
                                                      clientVersion
                                                      );
                
                //try up to 10 times
                int attempts = 0;
                // Every failure path increments attempts and only the two success paths break, so
                // the loop ends after at most 10 failed requests.
                while(attempts < 10) {
                    SdkImpl.log.info("boot initialization attempt #%d", attempts);
                    String jsonResponse = sdk.bridge.getUrl(reqJsURL);
                    if(jsonResponse == null) {
                        SdkImpl.log.warn("req_js request failed");
                        attempts++;
                    }
                    //handle clientResponse
                    else try {
                        JSONObject json = new JSONObject(jsonResponse);
                        // A missing "status", "content", "clientResponse", "source" or
                        // "clientVersion" key throws JSONException, which counts as a failed
                        // attempt.
                        String status = json.getString("status");
                        if(!"AllOkay".equalsIgnoreCase(status)) {
                            SdkImpl.log.warn("req_js response status bad: %s", status);
                            attempts++;
                            continue;
                        }
                        JSONObject content = json.getJSONObject("content");
                        JSONObject clientResponse = content.getJSONObject("clientResponse");
                        String source = clientResponse.getString("source");
                        // An empty source means the server has nothing newer, so the already
                        // stored script is used.
                        if(source.length() == 0) {
                            //this condition means we are using the current version
                            SdkImpl.log.info("client version is current: "+clientVersion);
                            // When forced, bootInit2 has just loaded the client into the new main
                            // web view, so it is not loaded a second time here.
                            if(!forced) {
                                sdk.loadClient2(sdk.mainWebView);
                            }
                            success = true;
                            break;
                        }
                        else {
                            //write new source to the ad content provider
                            String newClientVersion = clientResponse.getString("clientVersion");
                            SdkImpl.log.info("new client version: %s", newClientVersion);
                            // The next boot request sends this value as clientversion.
                            sdk.bridge.setProperty("clientVersion", newClientVersion);
                            AdContentProvider p = AdContentProvider.getInstance();
                            // Written under the same name loadClient2 reads from. The bytes use
                            // the platform default charset.
                            Uri jsClientUri = p.insertFile("client_16.js", source.getBytes(), "text/html");
                            if(jsClientUri != null) {
                                sdk.loadClient2(sdk.mainWebView);
                                success = true;
                                break;
                            }
                            else {
                                SdkImpl.log.error("failed writing client");
                                attempts++;
                                continue;
                            }
                        }
                    }
                    catch(JSONException e) {
                        SdkImpl.log.warn("bad req_js response format");
                        attempts++;
                        continue;
                    }
                }//end req_js  
        }
        finally{
            // Runs on every exit after the lock was taken, including an exception escaping the
            // loop.
            sdk.bootLock.unlock();
        }
        
        //clear initialization URL host on failure
        if(!success) {
            // After 10 failed attempts the stored host is dropped, so the next boot uses the
            // default adBridgeUrl.
            sdk.bridge.clearProperty("adBridgeUrl");
        }
        SdkImpl.log.debug("bootInit() complete");
    }
}
