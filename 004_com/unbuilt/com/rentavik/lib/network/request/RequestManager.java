/*
 * Turns a RequestDataObject or explicit arguments into a request task, starts it, and returns the
 * task, or returns null after a no-connection notice when the device is offline. All state is
 * static: initRquestManager must run before isOnline can ever return true, because until then
 * sConnectivityManager is null. The same method registers a connectivity receiver that, when a
 * broadcast arrives while online, restarts delayed requests on every view in VIEWS. Views join
 * VIEWS through addToNetworkStateWatcher, and shutdown unregisters the receiver so that a later
 * init builds it again.
 */
package com.rentavik.lib.network.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.service.IHostProvider;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for creation requests and manage them execution (launch in separate thread of
 * execution). Also watches network connection broadcasts to resume autorefresh of registered
 * views, and is responsible for calling corresponding callbacks if something went wrong.
 */
public final class RequestManager {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "RequestManager";

    /**
     * Simple transfer object for one request to server.
     * 
     */
    public static class RequestDataObject<T> {
        final ICookieRequest mObjectToPost;
        final String mUri;
        final IRequestCallback<T> mCallback;
        /**
         * Not final: it is only set by the six-argument constructor and is otherwise null, and
         * makeIpListRequest reads it.
         */
        IHostProvider mHostProvider;
        final Class<T> mTargetClass;
        final String mRentavikViewId;

        /**
         * Constructs new object with all required fields for execution.
         * 
         * @param uri
         *            uri of target resource
         * @param objectToPost
         *            object that predefines request content
         * @param callback
         *            will be invoked if server response will be successfully parsed
         * @param targetClass
         *            class of response entity
         */
        public RequestDataObject(String uri, ICookieRequest objectToPost, String rentavikViewId,
                IRequestCallback<T> callback, Class<T> targetClass) {
            super();
            this.mUri = uri;
            this.mObjectToPost = objectToPost;
            this.mRentavikViewId = rentavikViewId;
            this.mCallback = callback;
            this.mTargetClass = targetClass;
        }

        /**
         * Constructs new object with all required fields for execution(includes addition parameter
         * for specifying host provider)
         * 
         * @param uri
         *            uri of target resource
         * @param objectToPost
         *            object that predefines request content
         * @param callback
         *            will be invoked if server response will be successfully parsed
         * @param targetClass
         *            class of response entity
         * @param hostProvider
         *            host provider
         */
        public RequestDataObject(String uri, ICookieRequest objectToPost, String rentavikViewId,
                IRequestCallback<T> callback, Class<T> targetClass, IHostProvider hostProvider) {
            this(uri, objectToPost, rentavikViewId, callback, targetClass);
            this.mHostProvider = hostProvider;
        }

    }

    /**
     * Shared by the watcher methods and the connectivity receiver, which walks it on each
     * broadcast.
     */
    private static final List<RentavikView> VIEWS = new ArrayList<RentavikView>(10);

    private static ConnectivityManager sConnectivityManager;
    private static TelephonyManager sTelephonyManager;
    private static BroadcastReceiver sNetworkStateReceiver;

    private RequestManager() {
    }

    /**
     * The contains check keeps a view from being added twice, so a repeated call does not make the
     * receiver restart it twice.
     */
    public static void addToNetworkStateWatcher(RentavikView rentavikView) {
        if (!VIEWS.contains(rentavikView)) {
            VIEWS.add(rentavikView);
        }
    }

    public static void removeFromNetworkStateWatcher(RentavikView rentavikView) {
        VIEWS.remove(rentavikView);
    }

    /**
     * Ad requests are abortable by default, while track-show requests pass false so the show event
     * is never cut short.
     */
    public static <T> AbortableAsyncTask<T> makeAdRequest(RequestDataObject<T> requestData) {
        return makeAdRequest(requestData, true);
    }

    public static <T> AbortableAsyncTask<T> makeTrackShowRequest(RequestDataObject<T> requestData) {
        return makeAdRequest(requestData, false);
    }

    /**
     * The online check happens once, at creation time; a connection lost afterwards is handled by
     * the task, not here.
     */
    public static <T> AbortableAsyncTask<T> makeAdRequest(RequestDataObject<T> requestData,
            boolean canBeCancelled) {
        if (isOnline()) {
            RentavikRequestTask<T> request = new RentavikRequestTask<T>(requestData.mObjectToPost,
                    requestData.mUri, requestData.mTargetClass, requestData.mRentavikViewId);
            request.setCanBeAborted(canBeCancelled);
            return execute(request, requestData);
        } else {
            // The callback gets onNoConnection synchronously and the caller gets null, so callers
            // must handle a null task.
            onNoConnection(requestData.mCallback);
            return null;
        }
    }

    /**
     * Uses the DownloadServerListTask subtype, but reuses the same execute helper and so the same
     * callback wiring.
     */
    public static <T> AbortableAsyncTask<T> makeIpListRequest(RequestDataObject<T> requestData) {
        if (isOnline()) {
            RentavikRequestTask<T> request = new DownloadServerListTask<T>(requestData.mObjectToPost,
                    requestData.mUri, requestData.mTargetClass, requestData.mRentavikViewId);
            // Without a provider the task keeps whatever host provider it already has, so a null
            // provider is simply skipped.
            if (requestData.mHostProvider != null) {
                request.setHostProvider(requestData.mHostProvider);
            }
            return execute(request, requestData);
        } else {
            onNoConnection(requestData.mCallback);
            return null;
        }
    }

    public static AbortableAsyncTask<String> makeDownloadTrackRequest(Context context,
            String deviceId, String rentavikViewId, IRequestCallback<String> callback) {
        if (isOnline()) {
            TrackDownloadRequest trackDownloadRequest = new TrackDownloadRequest(rentavikViewId,
                    context, deviceId);
            trackDownloadRequest.setCallback(callback);
            // Download tracking is never abortable, like track events.
            trackDownloadRequest.setCanBeAborted(false);
            return (AbortableAsyncTask<String>) trackDownloadRequest.execute();
        } else {
            onNoConnection(callback);
            return null;
        }
    }

    public static AbortableAsyncTask<Void> makeTrackEventRequest(String eventUri,
            String rentavikViewId) {
        // A null URI returns null quietly: no warning is logged and no callback runs, unlike the
        // offline branch.
        if (eventUri == null) {
            return null;
        }
        if (isOnline()) {
            AbortableAsyncTask<Void> request = new SingleHostRequest<Void>(eventUri, rentavikViewId);
            request.setCanBeAborted(false);
            return (AbortableAsyncTask<Void>) request.execute();
        } else {
            // There is no callback for track events, so going offline only produces the log
            // warning.
            onNoConnection(null);
            return null;
        }
    }

    private static <T> AbortableAsyncTask<T> execute(RentavikRequestTask<T> request,
            RequestDataObject<T> requestDataTO) {
        // The callback is attached before execute so that it is already in place when the task
        // produces a result.
        request.setCallback(requestDataTO.mCallback);
        request.execute();
        return request;
    }

    /**
     * No connection case acceptable. It depends on developer whether he makes requests in debug
     * mode or no.
     * 
     * @param callback
     */
    private static void onNoConnection(IRequestCallback<?> callback) {
        // The warning is logged whether or not a callback was supplied.
        LOG.logWarning(TAG, "No network connection available. Can not call for ads.");
        if (callback != null) {
            callback.onNoConnection();
        }
    }

    /**
     * Synchronized and guarded by null checks, so repeated calls neither create the services again
     * nor register the receiver a second time.
     */
    public static synchronized void initRquestManager(Context context) {
        // The application context is used so that the receiver and the services are not tied to
        // the caller's own context.
        Context applicationContext = context.getApplicationContext();
        if (sConnectivityManager == null) {
            sConnectivityManager = (ConnectivityManager) applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (sTelephonyManager == null) {
            sTelephonyManager = (TelephonyManager) applicationContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (sNetworkStateReceiver == null) {
            sNetworkStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (RequestManager.isOnline()) {
                        LOG.logDebug(TAG, "Network connected. Resuming autorefresh if any...");
                        for (RentavikView view : VIEWS) {
                            // Only views with a positive default session life are restarted, and
                            // this happens on every online broadcast, not only on a change from
                            // offline to online.
                            if (view.getDefaultSessionLife() > 0) {
                                view.startDelayedRequest();
                            }
                        }
                    } else {
                        LOG.logDebug(TAG, "Network disconnected.");
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            applicationContext.registerReceiver(sNetworkStateReceiver, filter);
        }
    }

    /**
     * It must get a context of the same application, because the receiver is unregistered through
     * the application context it was registered with.
     */
    public static synchronized void shutdown(Context context) {
        if (sNetworkStateReceiver != null) {
            LOG.logInfo(TAG, "Unregistering network reciever...");
            context.getApplicationContext().unregisterReceiver(sNetworkStateReceiver);
        }
        // Clearing the connectivity manager makes isOnline return false from now on, until
        // initRquestManager runs again.
        sNetworkStateReceiver = null;
        sConnectivityManager = null;
    }

    public static boolean isOnline() {
        // Both cases count as offline: an uninitialised manager and the absence of an active
        // network.
        if (sConnectivityManager == null || sConnectivityManager.getActiveNetworkInfo() == null) {
            return false;
        }
        return sConnectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * The codes here belong to this class and are separate from the ConnectivityManager type
     * constants.
     */
    public static class ConnectionInfo {
        public static final int UNKNOWN_TYPE = 0;
        public static final int MOBILE_TYPE = 1;
        public static final int WIFI_TYPE = 2;

        private final String mTypeName;
        private final String mSubtipeName;
        private final int mCode;

        public ConnectionInfo(String typeName, String subtipeName, int code) {
            super();
            this.mTypeName = typeName;
            this.mSubtipeName = subtipeName;
            this.mCode = code;
        }

        public String getTypeName() {
            return mTypeName;
        }

        public String getSubtipeName() {
            return mSubtipeName;
        }

        public int getCode() {
            return mCode;
        }

        @Override
        public String toString() {
            return "ConnectionInfo [mCode=" + mCode + ", mSubtipeName=" + mSubtipeName
                    + ", mTypeName=" + mTypeName + "]";
        }

    }

    public static ConnectionInfo getConnectionInfo() {
        // This default stays in place when the manager is missing, no network is active, or the
        // network type is neither mobile nor Wi-Fi.
        ConnectionInfo cInfo = new ConnectionInfo("", "unknown", ConnectionInfo.UNKNOWN_TYPE);
        if (sConnectivityManager != null) {
            NetworkInfo info = sConnectivityManager.getActiveNetworkInfo();
            if (info != null) {
                int netType = info.getType();
                // For example, an active Wi-Fi network gives a ConnectionInfo with code 2
                // (WIFI_TYPE), carrying the type and subtype names that NetworkInfo reports.
                if (netType == ConnectivityManager.TYPE_MOBILE) {
                    cInfo = new ConnectionInfo(info.getTypeName(), info.getSubtypeName(),
                            ConnectionInfo.MOBILE_TYPE);
                } else if (netType == ConnectivityManager.TYPE_WIFI) {
                    cInfo = new ConnectionInfo(info.getTypeName(), info.getSubtypeName(),
                            ConnectionInfo.WIFI_TYPE);
                }
            }
        }
        return cInfo;
    }

}
