/*
 * Connects SDK callers to Android services. Named properties are stored in preferences, and
 * listeners are told each time one is set or cleared. The class also reports device and network
 * details and delegates directory work to AdContentProvider. File writes, downloads, unzips and
 * HTTP requests run on their own threads, which receive the request context and the success and
 * error callback names. View actions go to the AdView instance on its UI thread when it exists,
 * and to the context otherwise. HTTP clients share one cookie store, which is separate from the
 * WebView CookieManager that the cookie getters and setters use.
 */
package com.braneria.android.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.CookieManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Each method works against the Context passed to the constructor. Most view operations quietly do
 * nothing when AdView.getInstance() returns null.
 */
public class BridgeLib {

    public static final Logger log = new Logger(BridgeLib.class, 6);
    
    public static final String CLIENT_JS_FILENAME = "client_16.js";
  
    /**
     * App ID property.
     */
    public static final String APP_ID_PROP = "appId";

    /**
     * Boot init interval property.
     */
    public static final String BOOT_INIT_INTERVAL_PROP = "bootInitInterval";
    public static final long DEFAULT_BOOT_INIT_INTERVAL = 600000;
    
    /**
     * Javascript timeout property.
     */
    public static final String JSCRIPT_TIMEOUT_PROP = "jscriptTimeout";
    public static final long DEFAULT_JSCRIPT_TIMEOUT = 15;
    
    /**
     * Maximum client load attempts property.
     */
    public static final String MAX_CLIENT_LOAD_ATTEMPTS_PROP = "maxClientLoadAttempts";
    public static final long DEFAULT_MAX_CLIENT_LOAD_ATTEMPTS = 5;

    /**
     * Url intercept regular expression property. 
     */
    public static final String URL_INTERCEPT_REGEX_PROP = "urlInterceptRegex";
    
    /**
     * Client version property.
     */
    public static final String CLIENT_VERSION_PROP = "clientVersion";
    public static final String DEFAULT_CLIENT_VERSION = "a0.0";

    public static final String PREFETCH_STATUS_PROP = "prefetchStatus";
    
    /**
     * Impression time property.
     */
    public static final String IMPR_TIME_PROP = "impressionTime";
    
    public static final String USER_AGENT_PROP = "userAgent";
    
    public static final String HTTP_TIMEOUT_PROP = "httpTimeout";
    /**
     * Given in milliseconds. createHttpClient uses it for both the socket and the connection
     * timeout, so 30*1000 means 30000 ms, or 30 seconds, for each.
     */
    public static final long DEFAULT_HTTP_TIMEOUT = 30*1000;
    
    
    public static final String ADBRIDGE_URL_PROP = "adBridgeUrl";
    public static final String DEFAULT_ADBRIDGE_URL = "http://adserver.example/AdBridgeServer";
    

    /**
     * Raw list of PropertyListener objects, kept in registration order. A listener added twice is
     * notified twice, and remove drops only its first entry. A listener must not register or
     * unregister inside propertyChanged: the fail-fast ArrayList iterator in notifyPropertyChanged
     * would throw ConcurrentModificationException.
     */
    private ArrayList propertyListeners = new ArrayList();
    
    /**
     * Used for preferences, system services and starting activities. It is also the parent context
     * for the AdView intents built here.
     */
    private Context context;
    // Shared by every client that createHttpClient makes, so cookies set by earlier requests
    // stay for later ones and for checkCookie.
    private final CookieStore cookieStore = new BasicCookieStore();

    /**
     * Convenience method for executing client javascript.
     * @param javascript javascript to execute
     */
    public static void clientExecJavascript(String javascript) {
        // Does nothing when there is no SDK instance or no bridge yet. Any script sent this way
        // goes to the main view.
        SdkImpl sdkImpl = SdkImpl.getInstance();
        if (sdkImpl != null) {
            BridgeLib b = sdkImpl.getBridge();
            if (b != null) {
                b.execJavascript(SdkImpl.MAIN_VIEW_ID, javascript);
            }
        }
    }

    public BridgeLib(Context context) {
        this.context = context;
    }
    
    /**
     * Passes null as the default, so an unset property comes back as null, not as any built-in
     * default.
     */
    public String getProperty(String prop) {
        return getPropertyWithDefault(prop, null);
    }
    
    public String getPropertyWithDefault(String prop, String def) {
        return Util.getPreference(context, prop, def);
    }
    
    /**
     * The default is converted to a string first, so an unset property parses back to def. A
     * stored value that is not a valid long resets the property to def and returns def. That
     * includes text such as "15s" and numbers beyond the long range.
     */
    public long getLongPropertyWithDefault(String prop, long def) {
        String s = getPropertyWithDefault(prop, String.valueOf(def));
        long l;
        try {
            l = Long.parseLong(s);
        } catch (NumberFormatException e) {
            log.error("Invalid long property setting: %s", prop);
            log.info("Resetting to default: %d", def);
            l = def;
            // Storing the default means later reads parse cleanly and stop logging the error.
            // Because this goes through setProperty, listeners are also notified of the reset.
            setProperty(prop, String.valueOf(l));
        }
        return l;
    }
    
    public void setProperty(String prop, String val) {
        log.verbose("setProperty(%s, %s)", prop, val);
        Util.setPreference(this.context, prop, val);
        // Listeners run after the preference is written, so a listener that calls getProperty sees
        // the new value.
        notifyPropertyChanged(prop);
    }
    
    public void clearProperty(String prop) {
        log.verbose("removeProperty(%s)", prop);
        Util.removePreference(this.context, prop);
        // Clearing also notifies, so listeners see the property fall back to null or to their own
        // default.
        notifyPropertyChanged(prop);
    }
    
    public void registerPropertyListener(PropertyListener listener) {
        this.propertyListeners.add(listener);
    }
    
    public void unregisterPropertyListener(PropertyListener listener) {
        this.propertyListeners.remove(listener);
    }
    
    /**
     * Listeners run synchronously on whichever thread set or cleared the property.
     */
    private void notifyPropertyChanged(String prop) {
        Iterator iter = this.propertyListeners.iterator();
        while (iter.hasNext()) {
            PropertyListener listener = (PropertyListener)iter.next();
            listener.propertyChanged(prop);
        }
    }
    
    public int getOrientation() {
        // Returns the Configuration orientation constant for the context's current resources.
        return context.getResources().getConfiguration().orientation;
    }
    
    /**
     * Returns the current network status of the device.
     */
    public int getNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A missing or unconnected active network counts as none. Airplane mode, for example,
        // gives 0.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 0; // NONE
        } else {
            int networkType = networkInfo.getType();
            switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1; // CELLULAR
            // Every connected type other than TYPE_MOBILE is reported as 2, not only Wi-Fi.
            default:
                return 2; // WIFI
            }
        }
    }

    /**
     * Returns the IMEI (International Mobile Equipment Identity) of the device.
     */
    public String getIMEI()
    {
        String imei = Util.getDeviceId2(context);
        return imei;
    }
    
    public String getAndroidDeviceId()
    {
        return Util.getAndroidId(context);
    }

    public String getSdkVersion()
    {
        return "a1.6.0";
    }

    public String getAndroidVersion()
    {
        return Util.getAndroidReleaseString();
    }

    public String getContentBaseUri() {
        return AdContentProvider.getInstance().getBaseUri().toString();
    }

    public String getBaseDir() {
        return AdContentProvider.getInstance().getFilesDir2().getPath();
    }

    public boolean createDir(String dir) {
        return AdContentProvider.getInstance().createDir2(dir);
    }

    /**
     * Removes a directory.
     * @param dir directory to remove
     */
    public void removeDir(String dir) {
        AdContentProvider.getInstance().removeDir2(dir);
    }

    /**
     * Returns at once, and the write happens on a new FileWriteTask thread. The contents are left
     * out of the debug log, which records only the context, path and callback names.
     */
    public void writeFileWithContent(int requestContext, String path, String contents, String successCb, String errorCb) {
        log.debug("writeFileWithContent(%d, %s, %s, %s)", requestContext, path, successCb, errorCb);
        Thread t = new FileWriteTask(this, requestContext, path, successCb, errorCb, contents);
        t.start();
    }
    
    /**
     * Returns at once. The download runs on a DownloadFileThread, which receives the same context
     * and callback arguments.
     */
    public void writeFileWithUrl(int requestContext, String path, String url, String successCb, String errorCb) {
        log.debug("writeFileWithUrl(%d, %s, %s, %s, %s)", requestContext, path, url, successCb, errorCb);
        Thread t = new DownloadFileThread(this, requestContext, path, url, successCb, errorCb);
        t.start();
    }

    /**
     * Returns at once, and the extraction runs on an UnzipThread.
     */
    public void unzipFile(int requestContext, String zipFile, String dir, String successCb, String errorCb) {
        log.debug("unzipFile(%d, %s, %s, %s, %s)", requestContext, zipFile, dir, successCb, errorCb);
        Thread t = new UnzipThread(this, requestContext, zipFile, dir, successCb, errorCb);
        t.start();
    }
    
    /**
     * Blocks the calling thread until the response arrives. BasicResponseHandler throws
     * HttpResponseException, an IOException subtype, for status codes of 300 and above. So a 404,
     * like a network failure, returns null. HttpGet throws IllegalArgumentException for a
     * malformed URI, such as one containing a space.
     */
    public String getUrl(String url) {
        log.debug("getUrl(%s)", url);
        
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse resp = createHttpClient().execute(httpGet);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            return responseHandler.handleResponse(resp);
            
        } catch (IOException e) {
            log.warn("getUrl(%s) failed due to %s", url, e);
            return null;
            
        } catch (IllegalArgumentException iae) {
            log.warn("getUrl(%s) failed due to %s", url, iae);
            return null;
        }
    }
    
    /**
     * Fetches a url on a background thread.
     * 
     * @param reqContext - identifies the request context to the client
     * @param url
     * @param escapeResult
     * @param reqSuccessCb success callback
     * @param reqFailCb failure callback
     */
    public void getUrl(int reqContext, String url, boolean escapeResult, String reqSuccessCb, String reqFailCb) {
        log.debug("getUrl(%d, %s, %b, %s, %s)", reqContext, url, escapeResult, reqSuccessCb, reqFailCb);

        // Unlike the single-argument getUrl, this one does not block. The result or failure is
        // handled by GetUrlThread using the callback names given here.
        Thread t = new GetUrlThread(this, reqContext, url, escapeResult, reqSuccessCb, reqFailCb);
        t.start();
    }
    
    /**
     * Posts to a url on a background thread.
     * 
     * @param reqContext - identifies the request context to the client
     * @param url
     * @param postData
     * @param escapeResult
     * @param reqSuccessCb success callback
     * @param reqFailCb failure callback
     */
    public void postUrl(int reqContext, String url, String contentType, String postData, boolean escapeResult, String reqSuccessCb, String reqFailCb) {
        log.debug("postUrl(%d, %s, %s, %s, %b, %s, %s)", reqContext, url, contentType, postData, escapeResult, reqSuccessCb, reqFailCb);

        // Runs the POST on its own thread with the same callback pattern as the asynchronous
        // getUrl.
        Thread t = new PostUrlThread(this, reqContext, url, contentType, postData, escapeResult, reqSuccessCb, reqFailCb);
        t.start();
    }
    
    public void loadWebViewContent(final int webViewId, final String data) {
        log.debug("loadWebViewContent(%d, %s)", webViewId, data);
        
        // WebView work must happen on the UI thread. So the load is wrapped in a Runnable and
        // posted to the AdView, and it is skipped entirely when there is no AdView.
        AdView adView = AdView.getInstance();
        if (adView == null) {
            return;
        }
        
        Runnable loadRunnable = new WebViewLoadData(this, webViewId, data);
        adView.runOnUiThread(loadRunnable);
    }
    
    public void loadWebViewScript(final int webViewId, final String src) {
        log.debug("loadWebViewScript(%d, %s)", webViewId, src);
        
        // The page loads the script after this snippet runs. This method returns once
        // execJavascript has been called, not when the script has loaded.
        String script = String.format("var script = document.createElement('script');script.src='%s';document.body.appendChild(script);", src);
        execJavascript(webViewId, script);
        
    }

    public void loadWebViewUrl(int webViewId, String url) {
        log.debug("loadWebViewUrl(%d, %s)", webViewId, url);
        
        AdView adView = AdView.getInstance();
        if (adView == null) {
            return;
        }
        
        Runnable loadRunnable = new WebViewLoadUrl(this, webViewId, url);
        adView.runOnUiThread(loadRunnable);
    }
    
    public void execJavascript(int webViewId, String script) {
        log.debug("execJavascript(%d)", webViewId);
        log.verbose("execJavascript: %s", script);
        
        // Runs on the caller's thread and does not look for an AdView. It needs
        // SdkImpl.getInstance() to return an instance.
        JsWebView webView = SdkImpl.getInstance().getWebView(webViewId, true);
        webView.loadJavascript(script);
    }
    
    /**
     * The first argument is passed on as the web view id. With no args, the script is run as
     * written, so a literal % is never treated as a format code. With args, for example (3,
     * "cb(%d)", 7), view 3 runs "cb(7)". If formatting fails, the error is logged and nothing
     * runs.
     */
    public void execJavascript(int reqContext, String script, Object... args) {
        if (args.length > 0) {
            try {
                script = String.format(script, args);
            } catch (Exception e) {
                log.logThrowable(e, "execJavascript(%s)", script);
                return;
            }
        }
        // Calls the two-argument overload, which an (int, String) call resolves to directly
        // instead of this varargs form.
        execJavascript(reqContext, script);
    }
    
    /**
     * Builds one Intent from the parts given and passes it to startActivity(Intent).
     */
    public void startActivity(String action, String data, String className, String[] categories, int flags, String cName, String cClass) {
        log.debug("startActivity(%s, %s, %s, %d)", action, data, className, flags);
        
        Intent i = null;
        // With a class name, the intent is explicit. Action and data are used only when both are
        // non-null; otherwise both are dropped. A class name that does not resolve is logged, and
        // no activity starts.
        if (className != null) {
            Class intentClass;
            try {
                intentClass = Class.forName(className);
                if (action != null && data != null) {
                    i = new Intent(action, Uri.parse(data), this.context, intentClass);
                } else {
                    i = new Intent(this.context, intentClass);
                }
            } catch (ClassNotFoundException e) {
                log.error("Invalid intent class: %s", className);
                return;
            }
            
        } else {
            // Without a class name, the action is used as given, with data added as a URI when
            // present.
            if (data != null) {
                i = new Intent(action, Uri.parse(data));
            } else {
                i = new Intent(action);
            }
        }

        if (categories != null) {
            for (String category : categories) {
                i.addCategory(category);
            }
        }
        
        // Only positive flag values are added. Zero or a negative value leaves the intent's flags
        // unchanged.
        if (flags > 0) {
            i.addFlags(flags);
        }
        
        // The component is set only when both the package and class names are given, and it
        // replaces any class set above.
        if (cName != null && cClass != null) {
            ComponentName componentName = new ComponentName(cName, cClass);
            i.setComponent(componentName);
        }
        
        startActivity(i);
        
    }
    
    public void startActivity(Intent intent) {
        log.debug("startActivity(%s)", intent);
        
        AdView adView = AdView.getInstance();
        // With no AdView, the plain context starts the activity. FLAG_ACTIVITY_NEW_TASK is needed
        // when starting from a context that is not an Activity. Failures such as a missing handler
        // are logged and swallowed.
        if (adView == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.context.startActivity(intent);
            } catch (Exception e) {
                log.logThrowable(e, "Failed starting intent: %s", intent);
            }
            return;
        }
        // When an AdView exists, the launch is posted to its UI thread through IntentLauncher.
        adView.runOnUiThread(new IntentLauncher(this, intent));
    }
    
    public void setStdActions(boolean enable) {
        log.debug("setStdActions(%b)", enable);
        
        AdView adView = AdView.getInstance();
        if (adView != null) {
            adView.setStdActions(enable);
        }
    }
    
    public void showSpinner(String message) {
        log.debug("showSpinner(%s)", message);
        // Opens the AdView activity with a spinner message extra. It goes through
        // startActivity(Intent), so it runs on the AdView UI thread when one exists.
        Intent intent = new Intent(this.context, AdView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("spinnerMsg", message);
        startActivity(intent);
    }

    public void hideSpinner() {
        log.debug("hideSpinner()");
        AdView adView = AdView.getInstance();
        if (adView != null) {
            adView.dismissSpinner();
        }
    }
    
    public void clearActionButtons() {
        log.debug("clearActionButtons()");
        AdView adView = AdView.getInstance();
        if (adView != null) {
            // Calls a static method, but only when an AdView instance exists.
            AdView.clearActionButtons();
        }
    }
    
    public void addActionButton(String label, String clickHandler) {
        log.debug("clearActionButtons()");
        AdView adView = AdView.getInstance();
        if (adView != null) {
            AdView.addActionButton(label, clickHandler);
        }
    }

    public void toggleActionPanel() {
        log.debug("toggleActionPanel()");
        AdView adView = AdView.getInstance();
        if (adView != null) {
            adView.toggleActionPanel();
        }
    }

    public boolean supportsRichAds() {
        return true;
    }
    
    /**
     * Opens AdView with extras that tell it to show the ad and whether to show navigation buttons.
     */
    public void showAdView(boolean showNavButtons) {
        log.debug("showAdView(%b)", showNavButtons);
        Intent intent = new Intent(this.context, AdView.class);
        intent.putExtra("displayAd", true);
        intent.putExtra("stdActions", showNavButtons);
        AdView adView = AdView.getInstance();
        Activity activity = adView != null ? adView.getActivity() : null;
        // If the current AdView has an activity, the launch uses request code 0 so the result
        // comes back to that activity. Otherwise the context starts it in a new task. Exceptions
        // are not caught here, unlike in startActivity(Intent).
        if (activity != null) {
            log.debug("startActivityForResult");
            activity.startActivityForResult(intent, 0);
        } else {
            log.debug("startActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }

    public void hideAdView() {
        log.debug("hideAdView()");
        AdView adView = AdView.getInstance();
        if (adView != null) {
            adView.closeView();
        }
    }
    
    public void displayBrowser(int webViewId) {
        log.debug("displayBrowser(%d)", webViewId);
        // Opens AdView with the id of the web view it should show as a browser.
        Intent intent = new Intent(this.context, AdView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("browserWebViewId", webViewId);
        startActivity(intent);
    }

    /**
     * Builds a new HTTP/1.1 client on each call. The user agent is set only when that property
     * exists, and the timeout property is read fresh each time. Every client shares cookieStore. A
     * timeout above Integer.MAX_VALUE wraps when cast to int.
     */
    final DefaultHttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        
        // Cookies from responses are accepted using the library's browser-compatible matching
        // rules.
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        
        String userAgent = getProperty(BridgeLib.USER_AGENT_PROP);
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
        
        int timeout = (int)this.getLongPropertyWithDefault(BridgeLib.HTTP_TIMEOUT_PROP, BridgeLib.DEFAULT_HTTP_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        httpClient.setCookieStore(cookieStore);
        return httpClient;
    }
    
    public boolean checkCookie(String domain, String name) {
        // Reads the shared store through a throwaway client, so it sees every cookie set by any
        // client built in createHttpClient. It does not see cookies held by the WebView
        // CookieManager.
        CookieStore cookieStore = createHttpClient().getCookieStore();
        List<Cookie> cookies = cookieStore.getCookies();

        for (Cookie cookie : cookies) {
            // The domain check is a case-insensitive substring test, and the name must match
            // ignoring case. For example, domain "example.com" with name "SID" matches a cookie
            // named "sid" on ".ads.example.com".
            if (cookie.getDomain().toLowerCase().contains(domain.toLowerCase()) && cookie.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
    
    public String getCookie(String url) {
        // Uses the WebView CookieManager, which is separate from the HTTP client cookieStore. The
        // result is null when no cookie applies to the URL.
        return CookieManager.getInstance().getCookie(url);
    }
    
    /**
     * Sets a cookie.
     * @param url the url the cookie should be set for
     * @param value the cookie as a string
     */
    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }

    /**
     * Removes all cookies.
     */
    public void removeAllCookie() {
        // Clears only the WebView CookieManager. Cookies in the HTTP client cookieStore are kept.
        CookieManager.getInstance().removeAllCookie();
    }
}
