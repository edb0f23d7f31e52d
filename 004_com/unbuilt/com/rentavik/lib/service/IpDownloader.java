package com.rentavik.lib.service;

import android.content.Context;
import android.util.Log;

import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Downloads list of server ip addresses from RentavikServer.
 * Fetches current list from the cache file in the application's private storage.
 * If ip file hasn't been created or created more than one day ago,
 * new list of servers will be retrieved.
 */
final class IpDownloader {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "IpDownloader";
    /**
     * Shared immutable-by-convention empty result; returned to callers, so adding to it would leak
     * entries into every later empty result.
     */
    private static final List<String> EMPTY_ARRAY_LIST = new ArrayList<String>();

    /**
     * Time during which ip file is actual.
     */
    private static final long MILLISEC_IN_DAY = 60 * 60 * 1000 * 24;
    /**
     * One Gson instance is reused for every parse.
     */
    private static final Gson GSON = new Gson();

    /**
     * Anonymous TypeToken subclass keeps the generic ArrayList<String> type so Gson builds a list
     * of strings rather than raw objects.
     */
    private static final Type LIST_TYPE = new TypeToken<ArrayList<String>>() {}.getType();

    final String mFileName;
    final String mUri;
    private final List<String> mIpList;
    /**
     * Stays null when the constructor gets a null context; every file operation checks it and then
     * only logs.
     */
    private Context mContext;
    private File mCacheFile;
    private final IHostProvider mHostProvider;
    /**
     * Helps IP downloader understand if request of defaults Rentavik servers has been sent.
     * If it's true DON'T try to make this request.
     * Otherwise make this request.
     */
    volatile boolean mInProgress;

    /**
     * Creates an instance of {@link IpDownloader}
     *
     * @param context Context for cache file management
     * @param fileName name of a cache file for IPs
     * @param serverUri link to get ips from
     */
    IpDownloader(final Context context, final String fileName,
                 final String serverUri, final IHostProvider hostProvider) {
        mFileName = fileName;
        mUri = serverUri;
        mHostProvider = hostProvider;
        mIpList = new ArrayList<String>();
        if (context != null) {
            // Application context is kept so the downloader does not hold an Activity alive.
            mContext = context.getApplicationContext();
        } else {
            LOG.logInfo(TAG, "Can't run server list update with null context.");
        }
    }

    /**
     * Saves passed addresses to file
     *
     * @param listOfServers list of server addresses to be saved
     */
    void saveIPsToFile(final String listOfServers) {
        try {
            // An empty body or an empty JSON array never overwrites the cache, so the previous
            // list survives a bad download.
            if (!listOfServers.isEmpty() && !listOfServers.equals("[]")) {
                if (mContext != null) {
                    FileOutputStream fos = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.write(listOfServers);
                    osw.flush();
                    osw.close();
                    // Refreshing mCacheFile lets loadIpsIfNeed read the new modification time as
                    // the freshness stamp.
                    mCacheFile = mContext.getFileStreamPath(mFileName);
                } else {
                    LOG.logInfo(TAG, "Can't save ip addresses with null context passed. " +
                        "Call updateList first!");
                }
            } else {
                LOG.logInfo(TAG, "Can't save ip addresses because of the servers list is empty!");
            }
        } catch (IOException e) {
            LOG.logThrowable(TAG, e);
        }
        // Cleared on every outcome, including write failure, so a later stale check can start a
        // new download.
        mInProgress = false;
    }

    /**
     * Reads IP list from cache file.
     * If file hasn't been created or it's out of date, makes a request which retrieves list of IPs
     * from RentavikServer.
     * When the request of list will be finished new data will me obtained on the next request.
     *
     * @return {@link List} of ip addresses
     */
    private List<String> readCachedList() {
        List<String> list = readList();
        if (!list.isEmpty()) {
            LOG.logDebug(TAG, "Retrieved {0} from cache ip file.", list);
            // Appends rather than replaces; this path is reached only from getIpList when mIpList
            // is empty.
            mIpList.addAll(list);
        } else {
            // Starts a download at most once while one is pending; the caller gets an empty list
            // now and the fresh data on a later call.
            loadIpsIfNeed();
            LOG.logDebug(TAG, "Retrieved {0} because of stale ip file.", EMPTY_ARRAY_LIST);
        }
        return mIpList;
    }


    /**
     * Reads list of ip addresses from a file (stored as JSON array)
     *
     * @return List of ip addresses
     */
    private List<String> readList() {
        try {
            if (mContext != null) {
                FileInputStream fIn = mContext.openFileInput(mFileName);
                InputStreamReader isr = new InputStreamReader(fIn);
                // Reads chunks of 1024 chars until the end of the file.
                char[] inputBuffer = new char[1024];
                final StringBuilder content = new StringBuilder();
                int count;
                while ((count = isr.read(inputBuffer)) != -1) {
                    content.append(inputBuffer, 0, count);
                }
                return parseList(content.toString());
            } else {
                LOG.logInfo(TAG, "Can't read list of addresses with null context passed. " +
                        "Call updateList first!");
            }
        } catch (IOException e) {
            LOG.logDebug(TAG, "IP cache file not found. It might has not been created yet. "
                    + "It will be automatically created with new reuqest to Rentavik server.");
        }
        return EMPTY_ARRAY_LIST;
    }


    /**
     * Trys to deserealize {@link String} object to {@link List} list.
     *
     * @param list List of ip addresses as {@link String}
     * @return List of ip addresses
     */
    private static List<String> parseList(final String list) {
        List<String> parsedList = null;
        try {
            // String.trim removes all chars up to U+0020, which includes the NUL padding from
            // readList.
            parsedList = GSON.fromJson(list.trim(), LIST_TYPE);
        } catch (Exception e) {
            LOG.logInfo(TAG, "Error while deserealizing list of server ip's {0}: {1}", list
                .toString(), Log.getStackTraceString(e));
            // Any parse error, including malformed or truncated JSON, yields the shared empty list
            // instead of an exception.
            parsedList = EMPTY_ARRAY_LIST;
        }
        return parsedList;
    }

    /**
     * Checks if it's necessary to call renewal of cache file.
     * And makes request to Rentavik server in this case.
     */
    private boolean loadIpsIfNeed() {
        // Without a context nothing is downloaded and the cache counts as stale.
        if(mContext == null)
        	return false;
        readCacheFile(mContext);
        boolean result = true;

        final long lastModDate;

        if (mCacheFile != null) {
            lastModDate = mCacheFile.lastModified();
        } else {
            // With no cache file the stamp is zero, so the expiry falls one day after the epoch
            // and is always in the past.
            lastModDate = 0;
        }

        // For example, a file modified at 1,000,000 ms stays fresh until 87,400,000 ms (1,000,000
        // + 86,400,000).
        final long uptodate = lastModDate + MILLISEC_IN_DAY;
        if (System.currentTimeMillis() > uptodate) { // if time expired
            // recreate file!
            if (!mInProgress) {
                LOG.logInfo(TAG, "Ip cache file is stale. Downloading actual...");
                /*
                 * Starts downloading of fresh server list only if it hasn't already started.
                 */
                mInProgress = true;
                // expired
                // so we try to read IPs and then restart file init
                RequestManager.makeIpListRequest(createRequestTO());
            } else {
                LOG.logDebug(TAG, "Request of default Burslty servers is in progress...");
            }
            // Stale means false even while a download is pending, so callers drop their in-memory
            // list.
            result = false;
        } else {
            LOG.logInfo(TAG, "Ip cache file is actual. Expiration date is: {0}",
                new Date(uptodate));
        }

        return result;
    }

    /**
     *
     * @return created new request data TO
     */
    private RequestManager.RequestDataObject<String> createRequestTO() {
        return new RequestManager.RequestDataObject<String>(mUri, null, "IP list request",
            new IpListCallback(this), String.class, mHostProvider);
    }

    /**
     * Retrieves list of servers from cache file
     *
     * @return List of ip addresses
     */
    List<String> getIpList() {
        LOG.logDebug(TAG, "Retrieving Burslty servers...");
        List<String> result = null;
        // First call or after a stale result: fills mIpList from the file or triggers a download.
        if (mIpList.isEmpty()) {
            result = readCachedList();
        } else {
            if (!loadIpsIfNeed()) {
                // A stale file empties the in-memory list so the next call rereads the file once a
                // download has replaced it.
                mIpList.clear();
                result = EMPTY_ARRAY_LIST;
                LOG.logDebug(TAG, "Retrieved {0} because of stale ip file.", result);
            } else {
                // Returns a copy so callers cannot change the cached list; the readCachedList path
                // returns mIpList itself.
                result = new ArrayList<String>(mIpList);
                LOG.logDebug(TAG, "Retrieved {0} from ip file cache.", mIpList);
            }
        }
        return result;
    }

    /**
     * Ip downloaded callback.
     * Saves downloaded list with ip addresses.
     */
    private static class IpListCallback extends DefaultRequestCallback<String> {
        private final IpDownloader mIpService;
        /**
         * An instance of callback with {@link IpDownloader}.
         *
         * @param ipService instance of {@link IpDownloader}
         */
        IpListCallback(final IpDownloader ipService) {
            mIpService = ipService;
        }

        @Override
        public void onFailInBackground(final String processResult) {
            LOG.logWarning(TAG, "Could not download server ip list. Using default.");
            // Only the flag is reset; the old cache file, if any, is left untouched.
            mIpService.mInProgress = false;
        }

        @Override
        public void onSuccessInBackground(final String processResult) {
            mIpService.saveIPsToFile(processResult);
        }
    }

    /**
     * Finds and saves file where ip file is stored.
     *
     * @param ctxt Context of application
     */
    private void readCacheFile(Context ctxt) {
        final File file = ctxt.getFileStreamPath(mFileName);
        // A missing file leaves any earlier mCacheFile value in place.
        if (file.exists()) {
            mCacheFile = file;
        }
    }
}
