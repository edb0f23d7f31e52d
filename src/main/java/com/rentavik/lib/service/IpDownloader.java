package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provides Rentavik IP addresses cached to file or downloaded from server upon
 * request.
 *
 */
final class IpDownloader {
    /**
     * An empty array list to be returned when ip list is empty
     */
    private static final List<String> EMPTY_ARRAY_LIST = new ArrayList<String>();

    /**
     * Tag for the LoggerExt messages.
     */
    private static final String TAG = "IpDownloader";

    /**
     * Logger.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Milliseconds in day = 60 * 60 * 24 * 1000
     */
    private static final long MILLISEC_IN_DAY = 1000 * 60 * 60 * 24;

    /**
     * File name of cached ips.
     */
    final String mFileName;

    /**
     * Server URI.
     */
    final String mUri;

    /**
     * Server downloading flag.
     */
    volatile boolean mInProgress;

    /**
     * List of Rentavik IP addresses.
     */
    private final List<String> mIpList;

    /**
     * Current application context.
     */
    private Context mContext;

    /**
     * Cache file.
     */
    private File mCacheFile;
    private final IHostProvider mHostProvider;

    /**
     * Constructor.
     * 
     */
    IpDownloader(final Context context, final String fileName, final String serverUri, 
            final IHostProvider hostProvider) {
        // A null context is accepted; every file operation then only logs and reports an empty
        // list.
        mFileName = fileName;
        mUri = serverUri;
        mHostProvider = hostProvider;
        mIpList = new ArrayList<String>();

        if (context != null) {
            mContext = context.getApplicationContext();
        } else {
            LOG.logInfo(TAG, "Can't run server list update with null context.");
        }
    }

    /**
     * This method is used to save current list of IPs from server to a file.
     * 
     * @param listOfServers - string that represents list of servers that needs
     *            to be saved
     */
    void saveIPsToFile(final String listOfServers) {
        try {
            // An empty body or an empty JSON array is not written, so the previous cache file
            // stays in place.
            if (listOfServers.equals("")
                    || listOfServers.equals("[]")) {
                LOG.logInfo(TAG, "Can't save ip addresses because of the servers list is empty!");
            } else {
                if (mContext != null) {
                    final FileOutputStream fos = mContext.openFileOutput(
                            mFileName, Context.MODE_PRIVATE);
                    final OutputStreamWriter osw = new OutputStreamWriter(fos);
                    osw.write(listOfServers);
                    osw.flush();
                    osw.close();
                    // Remembering the file lets the staleness check use its modification time
                    // right away.
                    mCacheFile = mContext.getFileStreamPath(mFileName);
                } else {
                    LOG.logInfo(TAG, "Can't save ip addresses with null context passed. Call updateList first!");
                }
            }
        } catch (final IOException e) {
            LOG.logThrowable(TAG, e);
        }
        // Cleared after every attempt, successful or not, so a later stale check may send a new
        // request.
        mInProgress = false;
    }

    /**
     * Read the cached list. If file is absent, outdated or corrupted or an
     * empty array list is appropriated.
     * 
     * @return list of cached server ips.
     */
    private List<String> readCachedList() {
        final List<String> list = readList();
        if (!list.isEmpty()) {
            LOG.logDebug(TAG, "Retrieved {0} from cache ip file.", list);
            // Appends rather than replaces; this runs only while the in-memory list is empty.
            mIpList.addAll(list);
        } else {
            // nothing cached: a new request to Rentavik servers may be
            // fired in order to update the cached ip file
            loadIpsIfNeed();
            LOG.logDebug(TAG, "Retrieved {0} because of stale ip file.",
                    EMPTY_ARRAY_LIST);
        }
        return mIpList;
    }

    /**
     * Reads the cached ip file and parses it as a JSON list of strings.
     * 
     * @return parsed list or an empty list if the file can't be read
     */
    private List<String> readList() {
        FileInputStream fIn = null;
        InputStreamReader isr = null;
        List<String> result;
        try {
            if (mContext != null) {
                fIn = mContext.openFileInput(mFileName);
                isr = new InputStreamReader(fIn);

                // The file is read in chunks of 1024 characters until its end.
                final char[] inputBuffer = new char[1024];
                final StringBuilder content = new StringBuilder();
                int count;
                while ((count = isr.read(inputBuffer)) != -1) {
                    content.append(inputBuffer, 0, count);
                }
                // Only the characters actually read end up in the string that is parsed.
                result = Utils.fromJsonToListOfStrings(content.toString());

            } else {
                LOG.logInfo(TAG, "Can't read list of addresses with null context passed. Call updateList first!");
                result = EMPTY_ARRAY_LIST;
            }
        } catch (final IOException e) {
            result = EMPTY_ARRAY_LIST;
            LOG.logDebug(TAG, "IP cache file not found. It might has not been created yet. "
                        + "It will be automatically created with new reuqest to Rentavik server.");
        } finally {
            if (fIn != null) {
                Utils.closeStream(fIn);
            }
            if (isr != null) {
                Utils.closeStream(isr);
            }
        }
        return result;
    }

    /**
     * This method checks that ips file is still actual, and downloads actual ips
     * if necessary
     * 
     * @return {@code true} if ip file is actual or {@code false} if ip file is
     *         stale and needs to be updated
     */
    private boolean loadIpsIfNeed() {
        boolean result = false;
        if (mContext != null) {
            readCacheFile(mContext);
            final long lastModify;
            final long expirationDate;

            // With no cache file the age counts from time zero, so the list is always stale and a
            // download starts.
            lastModify = mCacheFile != null ? mCacheFile.lastModified() : 0;
            // Example: a file modified at time 1,000,000 expires at 1,000,000 + 86,400,000 =
            // 87,400,000 ms.
            expirationDate = lastModify + MILLISEC_IN_DAY;

            if (System.currentTimeMillis() > expirationDate) {
                result = false;
                // This flag keeps concurrent callers from starting more than one download at a
                // time.
                if (!mInProgress) {
                    LOG.logInfo(TAG, "Ip cache file is stale. Downloading actual...");
                    mInProgress = true;
                    RequestManager.makeIpListRequest(createRequestTO());
                } else {
                    LOG.logDebug(TAG, "Request of default Burslty servers is in progress...");
                }
            } else {
                result = true;
                LOG.logInfo(TAG, "Ip cache file is actual. Expiration date is: {0}", new Date(expirationDate));
            }
        }
        return result;
    }

    /**
     * Creates data object for request.
     * @return data object.
     */
    private RequestManager.RequestDataObject<String> createRequestTO() {
        final RequestManager.RequestDataObject<String> result = new RequestManager.RequestDataObject<String>(mUri,
                null, HostsProviderManager.TAG, new IpListCallback(this), String.class, mHostProvider);
        return result;
    }

    /**
     * This method is used by {@code RequestManager} to get current list of IPs
     * of RENTAVIK servers.
     * 
     * @return - current list of Rentavik IP addresses
     */
    List<String> getIpList() {
        LOG.logDebug(TAG, "Retrieving Burslty servers...");
        List<String> result;
        // On first use the cache file is read; otherwise the list is kept only while the file is
        // under a day old.
        if (mIpList.isEmpty()) {
            result = readCachedList();
        } else if (loadIpsIfNeed()) {
            LOG.logDebug(TAG, "Retrieved {0} from ip file cache.", mIpList);
            
            // A copy is returned so callers cannot change the cached list.
            result = new ArrayList<String>(mIpList);
        } else {
            // A stale list is dropped, so the next call rereads the file once the download has
            // replaced it.
            mIpList.clear();
            LOG.logDebug(TAG, "Retrieved {0} because of stale ip file.",
                    EMPTY_ARRAY_LIST);
            result = EMPTY_ARRAY_LIST;
        }
        return result;
    }

    private void readCacheFile(final Context ctxt) {
        final File cache = ctxt.getFileStreamPath(mFileName);

        // A missing file leaves any previously remembered cache file in place.
        if (cache.exists()) {
            mCacheFile = cache;
        }
    }
    
    /**
     * Receives information from server about Rentavik Ip addresses. 
     * The callback class for ip list request to Rentavik servers.
     * It saves IP addresses on success in background, and resets the download
     * in progress flag on failing or having no connection
     */
    private static class IpListCallback extends DefaultRequestCallback<String> {
        /**
         * Object to work with
         */
        private final IpDownloader mIpService;

        /**
         * Параметризированный контруктор
         * 
         * @param ipService - {@code IpDownloader} initialized instance
         */
        IpListCallback(final IpDownloader ipService) {
            mIpService = ipService;
        }

        @Override
        public void onFailInBackground(final String processResult) {
            // if the ip download request has failed we should set the
            // {@link mInProgress} to false
            // to let other requests to fire requests for the ips update.
            LOG.logWarning(TAG, "Could not download server ip list. Using default.");
            // Clearing the flag lets the next stale check try the download again.
            mIpService.mInProgress = false;
        }

        @Override
        public void onSuccessInBackground(final String processResult) {
            // Saving also clears the in-progress flag, even when the body is empty and nothing is
            // written.
            mIpService.saveIPsToFile(processResult);
        }

        @Override
        public void onNoConnection() {
            mIpService.mInProgress = false;
        }
    }

}
