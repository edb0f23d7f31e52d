package com.braneria.android.sdk;

import android.webkit.CacheManager.CacheResult;
import android.webkit.PluginData;
import android.webkit.UrlInterceptHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Intercepts URLs matching the urlInterceptRegex property and reports them, plus page-finished
 * events, to the main web view's script.
 */
final class WebInterceptClient extends WebViewClient implements UrlInterceptHandler, PropertyListener {
    private SdkImpl sdk;
    private Pattern pattern;
    private HashSet whitelist = new HashSet();
    private PluginData pluginData;
    
    WebInterceptClient(SdkImpl sdk) {
        this.sdk = sdk;
        sdk.bridge.registerPropertyListener(this);
        // Reads the current value once, so a regex set before construction takes effect.
        propertyChanged("urlInterceptRegex");
        
        // have a blank PluginData that is dispatched for
        // every intercepted URL
        byte[] data = new byte[0];
        InputStream is = new ByteArrayInputStream(data);
        Map<String, String[]> headers = new HashMap();
        pluginData = new PluginData(is, 0, headers, 200);
    }
    
    @Override
    public final void propertyChanged(String property) {
        if("urlInterceptRegex".equals(property)) {
            String regex = sdk.bridge.getProperty("urlInterceptRegex");
            // Removing the property turns interception off.
            if(regex == null) {
                pattern = null;
            }
            else try {
                pattern = Pattern.compile(regex);
            }
            catch(PatternSyntaxException e) {
                SdkImpl.log.logThrowable(e, "Invalid %s value: %s", "urlInterceptRegex", regex);
            }
        }
    }

    //Note: UrlInterceptHandler interface methods
    public final PluginData getPluginData(String url, Map headers) {
        SdkImpl.log.verbose("getPluginData(%s)", url);
        // Whitelisted URLs, compared as exact strings, always pass. matches() requires the whole
        // URL to match, not a substring.
        if(!whitelist.contains(url) && pattern != null && pattern.matcher(url).matches()) { 
            SdkImpl.log.debug("Intercepting url: %s", url);
            String js = String.format("onUrlIntercepted('%s')", Util.escapeQuotes(url));
            sdk.bridge.execJavascript(SdkImpl.MAIN_VIEW_ID, js);
            // The shared empty status 200 response stands in for the real content.
            return pluginData;
        }
        else {
            SdkImpl.log.debug("Passing through url: %s", url);
        }
        // null lets the request load normally.
        return null;
    }

    public final CacheResult service(String url, Map headers) {
        SdkImpl.log.debug("service(%s)", url);
        // caching is left untouched
        return null;
    }
    
    //Note: SDK specific transition methods
    @Override
    public final void onPageFinished(WebView view, String url) {
        SdkImpl.log.debug("onPageFinished(%s, %s)", view, url);
        // Always reported to the main web view, whichever view finished, and the view itself is
        // not passed on.
        String js = String.format("onWebViewFinished('%s')", Util.escapeQuotes(url));
        sdk.bridge.execJavascript(SdkImpl.MAIN_VIEW_ID, js);
    }
    
    
    public final void clearWhitelist() {
        whitelist.clear();
    }
    
    public final void whitelistUrl(String url) {
        whitelist.add(url);
    }
    
}
