package com.rentavik.lib;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rentavik.lib.cache.CacheManager;
import com.rentavik.lib.component.AdaptorFactoryCache;
import com.rentavik.lib.constants.RentavikProperties;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.downloadtracker.DownloadTrackingManager;
import com.rentavik.lib.exception.RentavikSdkNotInitializedException;
import com.rentavik.lib.exception.UiExceptionHandlerManager;
import com.rentavik.lib.exception.WrongThreadException;
import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.debugging.IDebugBridge;
import com.rentavik.lib.feature.dtracker.IDownloadTracker;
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
 * Class for some common aspects of SDK initialization,
 * shutdown and important methods that should be performed
 * before using other SDK functions.
 */
public class RentavikSdk {

    private static final String TAG = "RentavikSdk";

    /*
     * Logger
     */
    private static LoggerExt sLog;

    /** Shows whether Rentavik SDK as a singleton was initialized in this process or not */
    private static volatile boolean sIsInitialized = false;
    
    private static IDebugBridge sDebugBridge;

    private static final String NOT_INITIALIZED_MESSAGE = "Call RentavikSdk.init(context) method first!";

    /**
     * Initializes Rentavik SDK environment.
     * This method should be called once per application
     * before using SDK components(FullscreenAdapter, BannerAdapter, etc...).
     * <p>The best place to call this method is {@link android.app.Application#onCreate()} subclass,
     * but you can call it in any place, that is used before Rentavik SDK components.</p>
     * <p>For the correct detection of the Rentavik SDK initialization status use {@see RentavikSdk#wasInit()} method.
     *   </p>
     *
     * @param context    The Context in which the SDK will be created for SDK components.
     * @throws WrongThreadException if SDK was initilialized from non-UI thread
     */
    public static void init(Context context) throws WrongThreadException {
        // Set before any other step because setWebViewRedneringPriority, called later in this
        // method, throws when the flag is false; it also stays true even if a later step throws.
        sIsInitialized = true;
        // Only the application context is kept and handed on, so a passed Activity is not held by
        // the SDK's static state.
        Context appContext = context.getApplicationContext();

        //
        // Init all SDK objects.
        //

        RentavikProperties.initProperties(appContext);
        // Registers the constants for the server configuration (globalAdaptorTimeout).
        Constants.getInstance();

        FeatureFactory.init(appContext);

        // Only the first init creates the logger; later calls reuse it.
        if (sLog == null) {
            sLog = LoggerExt.getInstance();
        }

        // The return value is dropped; the call is made here only for its effect during init.
        Utils.getUserAgentString(appContext);

        //
        // Verify existence of some required permissions.
        //
        ManifestValidator.validate(appContext);

        Utils.initCCSString(appContext);
        Utils.setApplicationContext(appContext);
        UiExceptionHandlerManager.init();
        RequestManager.initRquestManager(appContext);
        HostsProviderManager.init(appContext);
        CookieManager.initCookieManager(appContext);

        sDebugBridge = FeatureFactory.getDebugFeature();

        // Needs Utils.setApplicationContext above to have run, since the throwaway WebView is
        // built from that context.
        setWebViewRedneringPriority(WebSettings.RenderPriority.LOW);
        // Runs after the earlier steps, so a call from a non-UI thread has already set the
        // initialized flag and built the SDK objects before the WrongThreadException is thrown.
        Utils.checkIsUiThread();
        IDownloadTracker tracker = FeatureFactory.getDTrackFeature();
        // The download-tracking feature may be absent, so null is skipped rather than treated as
        // an error.
        if (tracker != null) {
            tracker.sendDTRequestIfNeeded(appContext);
        }
        sLog.logDebug(TAG, "Rentavik SDK was successfully initilaized.");
    }

    /**
     * Stops SDK. It should be called when SDK is no more used in your application
     * in order not to use unnecessary CPU/Network resources.
     * <p>The best place to call it is at Activity.onDestroy() method if your Activity(s) use SDK Views.</p>
     * @param context    Context that should be used to perform this operations in correct way
     */
    public static void shutdown(Context context) throws WrongThreadException {
        // Checked first, so a wrong-thread call stops before any resource is released.
        Utils.checkIsUiThread();
        RequestManager.shutdown(context);
        UiExceptionHandlerManager.cleanUp();
        SdCardWatchingService.stopWatching();
        // Only tasks under these two names are aborted; other pending tasks keep running.
        AbortableAsyncTask.abortAllRequests("IP list request");
        AbortableAsyncTask.abortAllRequests(DownloadTrackingManager.TAG);
        ServerConfigurationService.shutdown();
        CacheManager.releaseCaches();
        // Shutdown does not clear the initialized flag, so wasInit still returns true afterwards.
        AdaptorFactoryCache.destroy();

    }
    
    
    /**
     * Indicates whether Rentavik SDK was initalized in this process or not.
     * @return {@code true} if Rentavik SDK was initalized, {@code false} otherwise
     */
    public static boolean wasInit(){
        // Reports only that init was entered at least once, not that it completed.
        return sIsInitialized;
    }
    
    /**
     * Changes webView rendering priority.  Rentavik SDK by default sets webView rendring priority to {@code RenderPriority.LOW} during
     * initialization.
     * @param renderPriority priority value set by parameter
     * @see android.webkit.WebSettings#setRenderPriority(WebSettings.RenderPriority)
     */
    public static void setWebViewRedneringPriority(WebSettings.RenderPriority renderPriority)
            throws RentavikSdkNotInitializedException {
        if(!sIsInitialized){
            throw new RentavikSdkNotInitializedException(NOT_INITIALIZED_MESSAGE);
        }
        // The WebView is never attached or kept; only the setting change made through it matters.
        WebView webView = new WebView(Utils.getApplicationContext());
        webView.getSettings().setRenderPriority(renderPriority);
    }

    /**
     * Provides access to the debug API.
     * @hide
     * @return debug bridge obtained during initialization
     */
    public static IDebugBridge getDebugBridge() {
        // Null before init, and null if the feature factory supplied no debug feature.
        return sDebugBridge;
    }


    /**
     * Returns Rentavik SDK version
     * @return Version of SDK
     */
    public static String getSdkVersion() throws RentavikSdkNotInitializedException {
        if(!sIsInitialized){
            throw new RentavikSdkNotInitializedException(NOT_INITIALIZED_MESSAGE);
        }
        return Constants.SDK_VERSION;
    }

}
