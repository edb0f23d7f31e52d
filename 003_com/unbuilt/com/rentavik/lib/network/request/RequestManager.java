/*
 * Creates and starts network request tasks for ads, show and event tracking, server lists and
 * download tracking. Each request starts only when isOnline reports a connection; otherwise the
 * callback's onNoConnection runs and null is returned. Static state holds the connectivity and
 * telephony services obtained by initCore, plus a receiver registered by initRquestManager that
 * restarts delayed requests on watched views when the network returns. isOnline stays false until
 * initCore has run, either through initRquestManager or makeDownloadTrackRequest. Each instance
 * owns a ResponseSaver for one view id. Its first makeAdRequest serves the saved response, and
 * later calls go to the server and save successful replies.
 */
package com.rentavik.lib.network.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.rentavik.lib.component.ComponentQueueElement;
import com.rentavik.lib.downloadtracker.TrackDownloadRequest;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.service.IHostProvider;
import com.rentavik.lib.ui.AdRequestCallback;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.LoggerExt;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RequestManager {
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "RequestManager";

    /**
     * Views restarted by the network receiver; add skips duplicates and the list has no
     * synchronization.
     */
    private static final List<RentavikView> VIEWS = new ArrayList<RentavikView>(10);

    /**
     * Set by initCore and cleared by shutdown; while null, isOnline and getConnectionInfo report
     * no connection.
     */
    private static ConnectivityManager sConnectivityManager;
    private static TelephonyManager sTelephonyManager;
    private static BroadcastReceiver sNetworkStateReceiver;

    private ResponseSaver<ResponseBean> mResponseSaver;

    /**
     * Turns true on the first makeAdRequest, so the saved response is read at most once per
     * instance.
     */
    private boolean mCachedLoaded;

    /**
     * Reads the saved response in the background. If one exists, the callback gets it on both the
     * background and UI paths. If none exists, it falls back to a server request through the
     * owning manager.
     */
    private static class LoadResponseTask extends AsyncTask<Void, Void, ResponseBean> implements IAbortableRequest {
        private final ResponseSaver<ResponseBean> mResponseSaver;

        private final RequestDataObject<ResponseBean> mRequestObject;
        private final IRequestCallback<ResponseBean> mCallback;
        private final RequestManager mRequestManager;
        /**
         * Volatile because it is written by abortRequest and read in doInBackground on the
         * background thread.
         */
        private volatile boolean mAborted;
        /**
         * Null until onPostExecute starts a server request, and still null if that request found
         * no connection.
         */
        private IAbortableRequest mRequest;

        LoadResponseTask(RequestDataObject<ResponseBean> requestObject, ResponseSaver<ResponseBean> responseSaver,
                RequestManager requestMgr) {
            mRequestObject = requestObject;
            mResponseSaver = responseSaver;
            mCallback = requestObject.mCallback;
            mRequestManager = requestMgr;
        }

        @Override
        protected ResponseBean doInBackground(Void... params) {
            ResponseBean loadedLastResponse = mResponseSaver.loadLastResponse();
            if (!mAborted) {
                if (loadedLastResponse != null) {
                    mCallback.onSuccessInBackground(loadedLastResponse);
                }
            }

            return loadedLastResponse;
        }

        @Override
        protected void onPostExecute(ResponseBean result) {
            if (!mAborted) {
                if (result != null) {
                    mCallback.onSuccessUi(result);
                } else {
                    // no cached response, so request it from the server.
                    mRequest = mRequestManager.makeAdRequest(mRequestObject);
                }
            }
        }

        @Override
        public void abortRequest() {
            mAborted = true;
            // An abort before onPostExecute only sets the flag, which stops the server request
            // from being started at all.
            if (mRequest != null) {
                mRequest.abortRequest();
            }
        }

    }

    /**
     * Passes results on to the wrapped callback and then saves them. For an AdRequestCallback, the
     * result is saved only when it has at least one queue element; results for any other callback
     * are always saved.
     */
    private static class CacheResponseCallback<T extends Serializable> extends DefaultRequestCallbackWrapper<T> {

        private final ResponseSaver<T> mResponseSaver;

        CacheResponseCallback(IRequestCallback<T> originalCallback, ResponseSaver<T> responseSaver) {
            super(originalCallback);
            mResponseSaver = responseSaver;
        }

        @Override
        public void onSuccessInBackground(T result) {
            // The original callback runs first, so the save happens after it has handled the
            // result.
            super.onSuccessInBackground(result);

            IRequestCallback<T> originalCallback = getOriginalCallback();
            if (originalCallback instanceof AdRequestCallback) {
                AdRequestCallback callback = (AdRequestCallback)originalCallback;
                Collection<ComponentQueueElement> queueElements = callback.getQueueElements();
                if (queueElements != null && !queueElements.isEmpty()) {
                    mResponseSaver.saveLastResponse(result);
                }
            } else {
                mResponseSaver.saveLastResponse(result);
            }
        }
    }

    public RequestManager(Context context, String rentavikViewId) {
        // One saver per view id, built on the application context.
        mResponseSaver = new ResponseSaver<ResponseBean>(context.getApplicationContext(), rentavikViewId);
    }

    /**
     * The first call tries to obtain the last saved response using {@link LoadResponseTask}; later calls request the
     * server and save successful responses.
     * 
     * @param requestData
     * @return
     */
    public IAbortableRequest makeAdRequest(RequestDataObject<ResponseBean> requestData) {
        if (!mCachedLoaded) {
            LoadResponseTask loadResponseTask = new LoadResponseTask(requestData, mResponseSaver, this);
            loadResponseTask.execute();
            mCachedLoaded = true;
            return loadResponseTask;
        } else {
            IRequestCallback<ResponseBean> cacheWrapper = new CacheResponseCallback<ResponseBean>(requestData.mCallback,
                    mResponseSaver);
            // Overwrites the callback inside the caller's RequestDataObject, so passing the same
            // object again wraps the callback a second time.
            requestData.mCallback = cacheWrapper;
            // Abortable, and null when offline.
            final AbortableAsyncTask<ResponseBean> makeAdRequest = makeAdRequest(requestData, true);
            return makeAdRequest;
        }
    }

    public static void addToNetworkStateWatcher(RentavikView view) {
        // contains uses equals, so adding the same view twice keeps a single entry.
        if (!VIEWS.contains(view)) {
            VIEWS.add(view);
        }
    }

    public static void removeFromNetworkStateWatcher(RentavikView view) {
        VIEWS.remove(view);
    }

    /**
     * Not abortable and not wrapped with caching.
     */
    public static <T> AbortableAsyncTask<T> makeTrackShowRequest(RequestDataObject<T> requestData) {
        return makeAdRequest(requestData, false);
    }

    /**
     * @param <T> - type of response.
     * @param requestData - uri, object to post, Rentavik view id, callback and target class of the request.
     * @param canBeCancelled - whether the request can be aborted.
     * @return started request or null if there is no connection.
     */
    public static <T> AbortableAsyncTask<T> makeAdRequest(RequestDataObject<T> requestData, boolean canBeCancelled) {
        if (isOnline()) {
            RentavikRequestTask<T> request = new RentavikRequestTask<T>(requestData.mObjectToPost, requestData.mUri,
                    requestData.mTargetClass, requestData.mRentavikViewId);
            request.setCanBeAborted(canBeCancelled);
            return execute(request, requestData);
        } else {
            onNoConnection(requestData.mCallback);
            return null;
        }
    }

    public static <T> AbortableAsyncTask<T> makeIpListRequest( RequestDataObject<T> requestData ) {
        if (isOnline()) {
            RentavikRequestTask<T> request = new DownloadServerListTask<T>(requestData.mObjectToPost, requestData.mUri,
                    requestData.mTargetClass, requestData.mRentavikViewId);
            // Without a supplied provider, the task keeps its own default host provider; the abort
            // flag is not changed here.
            if (null != requestData.mHostProvider) {
                request.setHostProvider(requestData.mHostProvider);
            }
            return execute(request, requestData);
        } else {
            onNoConnection(requestData.mCallback);
            return null;
        }
    }


    /**
     * @param context
     * @param deviceId
     * @param rentavikViewId
     * @param callback
     * @return started request or null if there is no connection.
     */
    public static AbortableAsyncTask<String> makeDownloadTrackRequest(Context context, String deviceId,
            String rentavikViewId, IRequestCallback<String> callback) {
        // Runs initCore itself, so this works even if initRquestManager was never called.
        initCore(context);
        if (isOnline()) {
            TrackDownloadRequest trackDownloadRequest = new TrackDownloadRequest(rentavikViewId, context, deviceId);
            trackDownloadRequest.setCallback(callback);
            trackDownloadRequest.setCanBeAborted(false);
            return (AbortableAsyncTask<String>)trackDownloadRequest.execute();
        } else {
            onNoConnection(callback);
            return null;
        }
    }

    /*
     * Most simple http request. Will not perform repeat processes.
     */
    public static AbortableAsyncTask<Void> makeTrackEventRequest(String uri, String rentavikViewId) {
        // A null uri returns null without logging or calling a callback; the offline path logs but
        // has no callback to notify.
        if (uri == null) {
            return null;
        }
        if (isOnline()) {
            AbortableAsyncTask<Void> request = new SingleHostRequest<Void>(uri, rentavikViewId);
            request.setCanBeAborted(false);
            return (AbortableAsyncTask<Void>)request.execute();
        } else {
            onNoConnection(null);
            return null;
        }
    }

    /**
     * The callback is set before execute so the task has it from the start; the task itself is
     * returned, not execute's result.
     */
    private static <T> AbortableAsyncTask<T> execute(RentavikRequestTask<T> request, RequestDataObject<T> requestDataTO) {
        request.setCallback(requestDataTO.mCallback);
        request.execute();
        return request;
    }

    private static void onNoConnection(IRequestCallback<?> callback) {
        LOG.logWarning(TAG, "No network connection available. Can not call for ads.");
        if (callback != null) {
            callback.onNoConnection();
        }
    }

    /**
     * Synchronized with shutdown. The receiver is created and registered only while
     * sNetworkStateReceiver is null, so repeated calls register it once.
     */
    public static synchronized void initRquestManager(Context context) {
        initCore(context);
        Context applicationContext = context.getApplicationContext();

        if (sNetworkStateReceiver == null) {
            sNetworkStateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isOnline()) {
                        LOG.logDebug(TAG, "Network connected. Resuming autorefresh if any...");
                        for (RentavikView view : VIEWS) {
                            // Only views with a positive default session life are restarted;
                            // others stay idle after reconnection.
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

    private static void initCore(Context context) {
        // System services are looked up through the application context, and each is fetched only
        // once until shutdown.
        context = context.getApplicationContext();
        if (sConnectivityManager == null) {
            sConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (sTelephonyManager == null) {
            sTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    /**
     * After shutdown, isOnline returns false until initCore runs again; sTelephonyManager is kept.
     */
    public static synchronized void shutdown(Context context) {
        if (sNetworkStateReceiver != null) {
            LOG.logInfo(TAG, "Unregistering network reciever...");
            context.getApplicationContext().unregisterReceiver(sNetworkStateReceiver);
        }
        sNetworkStateReceiver = null;
        sConnectivityManager = null;
    }

    /**
     * A connection that is still being set up counts as online.
     */
    public static boolean isOnline() {
        NetworkInfo info;
        if (sConnectivityManager != null) {
            info = sConnectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return info.isConnectedOrConnecting();
        } else {
            return false;
        }
    }
    /**
     * Returns info about the active network connection, or an unknown one if it is not available.
     * ConnectivityManager.TYPE_MOBILE (0) - mobile type network
     * ConnectivityManager.TYPE_WIFI (1) - WIFI type network
     * @return connectionInfo
     */
    public static ConnectionInfo getConnectionInfo() {
        // The default is type name "", subtype "unknown" and UNKNOWN_TYPE. It is kept when there
        // is no service, no active network, or a type other than Wi-Fi or mobile. Wi-Fi maps to
        // WIFI_TYPE (2), not to ConnectivityManager's own value.
        ConnectionInfo cInfo = new ConnectionInfo("","unknown", ConnectionInfo.UNKNOWN_TYPE);
        if (sConnectivityManager != null){
            NetworkInfo info;
            info = sConnectivityManager.getActiveNetworkInfo();
            if (info == null) {
                return cInfo;
            } else {
                int netType = info.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    cInfo = new ConnectionInfo(info.getTypeName(),info.getSubtypeName(),ConnectionInfo.WIFI_TYPE);
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    cInfo = new ConnectionInfo(info.getTypeName(),info.getSubtypeName(),ConnectionInfo.MOBILE_TYPE);
                }
            }
        }
        return cInfo;
    }

    /**
     * Its codes are separate from the ConnectivityManager constants: unknown 0, mobile 1, Wi-Fi 2.
     */
    public static class ConnectionInfo {

        public static final int UNKNOWN_TYPE = 0;
        public static final int MOBILE_TYPE = 1;
        public static final int WIFI_TYPE = 2;

        private final String mTypeName;
        private final String mSubtipeName;
        private final int mCode;

        public ConnectionInfo(String typeName, String subtipeName, int code) {
            mTypeName = typeName;
            mSubtipeName = subtipeName;
            mCode = code;
        }

        public String getTypeName() { return mTypeName; }
        public String getSubtipeName() { return mSubtipeName; }
        public int getCode() { return mCode; }

        @Override
        public String toString() {
            return MessageFormat.format(
                    "ConnectionInfo [mCode={0}, mSubtipeName={1}, mTypeName={2}]",
                    mCode, mSubtipeName, mTypeName);
        }
    }

    /**
     * mCallback and mHostProvider are not final; makeAdRequest replaces mCallback with a caching
     * wrapper.
     */
    public static class RequestDataObject<T> {
        final ICookieRequest mObjectToPost;
        final String mUri;
        final String mRentavikViewId;
        final Class<T> mTargetClass;
        IHostProvider mHostProvider;
        IRequestCallback<T> mCallback;

        public RequestDataObject(String uri, ICookieRequest objectToPost, String rentavikViewId,
                IRequestCallback<T> callback, Class<T> targetClass) {
            mUri = uri;
            mObjectToPost = objectToPost;
            mRentavikViewId = rentavikViewId;
            mCallback = callback;
            mTargetClass = targetClass;
        }

        public RequestDataObject( String uri, ICookieRequest objectToPost, String rentavikViewId,
                                  IRequestCallback<T> callback, Class<T> targetClass,
                                  IHostProvider hostProvider ) {
            this(uri, objectToPost, rentavikViewId, callback, targetClass);
            mHostProvider = hostProvider;
        }
    }

}
