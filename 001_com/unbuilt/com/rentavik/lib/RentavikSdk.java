package com.rentavik.lib;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rentavik.lib.cache.CacheManager;
import com.rentavik.lib.constants.RentavikProperties;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.exception.RentavikSdkNotInitializedException;
import com.rentavik.lib.exception.UiExceptionHandlerManager;
import com.rentavik.lib.exception.WrongThreadException;
import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.feature.debug.IDebugBridge;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.ManifestValidator;
import com.rentavik.lib.util.Utils;

/**
 * Allow to initialize main features of SDK.
 */
public class RentavikSdk {
    // message for exception
    private static final String NOT_INITIALIZED_MESSAGE = "Call RentavikSdk.init(context)" +
                                                          " method first!";

    // SDK`s tag for logging output
    private static final String TAG = "RentavikSdk";

    private static volatile boolean sIsInitialized; // private static fields must start with 's'
    private static LoggerExt sLog;
    private static IDebugBridge sDebugBridge;

    /**
     * Initializes SDK.
     * @param context context, must not be null.
     * @throws WrongThreadException if this method does not invoked from UI thread.
     */
    public static void init(final Context context) throws WrongThreadException {

        // The flag is set before anything else because the setWebViewRedneringPriority call
        // further down checks it and would throw RentavikSdkNotInitializedException if it were
        // still false.
        sIsInitialized = true;
        // Only the application context is passed on, so the SDK does not keep the caller's
        // activity alive after it finishes.
        final Context appContext = context.getApplicationContext();

        //init rentavik properties
        RentavikProperties.initProperties(appContext);

        // initialize FeatureFactory
        FeatureFactory.init(appContext);

        // The logger is created once and kept across repeated init calls.
        if (sLog == null) {
            sLog = LoggerExt.getInstance();
        }
        // user agent as fast as possible
        Utils.getUserAgentString(appContext);

        // must be init straight away
        ManifestValidator.validate(appContext);

        // init CCS string
        Utils.initCCSString(appContext);

        // need to init application context at the first place
        Utils.setApplicationContext(appContext);

        // initialize uncaught exception handler
        UiExceptionHandlerManager.init();

        // initialize request callers
        RequestManager.initRquestManager(appContext);

        // initialize request for ip lists and other hosts
        HostsProviderManager.init(appContext);

        // initialize cookie manager
        CookieManager.initCookieManager(appContext);

        // initialize debug feature
        sDebugBridge = FeatureFactory.getDebugFeature();

        // increase web render performance
        setWebViewRedneringPriority(WebSettings.RenderPriority.LOW);

        // double check of thread
        Utils.checkIsUiThread();

        // The success message is logged only after the UI thread check passes, because that check
        // throws WrongThreadException on any other thread.
        sLog.logDebug(TAG, "Rentavik SDK was successfully initilaized.");
    }

    /**
     * Method of shutting down Rentavik.
     * This method will cancel launched requests and release caches.
     * @param context calling activity
     * @throws WrongThreadException if this method does not invoked from UI thread.
     */
    public static void shutdown(final Context context) throws WrongThreadException {

        // test if we launched on the UI thread
        Utils.checkIsUiThread();

        // shutting down request feature
        RequestManager.shutdown(context);

        // clean uncaught exception handler
        UiExceptionHandlerManager.cleanUp();

        // shutdown unmount watching service
        SdCardWatchingService.stopWatching();

        // shutdown all request for the accurate removal of the context
        AbortableAsyncTask.abortAllRequests("IP list request");
        // Requests are aborted by their string name, so these names have to match the ones used
        // when the IP list and DT manager tasks were started.
        AbortableAsyncTask.abortAllRequests("DT manager");

        // shutdown request for the server configuration
        ServerConfigurationService.shutdown();

        // release unused caches
        CacheManager.releaseCaches();
    }

    /**
     * Returns true, if initialize method was called
     * @return <code>true</code> if SDK was initialized, otherwise <code>false</code>
     */
    public static boolean wasInit() {
        // This only reports whether init was entered. It stays true after shutdown, because
        // shutdown never clears it.
        return sIsInitialized;
    }

    /**
     * Set render priority for WebView. This method may increase web view`s performance in
     * some cases.
     * @param priority render priority
     * @throws RentavikSdkNotInitializedException if SDK wasn't initialized
     */
    public static void setWebViewRedneringPriority(final WebSettings.RenderPriority priority)
            throws RentavikSdkNotInitializedException {
        // Only initialization is checked here, not the thread, although this creates a WebView.
        // Callers outside init need to be on the UI thread themselves.
        if (sIsInitialized) {
            // A throwaway WebView is built on the application context, so
            // Utils.setApplicationContext must already have run. In init it runs earlier for this
            // reason.
            final WebView webView = new WebView(Utils.getApplicationContext());
            webView.getSettings().setRenderPriority(priority);
        } else {
            throw new RentavikSdkNotInitializedException(NOT_INITIALIZED_MESSAGE);
        }
    }

    /**
     * Returns reference to debug feature.
     * @return debug feature
     */
    public static IDebugBridge getDebugBridge() {
        return sDebugBridge;
    }

    /**
     * Returns SDK version.
     * @return SDK version
     * @throws RentavikSdkNotInitializedException if method
     * {@link #init(Context) RentavikSdk.init(Context)} was not called at the beginning 
     */
    public static String getSdkVersion() throws RentavikSdkNotInitializedException {
        // The version is fixed at build time, but it is still refused until init has been called,
        // to keep the contract consistent.
        if (sIsInitialized) {
            return Constants.SDK_VERSION;
        } else {
            throw new RentavikSdkNotInitializedException(NOT_INITIALIZED_MESSAGE);
        }
    }
}
