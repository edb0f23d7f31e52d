/*
 * Decides, for each URL the WebView requests, whether to let it load or to intercept it. A URL
 * that matches the regex in the bridge property urlInterceptRegex is reported to JavaScript as
 * onUrlIntercepted and answered with an empty 200 response. A whitelisted URL passes through, as
 * does any URL while no pattern is set. The pattern is re-read whenever the bridge reports that
 * property changed, and each finished page is reported to JavaScript as onWebViewFinished.
 */
package com.braneria.android.sdk;

import android.webkit.CacheManager.CacheResult;
import android.webkit.PluginData;
import android.webkit.UrlInterceptHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.HttpStatus;

final class UrlInterceptClient extends WebViewClient
        implements UrlInterceptHandler, PropertyListener {
    
    private GSSDKImpl sdk;
    private PluginData pluginData;
    private Pattern urlPattern;
    private HashSet whitelist = new HashSet();
    
    UrlInterceptClient(GSSDKImpl sdk) {
        this.sdk = sdk;
        sdk.bridge.registerPropertyListener(this);
        // Loads the property's current value at construction instead of waiting for a change
        // notification.
        propertyChanged("urlInterceptRegex");
        
        ByteArrayInputStream data = new ByteArrayInputStream(new byte [0]);
        HashMap headers = new HashMap();
        // A single zero-length PluginData with status 200 is built once and returned for every
        // intercepted URL.
        this.pluginData = new PluginData(data, 0, headers, HttpStatus.SC_OK);
    }

    
    // -- PropertyListener interface --
    
    public final void propertyChanged(String name) {
        if ("urlInterceptRegex".equals(name)) {
            String re = sdk.bridge.getProperty("urlInterceptRegex");
            // A missing property turns interception off.
            if (re == null)
                urlPattern = null;
            else {
                try {
                    urlPattern = Pattern.compile(re);
                } catch (PatternSyntaxException e) {
                    GSSDKImpl.log.errorWithCause(e, "Invalid %s value: %s",
                                                 "urlInterceptRegex", re);
                    // An invalid pattern is logged, and the previous pattern stays in effect.
                    return;
                }
            }
        }
    }

    
    // -- UrlInterceptHandler interface --
    
    public final PluginData getPluginData(String url, Map headers) {
        GSSDKImpl.log.verbose("getPluginData(%s)", url);
        
        // The pattern must match the whole URL: "ads/.*" does not match "a/ads/1", but ".*ads/.*"
        // does. The whitelist is checked first, by exact string equality.
        if (whitelist.contains(url) || urlPattern == null ||
                !urlPattern.matcher(url).matches()) {
            GSSDKImpl.log.debug("Passing through url: %s", url);
            
            return null;
        }
        GSSDKImpl.log.debug("Intercepting url: %s", url);
        String js = String.format("onUrlIntercepted('%s')",
                Util.escapeQuotes(url));
        sdk.bridge.execJavascript(0, js);
        return pluginData;
    }

    public final CacheResult service(String url, Map headers) {
        GSSDKImpl.log.debug("service(%s)", url);
        return null;
    }

    
    // -- WebViewClient interface --
    
    public final void onPageFinished(WebView view, String url) {
        GSSDKImpl.log.debug("onPageFinished(%s, %s)", view, url);
        
        String js = String.format("onWebViewFinished('%s')",
                Util.escapeQuotes(url));
        sdk.bridge.execJavascript(0, js);
    }
    
    public final void clearWhitelist() {
        whitelist.clear();
    }
    
    public final void whitelistUrl(String url) {
        // Entries are exact URL strings and stay until clearWhitelist is called.
        whitelist.add(url);
    }
    
}
