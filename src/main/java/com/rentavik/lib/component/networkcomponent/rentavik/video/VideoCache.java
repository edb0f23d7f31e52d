/*
 * Downloads videos over HTTP into a directory on external storage and answers lookups by cache
 * key, keeping the directory under a byte limit and dropping files older than a time-to-live.
 * cacheVideo marks the URL as loading and queues a VideoFetchTask, whose makeRequest calls
 * getVideoPath; that streams into a file named "_" plus the key's hash and renames it without the
 * underscore once its length matches the response. hasFileInCache maps a key to the same hash name
 * and returns a path only for a fresh file whose URL is not loading. Static state is shared by all
 * code paths: sCacheDir (null while storage is unusable, which also stops running downloads),
 * LOADING_FILES, and the size and TTL limits that server configuration replaces.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.rentavik.lib.cache.CacheManager;
import com.rentavik.lib.cache.ICache;
import com.rentavik.lib.component.networkcomponent.rentavik.DayBasedCacheTimer;
import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.network.request.SingleHostRequest;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.util.CacheUtils;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

/**
 * Single instance created by initCache; it registers itself for server configuration,
 * storage-state changes and with CacheManager.
 */
public final class VideoCache implements ICache<String>, ServerConfigurationService.IServerConfigurable {

    /**
     * Callbacks run on whichever thread runs getVideoPath; downloadFailed can arrive without
     * downloadStarted when no cache directory is set.
     */
    public interface IVideoCacheListener {
        void downloadStarted(String url);

        void downloadFinished(String url);

        void downloadFailed(String url);
    }

    /**
     * Thrown when a file is larger than the whole cache limit or than the free space on external
     * storage; getVideoPath logs its message and reports failure.
     */
    private static final class InsufficientSpaceException extends Exception {

        private static final long serialVersionUID = 7474804330225465429L;

        private final String mMessage;

        private InsufficientSpaceException(String cause) {
            mMessage = cause;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }
    }

    private static final LoggerExt LOG = LoggerExt.getInstance();;

    private static final String TAG = "VideoCache";

    private static final String VIDEO_CACHE_TTL = "videocachettl";

    private static final String VIDEO_CACHE_SIZE = "videocachesize";

    private static final long DEFAULT_TIME_TO_LIVE = 14515200000L; // 168 days in milliseconds

    /**
     * 52428800 bytes is 50 * 1024 * 1024, the limit used until configuration supplies a size and
     * again whenever a configuration lacks one.
     */
    private static final int DEFAULT_CACHE_SIZE_LIMIT = 52428800;

    /**
     * get() is read as milliseconds and added to a file's lastModified in
     * checkFileExistsAndActual; configure replaces the value.
     */
    private static final DayBasedCacheTimer CACHE_TIME = new DayBasedCacheTimer(DEFAULT_TIME_TO_LIVE);

    /**
     * Byte limit read by freeUpSpaceIfNeed and written by configure; being an int, it caps the
     * limit at Integer.MAX_VALUE bytes.
     */
    private static final AtomicInteger CACHE_SIZE = new AtomicInteger(DEFAULT_CACHE_SIZE_LIMIT);

    /**
     * Holds URLs, not cache keys, from cacheVideo until the fetch task ends; synchronized because
     * callers add and request threads remove.
     */
    private static final Set<String> LOADING_FILES = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 51200 bytes is 50 KB; downloaded data collects in memory until it reaches this size and is
     * then appended to the file.
     */
    private static final int WRITE_CHUNK = 51200;

    private static final String RENTAVIK_VIDEO_CACHE_DIR_NAME = "rentavikVideoCache";

    /**
     * Orders by lastModified ascending, so the eviction loop in freeUpSpaceIfNeed meets the oldest
     * files first.
     */
    private static final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {

        public int compare(File object1, File object2) {
            long creationTime1 = object1.lastModified();
            long creationTime2 = object2.lastModified();
            if (creationTime1 > creationTime2) {
                return 1;
            } else if (creationTime1 == creationTime2) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * Set by initCache and cleared by release.
     */
    private static VideoCache sInstance;

    /**
     * Single listener; null means notifications are only logged.
     */
    private IVideoCacheListener mCacheListener;

    /**
     * Null while storage is unusable or after release; checkInterrupted reads it to abort
     * downloads already in progress.
     */
    static volatile File sCacheDir;         //must be shared between instances

    /**
     * Configuration registration comes first, then the directory is chosen from the current
     * storage state, then the watcher is added so later state changes re-run initCacheDir.
     */
    private VideoCache(Context ctxt) {
        ServerConfigurationService.addRecipient(this);
        final boolean testedResult = Utils.canWriteToSDCard();
        Context applicationContext = ctxt.getApplicationContext();
        initCacheDir(testedResult, applicationContext);
        SdCardWatchingService.addNotificationListener(new SDCardListener(applicationContext));
        CacheManager.registerCache(this);
    }

    /**
     * Holds the context weakly; once it is collected, get() returns null and initCacheDir ignores
     * the notification.
     */
    private static class SDCardListener implements SdCardWatchingService.IWatcherNotificator {

        private final WeakReference<Context> mAppContext;

        SDCardListener(Context appContext) {
            mAppContext = new WeakReference<Context>(appContext);
        }

        public void notifySdCardStateChanged(boolean isUsable) {
            VideoCache.initCacheDir(isUsable, mAppContext.get());
        }
    }

    /**
     * Caches a video in background.
     *
     * @param url URL to use for caching
     * @param cacheKey cacheKey to use for caching
     */
    public void cacheVideo(String url, String cacheKey) {
        // The URL is marked as loading before the task runs. VideoFetchTask removes it when its
        // request ends, whether or not the download was attempted.
        LOADING_FILES.add(url);
        new VideoFetchTask(url, cacheKey, TAG).execute();
    }

    /**
     * Caches a video in background, using its URL as the cache key.
     *
     * @param url URL of the video to cache
     */
    public void cacheVideo(String url) {
        cacheVideo(url, url);
    }

    /**
     * Points sCacheDir at a fixed folder under the external storage root, or null when unusable,
     * then creates the folder and deletes leftover partial downloads. A null context leaves
     * everything unchanged; otherwise the context is only null-checked.
     */
    static void initCacheDir(boolean cache, Context context) {
        if (context != null){
            if (cache == true) {
                sCacheDir = new File(Environment.getExternalStorageDirectory(), RENTAVIK_VIDEO_CACHE_DIR_NAME);
                LOG.logDebug(TAG, "Video cache directory is : {0}", sCacheDir);
            } else {
                sCacheDir = null;
                LOG.logDebug(TAG, "SD card is unavalable, video precache is disabled.");
            }

            // With sCacheDir null, this call and removeChunks do nothing.
            createCacheDirectoryIfNeed();

            removeChunks();
        }
    }

    public File getCacheDir() {
        return sCacheDir;
    }

    /**
     * Partial downloads carry a "_" prefix until renamed, so any such file found here is
     * incomplete and is deleted; subdirectories are left alone.
     */
    private static synchronized void removeChunks() {
        if (sCacheDir != null) {
            File[] filesToDelete = sCacheDir.listFiles(new FilenameFilter() {

                public boolean accept(File dir, String filename) {
                    return filename.startsWith("_");
                }
            });

            if (filesToDelete != null && filesToDelete.length != 0) {
                for (File file : filesToDelete) {
                    if (!file.isDirectory()) {
                        LOG.logDebug(TAG, "Erasing corrupted video file  {0}", file);
                        if (!file.delete()) {
                            LOG.logError(TAG, "Failed to erase corrupted video file  {0}", file);
                        }
                    }
                }
            }
        }
    }

    /**
     * The file name is the decimal string of cacheKey.hashCode(), e.g. a hash of -12345 gives
     * "-12345". Returns the absolute path, or null when storage is unavailable, the file is
     * missing or expired, or the URL is still loading.
     */
    public String hasFileInCache(String url, String cacheKey) throws IllegalStateException {
        if (sCacheDir == null) {
            LOG.logInfo(TAG, "SD card is unavailable.");
            return null;
        }
        String filename = String.valueOf(cacheKey.hashCode());
        createCacheDirectoryIfNeed();

        File file = new File(sCacheDir, filename);
        // Besides answering, this deletes an expired file.
        boolean exists = checkFileExistsAndActual(file);
        // While the URL is in LOADING_FILES, an existing file is not reported.
        if (exists && !LOADING_FILES.contains(url)) {
            LOG.logInfo(TAG, "Video {0} exists in file cache.", url);
            return file.getAbsolutePath();
        } else {
            LOG.logDebug(TAG, "No cached video file for {0} url.", url);
            return null;
        }
    }

    public String hasFileInCache(String url) throws IllegalStateException {
        return hasFileInCache(url, url);
    }

    private static void createCacheDirectoryIfNeed() {
        if (sCacheDir != null && !sCacheDir.exists()) {
            sCacheDir.mkdirs();
        }
    }

    /**
     * url is requested, cacheUrl names the file: a key hashing to 42 downloads into "_42" and
     * becomes "42", which hasFileInCache then finds. Exactly one of downloadFinished or
     * downloadFailed is sent per call.
     */
    void getVideoPath(String url, String cacheUrl) {

        if (sCacheDir == null) {
            LOG.logInfo(TAG, "SD card is unavailable.");

            notifyFailed(url);
            return;
        }

        boolean hasError = false;

        String filename = String.valueOf("_" + cacheUrl.hashCode());

        createCacheDirectoryIfNeed();

        File file = new File(sCacheDir, filename);
        try {
            LOG.logInfo(TAG, "Waiting turn to load video {0}...", url);
            // On false, downloadVideo has already deleted the partial file and sent
            // downloadFailed, so returning here avoids a second failure notice.
            if (!downloadVideo(url, file)) {
                // failure has already been reported
                return;
            }
            // Drops the leading underscore, turning "_42" into "42" so lookups can see the file.
            file = rename(file, file.getName().substring(1));
            LOG.logInfo(TAG, "{0} {1}KB loaded.", url, (file.length() / 1024));
        } catch (final SocketTimeoutException ste) {
            LOG.logError(TAG, "Could not read video data in specified {0} timeout!",
                    TimeoutManager.getConnectTimeout());
            hasError = true;
        } catch (final IOException e) {
            LOG.logError(TAG, "IO Exception.\n {0}", Log.getStackTraceString(e));
            hasError = true;
        } catch (final InsufficientSpaceException ise) {
            LOG.logError(TAG, "{0} {1}", url, ise.getMessage());
            hasError = true;
        } catch (final Exception ex) {
            LOG.logError(TAG, Log.getStackTraceString(ex));
            hasError = true;
        }
        if (hasError) {
            notifyFailed(url);
        } else {
            notifyEnd(url);
        }

    }

    /**
     * True from cacheVideo until its fetch task finishes, whether or not it succeeded.
     */
    public boolean isLoadingNow(String url) {
        return LOADING_FILES.contains(url);
    }

    /**
     * Synchronized on the instance, so downloads run one at a time. Sends downloadStarted, issues
     * a GET, rejects a non-200 status or zero length, makes room, then streams into the file and
     * checks its final length. Every rejection is an InterruptedException, which deletes the file,
     * sends downloadFailed and returns false; other exceptions propagate to getVideoPath.
     */
    private synchronized boolean downloadVideo(String url, File targetFile) throws ClientProtocolException, IOException,
            InsufficientSpaceException {

        FileOutputStream fos = null;
        try {
            LOG.logInfo(TAG, "Video {0} is loading from internet.", url);

            notifyStart(url);

            // Aborts before any network work if storage went away or release was called.
            checkInterrupted();
            HttpResponse response = Utils.makeGetRequest(url);
            int statusCode = response.getStatusLine().getStatusCode();

            HttpEntity entity = response.getEntity();
            long contentLength = entity.getContentLength();

            if (statusCode != HttpStatus.SC_OK) {
                throw new InterruptedException("Can not download video, response code is " + String.valueOf(statusCode));
            } else if (contentLength == 0) {
                throw new InterruptedException("Size is 0: video will not be served.");
            }

            LOG.logInfo(TAG, "{0} size: {1} bytes.", url, contentLength);

            // Runs before any byte is written, so eviction and the free-space check use the
            // announced length.
            prepareSpace(entity, contentLength);

            ByteArrayOutputStream baos = new ByteArrayOutputStream(WRITE_CHUNK);
            InputStream in = entity.getContent();
            byte[] buffer = new byte[10240];
            int len = 0;
            // Reads up to 10240 bytes at a time; the loop ends when read returns -1 at end of
            // stream, or 0.
            while ((len = in.read(buffer)) > 0) {
                checkInterrupted();
                baos.write(buffer, 0, len);
                // Five full 10240-byte reads fill 51200 bytes and trigger a write; the buffer is
                // reset inside writeToSd.
                if (baos.size() >= WRITE_CHUNK) {
                    writeToSd(targetFile, baos);
                }
            }

            // Writes the tail that never reached a full chunk.
            if (baos.size() != 0) {
                writeToSd(targetFile, baos);
            }

            // A stream that ends early leaves the file shorter than Content-Length, and this check
            // turns that into a failure.
            if (targetFile.length() != contentLength) {
                throw new InterruptedException("Downloaded filesize is incorrect! Source file size:" + contentLength
                        + ", downloaded file size: " + targetFile.length());
            }

        } catch (InterruptedException e) {
            LOG.logInfo(TAG, "{0}\n video url: {1}", e.getMessage(), url);
            if (!targetFile.delete()) {
                LOG.logDebug(TAG, "Could not delete incompleted video file {0}", targetFile);
            } else {
                LOG.logDebug(TAG, "Deleted incomplete video file {0}", targetFile);
            }
            notifyFailed(url);
            return false;
        } finally {
            Utils.closeStream(fos);
        }
        return true;
    }

    /**
     * Listener calls are skipped when none is set.
     */
    private void notifyStart(String url) {
        LOG.logDebug(TAG, "Start downloading notification: {0}", url);
        if (mCacheListener != null) {
            mCacheListener.downloadStarted(url);
        }
    }

    private void notifyEnd(String url) {
        LOG.logDebug(TAG, "End downloading notification: {0}", url);
        if (mCacheListener != null) {
            mCacheListener.downloadFinished(url);
        }
    }

    private void notifyFailed(String url) {
        LOG.logDebug(TAG, "Failed downloading notification: {0}", url);
        if (mCacheListener != null) {
            mCacheListener.downloadFailed(url);
        }
    }

    /**
     * Evicts within the configured limit first, then checks real free space, so both limits must
     * hold before downloading.
     */
    private static void prepareSpace(HttpEntity entity, long contentLength) throws InsufficientSpaceException,
            InterruptedException {
        checkInterrupted();
        freeUpSpaceIfNeed(contentLength);
        hasEnoghSpaceOnSd(entity);
    }

    /**
     * Opens the file in append mode for each chunk, so chunks accumulate in order across calls;
     * the storage check before each write lets a removed card stop the download between chunks.
     */
    private static void writeToSd(File targetFile, ByteArrayOutputStream baos) throws FileNotFoundException,
            IOException, InterruptedException {
        checkInterrupted();
        FileOutputStream fos = new FileOutputStream(targetFile, true);
        fos.write(baos.toByteArray());
        baos.reset();
        fos.close();
    }

    /**
     * The casts to long keep the product from overflowing: 4096-byte blocks times 1000000 free
     * blocks is 4096000000, beyond int range.
     */
    private static void hasEnoghSpaceOnSd(HttpEntity entity) throws InsufficientSpaceException {
        final StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        if (entity.getContentLength() > bytesAvailable) {
            InsufficientSpaceException ise = new InsufficientSpaceException(
                    "Not enough space on sd card to precache video file. File size: " + entity.getContentLength()
                            / 1024 + " KB, " + "available: " + bytesAvailable / 1024 + " KB.");
            throw ise;
        }
    }

    /**
     * Places the file in the current cache directory and returns the new File whatever renameTo
     * reports.
     */
    private static File rename(File origFile, String newName) {
        File dest = new File(sCacheDir, newName);
        origFile.renameTo(dest);
        return dest;
    }

    /**
     * Example: limit 52428800, directory holding 47185920, new file 10485760 gives toFree 5242880,
     * so the oldest finished files are deleted until their lengths sum to at least that.
     */
    private static void freeUpSpaceIfNeed(long bytesToWrite) throws InsufficientSpaceException, InterruptedException {
        int currentCacheSize = CACHE_SIZE.get();
        // A file larger than the whole limit is rejected without touching existing files.
        if (bytesToWrite > currentCacheSize) {
            throw new InsufficientSpaceException("File is too big to fit cache limit");
        }
        long totalCacheSize = dirSize(sCacheDir);
        long toFree = totalCacheSize + bytesToWrite - currentCacheSize;
        if (toFree > 0) {
            checkInterrupted();
            // Underscore files count toward dirSize but are never evicted here.
            File[] writtenFiles = sCacheDir.listFiles(new FilenameFilter() {

                public boolean accept(File dir, String filename) {
                    return !filename.startsWith("_");
                }
            });
            List<File> fileList = Arrays.asList(writtenFiles);
            Collections.sort(fileList, FILE_COMPARATOR);

            long releasedBytes = 0;
            LOG.logDebug(TAG, "Cleaning up oldest cached video to free up space to cache new file...");

            for (File file : fileList) {
                if (file.isFile()) {
                    // The length is counted before the delete, so a file that fails to delete
                    // still counts toward releasedBytes.
                    releasedBytes += file.length();
                    LOG.logDebug(TAG, "File: {0}, size {1}", file.getAbsolutePath(), file.length());
                    LOG.logDebug(TAG, "Fred up {0}, need to free: {1}", releasedBytes, toFree);
                    if (!file.delete()) {
                        LOG.logWarning(TAG, "Could not delete cached video file {0}", file);
                    } else {
                        LOG.logDebug(TAG, "Deleted cached video file {0}", file);
                    }
                    if (releasedBytes >= toFree) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sums file lengths recursively, returning 0 for a null directory.
     */
    private static long dirSize(File dir) {

        long result = 0;
        if (dir == null) {
            return result;
        }

        File[] fileList = dir.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // Recursive call if it's a directory
            if (fileList[i].isDirectory()) {
                result += dirSize(fileList[i]);
            } else {
                // Sum the file size in bytes
                result += fileList[i].length();
            }
        }
        return result;
    }

    /**
     * Not a thread-interrupt check: the signal is sCacheDir becoming null through initCacheDir or
     * release, which ends downloads already running.
     */
    private static void checkInterrupted() throws InterruptedException {
        if (sCacheDir == null) {
            throw new InterruptedException("Video downloading thread interrupted.");
        }
    }

    /**
     * The request URI is both the download URL and the LOADING_FILES entry; mCacheKey only names
     * the file.
     */
    private class VideoFetchTask extends SingleHostRequest<Void> {

        private final String mCacheKey;

        VideoFetchTask(String url, String cacheKey, String viewId) {
            super(url, viewId);
            this.mCacheKey = cacheKey;
        }

        @Override
        protected String makeRequest() {
            // When offline or aborted nothing is downloaded and no listener is called, but the URL
            // is still removed from LOADING_FILES.
            if (RequestManager.isOnline()) {
                if (!isAborted()) {
                    setWorkerThread(Thread.currentThread());
                    getVideoPath(getUri(), mCacheKey);
                    setWorkerThread(null);
                }
            }
            LOADING_FILES.remove(getUri());
            return null;
        }
    }

    /**
     * Fresh while now is before lastModified plus the TTL; with the 168-day default, a file
     * modified 170 days ago is expired and deleted.
     */
    private static boolean checkFileExistsAndActual(File file) {

        final long creationDate = file.lastModified();
        boolean exists = file.exists();
        if (exists) {
            if (System.currentTimeMillis() < creationDate + CACHE_TIME.get()) {
                return true;
            } else {

                // Expired video needs to be deleted
                if (creationDate != 0 && !file.delete()) {
                    LOG.logDebug(TAG, "Could not delete state video file  ''{0}''. Temp directory is {1}", file,
                            sCacheDir);
                }
            }
        }
        return false;
    }

    /**
     * Synchronized on the class so concurrent first calls create one instance; the first context
     * passed is the one kept.
     */
    synchronized static void initCache(Context ctxt) {
        if (sInstance == null) {
            sInstance = new VideoCache(ctxt);
        }
    }

    /**
     *
     * @return - instance of video cache.
     */
    public static VideoCache getInstance() {
        if (sInstance == null) {
            LOG.logWarning(TAG, "Video cache is not initialized! Call VideoCache.initCache first!");
        }
        return sInstance;
    }

    /**
     * The unsynchronized check is repeated inside initCache under the lock, so a race still yields
     * one instance.
     */
    public static VideoCache getInstance(Context currentContext) {
        if (sInstance == null) {
            LOG.logWarning(TAG, "Video cache is not initialized. Initializing...");
            initCache(currentContext);
        }
        return sInstance;
    }

    /**
     * Downloads synchronously on the calling thread, without touching LOADING_FILES, and always
     * returns null; the stored path comes from hasFileInCache.
     */
    public String getResource(String resourceURL) {
        getVideoPath(resourceURL, resourceURL);
        return null;
    }

    public IVideoCacheListener getCacheListener() {
        return mCacheListener;
    }

    public void setCacheListener(IVideoCacheListener videoCacheListener) {
        this.mCacheListener = videoCacheListener;
    }

    public boolean isConstantRecepient() {
        return true;
    }

    /**
     * A missing size key resets the limit to the default, while an invalid size keeps the previous
     * limit; values are cast to String, so both entries must be strings or null.
     */
    public void configure(Map<String, Object> configurationData) {
        LOG.logDebug(TAG, "Confuiring VideoCache with params: {0}", configurationData);
        String newValue = (String) configurationData.get(VIDEO_CACHE_TTL);
        CACHE_TIME.setNewTTLValue(newValue);
        newValue = (String) configurationData.get(VIDEO_CACHE_SIZE);

        if (newValue != null) {
            tryToSetNewCacheSize(newValue);
        } else {
            LOG.logInfo(TAG, "No value for cache in config from server, setting default value {0}bytes",
                    DEFAULT_CACHE_SIZE_LIMIT);
            CACHE_SIZE.set(DEFAULT_CACHE_SIZE_LIMIT);
        }
    }

    /**
     * The server value is in megabytes. A negative or unparsable value is ignored and the previous
     * limit is kept. newCacheValue * BYTES_IN_MB is int arithmetic, so values of 2048 or more
     * overflow.
     */
    private void tryToSetNewCacheSize(String newValue) {
        Integer newCacheValue = Utils.getIntValue(newValue, -1);
        if (newCacheValue >= 0) {
            // new Value in megabytes -> write in bytes
            CACHE_SIZE.set(newCacheValue * CacheUtils.BYTES_IN_MB);
            LOG.logInfo(TAG, "New value for video cache size was set {0} MB.", newCacheValue);
        } else {
            LOG.logWarning(TAG, "Invalid new value for video cache size {0}, ignoring.", newValue);
        }
    }

    /**
     * The value is in milliseconds, as checkFileExistsAndActual adds it to lastModified.
     */
    public long getTtl() {
        return CACHE_TIME.get();
    }

    /**
     * Clearing sCacheDir makes running downloads fail at their next check, and clearing sInstance
     * lets getInstance(Context) build a new instance.
     */
    public void release() {
        sCacheDir = null;
        sInstance = null;
    }
}
