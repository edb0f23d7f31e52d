package com.braneria.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.CookieSyncManager;
import android.webkit.UrlInterceptRegistry;
import android.webkit.WebSettings;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

final class SdkImpl extends GSSDK {
    public static final Logger log;
    
    private static SdkImpl instance;
    
    public static final String SDK_VERSION = "a1.6.0";
    static long lastBootTime;
    
    private boolean clientLoaded;
    public static final int MAIN_VIEW_ID = 0;
    Context context;
    String appId;
    JsWebView mainWebView;
    BridgeLib bridge;
    private DebugHelper logBridge;
    private WebInterceptClient webClient;
    private HashMap webViews = new HashMap();
    ReentrantLock bootLock = new ReentrantLock();
    private Object lock = new Object();
    
    public static synchronized SdkImpl initializeInstance(Context context, String appId) {
        log.info("initialize(%s)", appId);
        BridgeLib bridge = new BridgeLib(context);
        bridge.setProperty("appId", appId);

        if(instance == null) {
            log.debug("first intialization");
            new SdkImpl(context, appId);
            lastBootTime = System.currentTimeMillis();
            CookieSyncManager.createInstance(context).startSync();
        }

        long bootInterval = instance.getBridge().getLongPropertyWithDefault("bootInitInterval", BridgeLib.DEFAULT_BOOT_INIT_INTERVAL);
        long now = System.currentTimeMillis();
        if ((lastBootTime + bootInterval) < now) {
            log.debug("re-intializing due to bootInterval (%d)", bootInterval);
            instance.bootInit2();
        }
        else {
            log.debug("no need to re-initialize boot, but checking prefetch status");
            instance.prefetch2();
        }
        return instance;
    }

    public static synchronized GSSDK initialize(Context context, String appId) {
        return initializeInstance(context, appId);
    }
    
    
    
    static SdkImpl getInstance() {
        return instance;
    }
    
    private SdkImpl(Context context, String appId) {
        log.debug("GSSDKImpl()");
        instance = this;
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.bridge = new BridgeLib(context);
        this.logBridge = new DebugHelper(context);
        this.webClient = new WebInterceptClient(this);
        
        if (AdContentProvider.getInstance() == null) {
            String msg = "AdContentProvider not registered.  Check AndroidManifest.xml.";
            log.fatal(msg);
            throw new IllegalStateException(msg);
        }
        
        //Start AdView with the bootInit flag to kick off boot initialization.
        Intent kickoffIntent = new Intent(context, AdView.class);
        kickoffIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        kickoffIntent.putExtra("bootInit", true);
        context.startActivity(kickoffIntent);
    }
    
    public final void deallocate() {
        synchronized(lock) {
            log.info("deallocate()");
            clearWebViews();
            removeWebView(MAIN_VIEW_ID);
            instance = null;
        }
    }
    
    //### GSSDK API ###
    
    @Override
    public final void setOrientation(int orientation) {
        synchronized(lock) {
            AdView.setOrientation(orientation);
        }
    }

    @Override
    public final boolean isAdReady() {
        synchronized(lock) {
            log.verbose("isAdReady()");
    
            // if the client isn't loaded, return false. 
            if (clientLoaded != true) {
                return false;
            }
    
            // default to false until client status
            // determines otherwise
            boolean prefetchStatus = false;
    
            String status = bridge.getProperty("prefetchStatus");
            prefetchStatus = Boolean.parseBoolean(status);
            
            log.debug("isAdReady() = %b", prefetchStatus);
            return prefetchStatus;
        }
    }
    
    @Override
    public final boolean displayAd(Activity activity) {
        synchronized(lock) {
            log.debug("displayAd()");
            
            if (isAdReady() == false) {
                return false;
            }
            
            displayResult = new Exchanger(); // clear exchanger
            
            AdView.getInstance().setActivity(activity);
            bridge.execJavascript(MAIN_VIEW_ID, "displayAd()");
            
            try {
                long timeout = bridge.getLongPropertyWithDefault("jscriptTimeout", BridgeLib.DEFAULT_JSCRIPT_TIMEOUT);
                boolean result = (Boolean) displayResult.exchange(true, timeout, TimeUnit.SECONDS);
                log.debug("displayAd() = %b", result);
                return result;
            }
            catch(TimeoutException e) {
                log.info("displayAd() timed out.  Returning false.");
            }
            catch(InterruptedException e) {
                log.info("displayAd() interrupted.  Returning false.");
            }
            
            return false;
        }
    }
    
    
    
    private Exchanger displayResult = new Exchanger();
    
    public final boolean returnDisplayAdResult(boolean result) {
        log.verbose("returnDisplayAdResult(%b)", result);
        
        try {
            long timeout = bridge.getLongPropertyWithDefault("jscriptTimeout", BridgeLib.DEFAULT_JSCRIPT_TIMEOUT);
            return (Boolean) displayResult.exchange(result, timeout, TimeUnit.SECONDS);
        }
        catch(TimeoutException e) {
            log.info("returnDisplayAdResult() timed out.  Returning false.");
        }
        catch(InterruptedException e) {
            log.info("returnDisplayAdResult() interrupted.  Returning false.");
        }
        
        return false;
    }
    
    
    
    //### multi WebViews ###
    
    public final JsWebView getWebView(int id, boolean createNeeded) {
        
        if (id == MAIN_VIEW_ID) {
            return mainWebView;
        }
        
        JsWebView view = (JsWebView)webViews.get(id);
        
        if(view == null && createNeeded) {
            view = createWebView(true, false);
            webViews.put(id, view);
        }
        
        return view;
    }
    
    protected final boolean hasMainWebView() {
        
        if (mainWebView != null) {
            return true;
        }
        return false;
    }
    
    public final void removeWebView(int id) {
        log.verbose("removeWebView(%s)", id);
        JsWebView view = (JsWebView)webViews.remove(id);
        if(view != null) {
            view.stopLoading();
        }
    }
    
    public final void clearWebViews() {
        log.verbose("clearWebViews()");
        for(Object obj : webViews.values()) {
            JsWebView view = (JsWebView)obj;
            view.stopLoading();
        }
        webViews.clear();
    }
    
    private JsWebView createWebView(boolean setClient, boolean showImages) {
        JsWebView newWeb = new JsWebView(context);

        log.verbose("createWebView() == %s", newWeb);
        
        WebSettings settings = newWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(showImages);
        settings.setSupportMultipleWindows(false);
        settings.setPluginsEnabled(true);
        
        newWeb.addJavascriptInterface(this, "GSSDK");
        newWeb.addJavascriptInterface(webClient, "WebClient");
        newWeb.addJavascriptInterface(bridge, "SDK");
        newWeb.addJavascriptInterface(logBridge, "Log");
        newWeb.addJavascriptInterface(new ReflectBridge(), "Reflect");
        newWeb.addJavascriptInterface(newWeb, "WebView");
        newWeb.addJavascriptInterface(settings, "WebSettings");
        newWeb.addJavascriptInterface(CookieSyncManager.getInstance(), "CookieSyncManager");
        
        newWeb.setEnabled(true);
        newWeb.setClickable(true);
        
        if(setClient) {
            newWeb.setWebViewClient(webClient);
        }
        return newWeb;
    }
    
    public final JsWebView createDisplayWebView(Activity activity) {
        //create new webview
        final JsWebView webView = new JsWebView(activity);
        log.verbose("createDisplayWebView() == %s", webView);
        
        //set WebView settings
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setPluginsEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        
        //set JavaScript Interfaces
        webView.addJavascriptInterface(this, "GSSDK");
        webView.addJavascriptInterface(webClient, "WebClient");
        webView.addJavascriptInterface(bridge, "SDK");
        webView.addJavascriptInterface(logBridge, "Log");
        webView.addJavascriptInterface(new ReflectBridge(), "Reflect");
        webView.addJavascriptInterface(webView, "WebView");
        webView.addJavascriptInterface(settings, "WebSettings");
        webView.addJavascriptInterface(CookieSyncManager.getInstance(), "CookieSyncManager");
        
        //set view behaviors
        webView.setEnabled(true);
        webView.setClickable(true);
        webView.setBackgroundColor(Color.BLACK);
        
        //provide basic structure for client load
        webView.loadDataWithBaseURL(null, "<html><body></body></html>", null, "utf-8", null);
        
        webView.loadJavascript("window.isDisplayView = true;");
        
        //the client load waits for the page and for the client's result, which need the UI
        //thread that calls this, so it runs on its own thread as BootInitThread's does
        new Thread() {
            @Override
            public void run() {
                loadClient2(webView);
            }
        }.start();
        
        return webView;
    }
    
    //### boot and client management ###
    
    public final BridgeLib getBridge() {
        return bridge;
    }
    
    final synchronized void bootInit2() {
        log.verbose("bootInit()");
        boolean forceLoad = (mainWebView == null);

        if (mainWebView == null) {
            // create filler webview to load client into
            mainWebView = createWebView(false, true);

            // create filler html - used to load the client into the view for the first time
            bridge.loadWebViewContent(MAIN_VIEW_ID, "<html><body></body></html>");
            mainWebView.clearCache(true);
            mainWebView.setBackgroundColor(Color.TRANSPARENT);
            this.loadClient2(mainWebView);
        }

        BootInitThread bootThread = new BootInitThread(this, forceLoad);
        bootThread.start();
    }

    public final long getLastBootTime() {
        return lastBootTime;
    }

    public final void setInterceptUrls(boolean enable) {
        log.verbose("setInterceptUrls(%b)", enable);
        UrlInterceptRegistry.setUrlInterceptDisabled(!enable);
        if(enable) {
            UrlInterceptRegistry.registerHandler(webClient);
        }
        else {
            UrlInterceptRegistry.unregisterHandler(webClient);
        }
    }
    
    
    
    final synchronized void loadClient2(JsWebView webView) {
        log.debug("loadClient()");
        AdContentProvider p = AdContentProvider.getInstance();
        
        if(!p.fileExists("client_16.js")) {
            log.debug("%s not loaded yet", "client_16.js");
            //Note: BootInit sets this up at the end and it calls loadClient()
            return;
        }
        
        try {
            // load client js into memory
            Uri jscriptUri = p.buildUri("client_16.js");
            String jscript = p.readFile2(jscriptUri);
            long timeout = bridge.getLongPropertyWithDefault("jscriptTimeout", BridgeLib.DEFAULT_JSCRIPT_TIMEOUT);
            long maxAttempts = bridge.getLongPropertyWithDefault("maxClientLoadAttempts", BridgeLib.DEFAULT_MAX_CLIENT_LOAD_ATTEMPTS);
            for(int i=0; i < maxAttempts; i++) {
                if(doLoadClient2(webView, jscript, timeout)) {
                    log.info("Client successfully loaded on attempt \"%d\"", (i+1));
                    clientLoaded = true;
                    return;
                }
            }
            
            log.error("Unable to load client after %d attempts.", maxAttempts);
        }
        catch (IOException e) {
            log.logThrowable(e, "Error loading %s", "client_16.js");
        }
    }
    
    private synchronized boolean doLoadClient2(JsWebView webView, String jscript, long timeout) {
        webView.loadJavascript(jscript);
        
        try {
            boolean result = (Boolean) loadClientResult.exchange(true, timeout, TimeUnit.SECONDS);
            return result;
        }
        catch(TimeoutException e) {
            log.warn("doLoadClient() timed out.   Returning false.", e);
        }
        catch(InterruptedException e) {
            log.warn("doLoadClient() interrupted. Returning false.", e);
        }
        
        return false;
    }
    
    private Exchanger loadClientResult = new Exchanger();
    
    public final boolean returnLoadClientResult(boolean result) {
        log.warn("returnLoadClientResult(%b)", result);
        
        try {
            long timeout = bridge.getLongPropertyWithDefault("jscriptTimeout", BridgeLib.DEFAULT_JSCRIPT_TIMEOUT);
            return (Boolean) loadClientResult.exchange(result, timeout, TimeUnit.SECONDS);
        }
        catch(TimeoutException e) {
            log.warn("returnLoadClientResult() timed out.   Returning false.", e);
        }
        catch(InterruptedException e) {
            log.warn("returnLoadClientResult() interrupted. Returning false.", e);
        }
        
        return false;
    }
    
    private synchronized void prefetch2() {
        log.debug("prefetch()");
        
        if (clientLoaded != true) {
            log.debug("client not loaded; skipping prefetch()");
            return;
        }
        
        // let the client script run its prefetch
        bridge.execJavascript(MAIN_VIEW_ID, "prefetch()"); 
    }
    
    static {
        log = new Logger(SdkImpl.class, 4);
    }
}
