/*
 * Decides how each library request is started: it checks connectivity through a shared
 * ConnectivityManager, then either builds and runs a request task with the caller's callback or
 * reports onNoConnection and returns null. The connectivity manager and the broadcast receiver are
 * static and shared by the whole process, so initCore or initRquestManager must run before the
 * static ad and server-list requests can see a network; until then, and after shutdown, isOnline
 * is false. Each instance owns a ResponseSaver, and its first ad request may be answered from the
 * saved response before any network request is made.
 */
package com.rentavik.lib.network.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.rentavik.lib.downloadtracker.TrackDownloadRequest;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.service.IHostProvider;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.PrioritizedAsyncTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the network requests of the library and watches the network state.
 */
public final class RequestManager
{
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "RequestManager";
    // list of rentavikViews which have scheduled requests for some sessionLifeMills.
    // all of them should start request task if network state changes from disconnected to connected
    private static final List<RentavikView> VIEWS = new ArrayList<RentavikView>(10);

    /**
     * Created once by initCore from the application context and set back to null by shutdown;
     * isOnline and getConnectionInfo treat null as not initialized.
     */
    private static ConnectivityManager sConnectivityManager;
    private static TelephonyManager sTelephonyManager;
    /**
     * Set by the first call to the instance makeAdRequest that starts a cache load, so each
     * RequestManager tries its saved response at most once and every later call goes straight to
     * the network.
     */
    private boolean mCachedLoaded;

    /**
     * Non-null only while registered; initRquestManager uses it as the guard against registering
     * twice, and shutdown unregisters it and clears it.
     */
    private static BroadcastReceiver sNetworkStateReceiver;
    
    /**
     * Given the application context rather than the caller, and keyed by the view id passed to the
     * constructor.
     */
    private final ResponseSaver<ResponseBean> mResponseSaver;

    /**
     * Used as data transfer object to isolate request local parameters away from 
     * static context.
     */
    public static class RequestDataObject<T>
    {
        final String mRentavikViewId;
        final ICookieRequest mObjectToPost;
        final Class<T> mTargetClass;
        final String mUri;
        /**
         * Handed to the request task by execute; when offline, onNoConnection calls it only if it
         * is non-null.
         */
        IRequestCallback<T> mCallback;
        /**
         * Optional and left null by the first constructor; only makeIpListRequest reads it, and
         * only when it is non-null.
         */
        IHostProvider mHostProvider;

        public RequestDataObject(String uri, ICookieRequest objectToPost,
                String rentavikViewId, IRequestCallback<T> callback,
                Class<T> targetClass)
        {
            this.mUri = uri;
            this.mObjectToPost = objectToPost;
            this.mRentavikViewId = rentavikViewId;
            this.mCallback = callback;
            this.mTargetClass = targetClass;
        }

        public RequestDataObject(String uri, ICookieRequest objectToPost,
                String rentavikViewId, IRequestCallback<T> callback,
                Class<T> targetClass, IHostProvider hostProvider)
        {
            this(uri, objectToPost, rentavikViewId, callback, targetClass);
            this.mHostProvider = hostProvider;
        }
    }

    /**
     * Immutable snapshot of the active network as built by getConnectionInfo; the code is one of
     * the three type constants below.
     */
    public static class ConnectionInfo {
        
        public static final int UNKNOWN_TYPE = 0;
        public static final int MOBILE_TYPE = 1;
        public static final int WIFI_TYPE = 2;
        
        private final String mTypeName;
        private final String mSubtipeName;
        private final int mCode;

        public ConnectionInfo(String typeName, String subtipeName, int code) {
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
            return MessageFormat.format(
                    "ConnectionInfo [mCode={0}, mSubtipeName={1}, mTypeName={2}]", mCode, mSubtipeName,
                    mTypeName);
        }
    }
    
    public RequestManager(Context caller, String rentavikViewsId) {
        mResponseSaver = new ResponseSaver<ResponseBean>(caller.getApplicationContext(), rentavikViewsId);
    }

    /**
     * Answers the first call from the saved response when the saver allows loading, returning the
     * cache task so the caller can abort it; on an empty cache that task starts the network
     * request itself. Every other call, and the first one when loading is not allowed, goes to the
     * static makeAdRequest with canBeCancelled true, which returns null when offline.
     */
    public IAbortableRequest makeAdRequest(
            RequestDataObject<ResponseBean> dataTO) {
        if (!mCachedLoaded && mResponseSaver.isAllowedToLoad()) {
            final LoadResponseTask loadResponseTask = new LoadResponseTask(dataTO, mResponseSaver, this);
            loadResponseTask.execute();
            // When LoadResponseTask later calls back into this method on an empty cache, this flag
            // makes it take the else branch, so a network request is made instead of a second
            // cache load.
            mCachedLoaded = true;
            return loadResponseTask;
        } else {
            return makeAdRequest(dataTO, true);
        }
    }
    
    /**
     * Add RentavikView to WatcherList, in case if this view sends request, 
     * fails, and will be waiting for network connectivity to appear
     * RequestManager does it only for views which have sessionLifeuMills not null
     */
    public static void addToNetworkStateWatcher(RentavikView rentavikView)
    {
        // Kept free of duplicates, so a view is restarted at most once per connectivity broadcast.
        if (!VIEWS.contains(rentavikView))
        {
            VIEWS.add(rentavikView);
        }
    }

    /**
     * Remove RentavikView from WatcherList
     * if rentavikView was waiting for network connectivity, it should be removed
     * from wachtList after fail requests
     */
    public static void removeFromNetworkStateWatcher(RentavikView rentavikView)
    {
        VIEWS.remove(rentavikView);
    }

    /**
     * Makes request to ad server and get back response. Returns the started
     * request task, or null if there is no network connection.
     */
    public static <T> AbortableAsyncTask<T> makeAdRequest(
            RequestDataObject<T> dataTO, boolean canBeCancelled)
    {
        // Offline also covers the case where initCore has not run yet, because isOnline is false
        // without a ConnectivityManager.
        if (isOnline())
        {
            final RentavikRequestTask<T> mAdRequesAsynctTask = new RentavikRequestTask<T>(
                    dataTO.mObjectToPost, dataTO.mUri, dataTO.mTargetClass,
                    dataTO.mRentavikViewId);

            mAdRequesAsynctTask.setCanBeAborted(canBeCancelled);

            return execute(mAdRequesAsynctTask, dataTO);
        }
        else
        {
            onNoConnection(dataTO.mCallback);
            return null;
        }
    }

    public static <T> AbortableAsyncTask<T> makeIpListRequest(
            RequestDataObject<T> dataTO)
    {
        if (isOnline())
        {
            // Same path as makeAdRequest, but builds a DownloadServerListTask and, if a host
            // provider was given, sets it before the task starts.
            final RentavikRequestTask<T> request = new DownloadServerListTask<T>(
                    dataTO.mObjectToPost, dataTO.mUri, dataTO.mTargetClass,
                    dataTO.mRentavikViewId);

            if (dataTO.mHostProvider != null)
            {
                request.setHostProvider(dataTO.mHostProvider);
            }
            return execute(request, dataTO);
        }
        else
        {
            onNoConnection(dataTO.mCallback);
            return null;
        }
    }

    public static AbortableAsyncTask<String> makeDownloadTrackRequest(
            Context caller, String deviceId, String rentavikViewId,
            IRequestCallback<String> callback)
    {
        // Unlike the ad and server-list requests, this fills the connectivity manager itself, so
        // it works even before initRquestManager.
        initCore(caller);
        if (isOnline())
        {
            final TrackDownloadRequest request = new TrackDownloadRequest(
                    rentavikViewId, caller, deviceId);

            request.setCallback(callback);
            request.setCanBeAborted(false);
            return (AbortableAsyncTask<String>) request.execute();
        }
        else
        {
            onNoConnection(callback);
            return null;
        }
    }

    public static AbortableAsyncTask<Void> makeTrackEventRequest(
            String remoteUrl, String rentavikViewId)
    {
        // A null URL is dropped quietly, before connectivity is checked or anything is logged.
        if (remoteUrl == null)
        {
            return null;
        }
        if (isOnline())
        {
            final SingleHostRequest<Void> request = new SingleHostRequest<Void>(
                    remoteUrl, rentavikViewId);
            request.setCanBeAborted(false);
            return (AbortableAsyncTask<Void>) request.execute();
        }
        else
        {
            // Tracking events carry no callback, so when offline only the warning is logged.
            onNoConnection(null);
            return null;
        }
    }

    /**
     * Shared tail of the ad and server-list requests: it attaches the callback, starts the task
     * and returns it so the caller can abort it.
     */
    private static <T> AbortableAsyncTask<T> execute(
            RentavikRequestTask<T> mAdRequesAsynctTask,
            RequestDataObject<T> dataTO)
    {
        // The RequestManager does not keep dataTO objects and shoudn't keep link on callback
        mAdRequesAsynctTask.setCallback(dataTO.mCallback);
        mAdRequesAsynctTask.execute();
        return mAdRequesAsynctTask;
    }
    
    /**
     * Always logs; the callback is optional, and requests without one pass null.
     */
    private static void onNoConnection(IRequestCallback<?> callback) {
        LOG.logWarning(TAG, "No network connection available. Can not call for ads.");
        if (callback != null) {
            callback.onNoConnection();
        }
    }
    
    /**
     * Initialize connectivityReceiver and networkState listener.
     * This method can be called by some Rentavik View, which want to delay his
     * autorefresh request, until network connection appears.
     * So any views which use autorefresh should call this method
     */
    public synchronized static void initRquestManager(Context mayBeCaller)
    {
        initCore(mayBeCaller);
        Context context = mayBeCaller.getApplicationContext();
        // Repeated calls register only one receiver; initCore still runs each time but only fills
        // managers that are still null.
        if (sNetworkStateReceiver == null)
        {
            sNetworkStateReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // The broadcast arrives on every connectivity change, so the current state is
                    // read again here; a network that is connected or still connecting counts as
                    // online.
                    if (isOnline())
                    {
                        LOG.logDebug(TAG, "Network connected. " + "Resuming " +
                                        "autorefresh if any...");
                        for (final RentavikView view : VIEWS)
                        {
                            // Only views with a positive default session life are restarted; the
                            // other watched views stay in the list untouched.
                            if (view.getDefaultSessionLife() > 0)
                            {
                                view.startDelayedRequest();
                            }
                        }
                    }
                    else
                    {
                        LOG.logDebug(TAG, "Network disconnected.");
                    }
                }
            };

            final IntentFilter filter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context so that shutdown, which converts its argument
            // to the application context, unregisters it on the same object.
            context.registerReceiver(sNetworkStateReceiver, filter);
        }
    }

    private static void initCore(Context mayBeCaller)
    {
        Context context = mayBeCaller.getApplicationContext();
        if (sConnectivityManager == null)
        {
            sConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (sTelephonyManager == null)
        {
            sTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
    }
    
    public synchronized static void shutdown(Context context)
    {
        if (sNetworkStateReceiver != null) {
            LOG.logInfo(TAG, "Unregistering network reciever...");
            context = context.getApplicationContext();
            context.unregisterReceiver(sNetworkStateReceiver);
        }
        sNetworkStateReceiver = null;
        
        // From here on isOnline is false and getConnectionInfo returns the unknown default until
        // initCore runs again.
        sConnectivityManager = null;
    }

    /**
     * @return true if the network is active and can make network requests
     * at this time, false otherwise or if the request manager is not initialized
     */
    public static boolean isOnline()
    {
        if (sConnectivityManager != null)
        {
            NetworkInfo info = sConnectivityManager.getActiveNetworkInfo();
            if (info == null)
            {
                return false;
            }

            // A network that is still connecting already counts as online.
            return info.isConnectedOrConnecting();
        }
        return false;
    }
    
    public static ConnectionInfo getConnectionInfo() {
        // Default returned when the manager is not initialized, when no network is active, or for
        // any type other than Wi-Fi or mobile; for example an Ethernet network gives code 0
        // (UNKNOWN_TYPE), an empty type name and the subtype "unknown".
        ConnectionInfo result = new ConnectionInfo("", "unknown", 0);
        if (sConnectivityManager != null)
        {
            final NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
            
            if (networkInfo == null)
            {
                return result;
            }

            int netType = networkInfo.getType();
            
            if (netType == ConnectivityManager.TYPE_WIFI) {
                result = new ConnectionInfo(networkInfo.getTypeName(), 
                        networkInfo.getSubtypeName(), ConnectionInfo.WIFI_TYPE);
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                result = new ConnectionInfo(networkInfo.getTypeName(),
                        networkInfo.getSubtypeName(), ConnectionInfo.MOBILE_TYPE);
            }
        }
        
        return result;
    }
    
    /**
     * Loads the saved response in the background and, if there is none, starts the network request
     * in its place; abortRequest covers both stages.
     */
    private static class LoadResponseTask extends PrioritizedAsyncTask<ResponseBean> implements IAbortableRequest
    {

        private final ResponseSaver<ResponseBean> mResponseSaver;
        private final IRequestCallback<ResponseBean> mCallback;
        private final RequestDataObject<ResponseBean> mRequestObject;
        private IAbortableRequest mRequest;
        /**
         * Volatile because abortRequest may run on a different thread from the one that reads the
         * flag in performInBackground.
         */
        private volatile boolean mAborted;
        private final RequestManager mRequestManager;


        LoadResponseTask(RequestDataObject<ResponseBean> requestObject, ResponseSaver<ResponseBean> responseSaver, RequestManager requestMgr) {
            mRequestObject = requestObject;
            mResponseSaver = responseSaver;
            mCallback = requestObject.mCallback;
            mRequestManager = requestMgr;
        }

        @Override
        protected ResponseBean performInBackground()
        {
            ResponseBean loadedLastResponse = mResponseSaver.loadLastResponse();
            // Checked after the disk read, so an abort during the load suppresses the callback;
            // the value is still returned, but onPostExecute checks the flag again.
            if (!mAborted) {
                if (loadedLastResponse != null) {
                    // Marked so the callback can tell a cached response from a fresh one.
                    loadedLastResponse.setIsLoadedFromCache(true);
                    mCallback.onSuccessInBackground(loadedLastResponse);
                }
            }
            return loadedLastResponse;
        }

        @Override
        protected void onPostExecute(ResponseBean result)
        {
            if (!mAborted) {
                if (result != null) {
                    mCallback.onSuccessUi(result);
                } else {
                    // Goes back through the instance method; mCachedLoaded is already true, so
                    // this reaches the network with canBeCancelled true. The result is kept so a
                    // later abort reaches it, and it is null when offline.
                    mRequest = mRequestManager.makeAdRequest(mRequestObject);
                }
            }
        }

        @Override
        public void abortRequest()
        {
            mAborted = true;
            // Before the fallback starts, mRequest is null and only the flag stops the task; after
            // that the abort is forwarded to the network request.
            if (mRequest != null) {
                mRequest.abortRequest();
            }
        }

    }

    public ResponseSaver<ResponseBean> getResponseSaver()
    {
        return mResponseSaver;
    }
}
