/*
 * Serves bitmaps by URL from three levels: a static map of soft references in memory, files in a
 * cache directory, and an HTTP GET download that is written to a file and then decoded from that
 * file. getResource checks the map first and then calls getBitmap, which reads an unexpired file
 * or downloads a new one; getResource then stores the result back in the map. The map, the
 * directory and the TTL timer are static and shared, and LOCK guards the map and the directory.
 * One instance is created by initCache or getInstance(Context). Its constructor picks the
 * directory and subscribes to SD card changes and server configuration. release drops the instance
 * and the directory.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.DateUtils;

import com.rentavik.lib.cache.CacheManager;
import com.rentavik.lib.cache.ICache;
import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * The constructor registers this instance with CacheManager as an ICache and with
 * ServerConfigurationService as a configurable recipient.
 */
public final class ImageCache implements ICache<Bitmap>,
        ServerConfigurationService.IServerConfigurable {

    /**
     * Tag for logging
     */
    private static final String TAG = "ImageCache";

    /**
     * Loggers for providing logging operations
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Cached image time for living - 24 days.
     */
    private static final long TIME_TO_LIVE = 24L * DateUtils.DAY_IN_MILLIS;
    /**
     * Name of the image cache directory
     */
    private static final String RENTAVIK_IMAGE_CACHE_DIR_NAME = "rentavikImageCache";
    /**
     * Memory cache of loaded images.
     */
    private static final HashMap<String, SoftReference<Bitmap>> CACHE = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Guards CACHE, sCacheDir and every file read, write and delete. getBitmap holds it for a
     * whole download, so loads of any URLs run one after another.
     */
    static final Object LOCK = new Object();

    /**
     * Set by initCache and reset to null by release.
     */
    private static ImageCache sInstance = null;
    /**
     * Volatile so that a change made by setUseMemoryCache is seen by getResource, which reads the
     * flag outside LOCK.
     */
    private static volatile boolean sUseMemoryCache = true;
    /**
     * Null until initCacheDir runs with a context, and null again after release. getBitmap and
     * clearCache treat null as having no file cache.
     */
    static File sCacheDir;
    /**
     * Key that configure looks up in the server configuration map.
     */
    private static final String IMAGE_CACHE_TTL = "imgcachettl";

    /**
     * Starts at TIME_TO_LIVE, which is 24 × 86,400,000 = 2,073,600,000 ms. readFromFile compares
     * file ages against get(), and configure replaces the value.
     */
    private static final DayBasedCacheTimer CACHE_TIME = new DayBasedCacheTimer(TIME_TO_LIVE);

    private static final class SDCardListener implements
            SdCardWatchingService.IWatcherNotificator {
        /**
         * Holds the context weakly. Once the context is cleared, get() returns null and
         * initCacheDir leaves the directory unchanged.
         */
        private final WeakReference<Context> mAppContext;

        private SDCardListener(Context _appContext) {
            mAppContext = new WeakReference<Context>(_appContext);
        }

        @Override
        public void notifySdCardStateChanged(boolean _available) {
            // Takes LOCK so that the directory does not change in the middle of a load or a clear.
            synchronized (LOCK) {
                initCacheDir(_available, mAppContext.get());
            }
        }
    }

    /**
     * Init cache directory near initialized SD card
     *
     * @param _sdCardAccessAvailable
     *            is sd card accessible or not
     * @param _appContext
     *            app context
     */
    static void initCacheDir(final boolean _sdCardAccessAvailable,
            final Context _appContext) {
        // A null context changes nothing, and the previous directory is kept.
        if (_appContext != null) {
            if (_sdCardAccessAvailable) {
                // Both locations use the same subdirectory name, but files cached in one location
                // are not seen after a switch to the other.
                sCacheDir = new File(Environment.getExternalStorageDirectory(),
                        RENTAVIK_IMAGE_CACHE_DIR_NAME);
            } else {
                sCacheDir = new File(_appContext.getCacheDir(),
                        RENTAVIK_IMAGE_CACHE_DIR_NAME);
            }
            LOG.logDebug(TAG, "Image cache directory is : {0}", sCacheDir);
            createCacheDirectoryIfNeed();
        }
    }

    /**
     * Creates image cache directory
     */
    private static void createCacheDirectoryIfNeed() {
        // A failed mkdirs is only logged. A later FileOutputStream in getBitmap then throws an
        // IOException, which is caught there.
        if (!sCacheDir.exists() && !sCacheDir.mkdirs()) {
            LOG.logDebug(TAG, "Could not create cache directory : {0} !",
                    sCacheDir);
        }
    }

    @Override
    public File getCacheDir() {
        return sCacheDir;
    }

    /**
     * Return image loaded from cache or network. Check image in cache on
     * storage and if not contains - download and save it.
     */
    private Bitmap getBitmap(final String _url) {
        synchronized (LOCK) {
            // After release there is no directory, so the load ends as a miss.
            if (sCacheDir == null) {
                return null;
            }
            // The file name is the URL's hashCode in decimal, so a hash of -42 gives the file
            // "-42". The directory is recreated first in case clearCache removed it.
            final String fileName = String.valueOf(_url.hashCode());
            createCacheDirectoryIfNeed();
            final File f = new File(sCacheDir, fileName);
            // Is image stored in file cache
            Bitmap bmpImage = readFromFile(f);
            if (bmpImage != null) {
                LOG.logInfo(TAG, "Image {0} loaded from file cache.", _url);
                return bmpImage;
            }
            InputStream is;
            try {
                LOG.logInfo(TAG, "Image {0} is loading from internet.", _url);
                is = openStream(_url);
                // openStream returns null for a non-200 status or a zero content length, and that
                // ends as a miss rather than an error.
                if (is == null) {
                    return null;
                }
                // Set only after the copy and the close both succeed. The finally block uses it to
                // delete a half-written file, and it closes the network stream in every case.
                boolean written = false;
                try {
                    OutputStream os = new FileOutputStream(f);
                    try {
                        Utils.writeToOutput(is, os);
                    } finally {
                        os.close();
                    }
                    written = true;
                } finally {
                    // A failed copy leaves no partial file behind.
                    if (!written) {
                        f.delete();
                    }
                    is.close();
                }
                LOG.logInfo(TAG, "{0}KB loaded.", f.length() / 1024);
                // Decodes from the file just written, not from the network bytes, so the same
                // decode options apply. The file's fresh modification time passes the TTL check.
                return readFromFile(f);
            } catch (SocketTimeoutException ste) {
            // Each failure is logged, and control falls through to return null.
            LOG.logError(TAG,
                        "Could not read image data in specified {0} timeout!",
                        TimeoutManager.getConnectTimeout());
            } catch (IOException e) {
                LOG.logError(TAG,
                        "Could not open stream to read image! Check your connection.");
            } catch (Exception ex) {
                LOG.logError(TAG, ex.getMessage());
            }
            return null;
        }
    }

    /**
     * Gets apache http client, make an http get request, then checks the status
     * code
     *
     * @param _url
     *            - request URL
     * @return {@link InputStream}
     * @throws IOException
     */
    private static InputStream openStream(final String _url) throws IOException {
        // Only status 200 with a non-zero length yields a stream, and the caller closes that
        // stream.
        final HttpResponse r = Utils.makeGetRequest(_url);
        final int statusCode = r.getStatusLine().getStatusCode();
        final HttpEntity entity = r.getEntity();
        if (statusCode != HttpStatus.SC_OK) {
            LOG.logWarning(
                    TAG,
                    "Can not download image {0}, response code is {1}",
                    _url, statusCode);
            return null;
        }
        // A length of -1, meaning unknown, is not 0, so the content is still returned.
        if (entity.getContentLength() == 0) {
            LOG.logWarning(TAG, "Image size is 0 - will not serve the image.");
            return null;
        }
        return entity.getContent();
    }

    /**
     * Reads a file, efficiently converts data to bitmap. Checks image is
     * expired or not
     *
     * @param _file
     *            images file
     * @return bitmap or null
     */
    private static Bitmap readFromFile(final File _file) {
        try {
            // lastModified is 0 for a missing file, so the TTL test fails because the current time
            // is far past 0 + TTL. Since creationDate is 0, no delete is attempted and the method
            // returns null.
            final long creationDate = _file.lastModified();
            // A file is fresh while now < modified + TTL. With the 24-day default, a file written
            // at time T is served until T + 2,073,600,000 ms.
            if (System.currentTimeMillis() < (creationDate + CACHE_TIME
                    .get())) {
                final BitmapFactory.Options options = createDecodeParameters();
                final InputStream in = new FileInputStream(_file);
                final Bitmap bitmap;
                try {
                    // decodeStream returns null for data it cannot decode. At the start of
                    // getBitmap that null counts as a miss and leads to a download.
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LOG.logDebug(TAG, "Could not close cached image file {0}.", _file);
                    }
                }
                LOG.logDebug(TAG, "Loaded image size: {0}KB.", _file.length() / 1024);
                return bitmap;
            } else if (creationDate != 0 && !_file.delete()) {
                // An expired file is deleted so that the next load downloads it again. A failed
                // delete is only logged.
                LOG.logDebug(TAG,
                        "Could not delete file  ''{0}''. Temp directory is {1}",
                        _file, sCacheDir);
            }
        } catch (FileNotFoundException e) {
            LOG.logDebug(TAG, "No cached image file with {0} name.", _file);
        }
        return null;
    }

    /**
     * Creates bitmap decode parameters.
     */
    private static BitmapFactory.Options createDecodeParameters() {
        // Turns dithering off and gives the decoder a 32 × 1024 = 32,768-byte temporary buffer. A
        // new buffer is allocated on each call.
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false;
        bfOptions.inTempStorage = new byte[32 * 1024];
        return bfOptions;
    }

    /**
     * Clears the memory map only while memory caching is on; when _cleanTempDir is set and the
     * cache is not released, the files are cleared and the directory is removed too.
     */
    public void clearCache(final boolean _cleanTempDir) {
        // Holding LOCK keeps getBitmap from writing a file while the directory is being emptied.
        synchronized (LOCK) {
            // clean memory cache
            if (isUseMemoryCache()) {
                LOG.logDebug(TAG, "Cleaning images memory cache...");
                CACHE.clear();
                LOG.logDebug(TAG, "Cleared.");
            }
            // Skipped after release, when sCacheDir is null.
            if (_cleanTempDir && sCacheDir != null) {
                LOG.logDebug(TAG, "Cleaning images files cache...");
                // clean files cache
                final File[] files = sCacheDir.listFiles();
                // listFiles returns null when the directory is missing. The directory itself is
                // deleted only when it held files, so an empty directory stays.
                if (files != null && files.length != 0) {
                    deleteCachedFiles(files);
                    // File.delete removes only empty directories, so this fails while any cached
                    // file remains.
                    if(!sCacheDir.delete()){
                        LOG.logDebug(TAG, "Could not delete cache directory: {0} because of some cached files could not be deleted.", sCacheDir);
                    };
                    LOG.logDebug(TAG, "Cleared {0} image files.", files.length);
                } else {
                    LOG.logDebug(TAG, "No cached image files.");
                }
            }
        }
    }

    /**
     * Delete all file from array of files
     *
     * @param files
     *            files to delete
     */
    private void deleteCachedFiles(final File[] files) {
        // Each failure is logged and the loop continues, so one file that cannot be deleted does
        // not stop the others.
        for (final File f : files) {
            if(!f.delete()){
                LOG.logDebug(TAG, "Could not delete cached image file: {0} !", f.getAbsoluteFile());
            };
        }
    }

    /**
     * Synchronized on the class, so concurrent calls made while sInstance is null create only one
     * instance.
     */
    static synchronized void initCache(final Context _ctxt) {
        // lazy loading
        if (sInstance == null) {
            /*
             * One time initialization
             */
            sInstance = new ImageCache(_ctxt);
        }
    }

    /**
     * May return null before initialization or after release, and only logs a warning.
     */
    public static ImageCache getInstance() {
        if (sInstance == null) {
            // cache should be initialized somewhere else
            LOG.logWarning(TAG, "Image cache is not initialized! Call ImageCache.initCache first!");
        }
        return sInstance;
    }

    /**
     * Creates the instance on first use, and again after release.
     */
    public static ImageCache getInstance(final Context _currentContext) {
        if (sInstance == null) {
            // cache should be initialized somewhere else
            LOG.logWarning(TAG, "Image cache is not initialized. Initializing...");
            initCache(_currentContext);
        }
        return sInstance;
    }

    /**
     * Only the application context is passed to initCacheDir and kept by the SD card listener.
     */
    private ImageCache(final Context _context) {
        ServerConfigurationService
                .addRecipient((ServerConfigurationService.IServerConfigurable) this);
        final boolean testedResult = Utils.canWriteToSDCard();
        final Context appContext = _context.getApplicationContext();
        // Picks the directory from the SD card state at construction time. Later changes arrive
        // through the listener registered next.
        initCacheDir(testedResult, appContext);
        SdCardWatchingService.addNotificationListener(new SDCardListener(
                appContext));
        CacheManager.registerCache(this);
    }

    /**
     * Lookup order is the memory map, then getBitmap, which tries the file and then the network. A
     * map entry whose SoftReference the garbage collector has cleared counts as a miss.
     */
    @Override
    public Bitmap getResource(final String resourceId) {
        Bitmap image = null;
        /*
         * Check cache
         */
        if (isUseMemoryCache()) {
            synchronized (LOCK) {
                image = CACHE.get(resourceId) != null ? CACHE.get(resourceId)
                        .get() : null;
                if (image != null) {
                    LOG.logInfo(TAG, "Image {0} loaded from memory cache.", resourceId);
                    return image;
                }
            }
        }
        // if the bitmap was not found, try to load it
        image = getBitmap(resourceId);
        /*
         * Save in memory cache
         */
        if (isUseMemoryCache() && image != null) {
            // Stores only successful loads, and only while memory caching is on. getBitmap runs
            // outside this LOCK block but takes LOCK itself.
            synchronized (LOCK) {
                CACHE.put(resourceId, new SoftReference<Bitmap>(image));
            }
        }
        /*
         * Return image
         */
        return image;
    }

    static boolean isUseMemoryCache() {
        return sUseMemoryCache;
    }

    static void setUseMemoryCache(final boolean _useMemoryCache) {
        sUseMemoryCache = _useMemoryCache;
    }

    /**
     * Returns the live static map itself, which this class otherwise reads and writes only under
     * LOCK.
     */
    public static Map<String, SoftReference<Bitmap>> getCache() {
        return CACHE;
    }

    @Override
    public boolean isConstantRecepient() {
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable
     * #configure(java.util.Map)
     */
    @Override
    public void configure(final Map<String, Object> _configuraiton) {
        LOG.logDebug(TAG, "Confuiring ImageCache with params: {0}", _configuraiton);
        // The TTL value is cast, so it must be a String. A missing key passes null to
        // setNewTTLValue.
        final String newTtl = (String) _configuraiton.get(IMAGE_CACHE_TTL);
        CACHE_TIME.setNewTTLValue(newTtl);
    }

    /**
     * Gets new value of TTL
     */
    @Override
    public long getTtl() {
        // The current file TTL in milliseconds, the same value readFromFile adds to a file's
        // modification time.
        return CACHE_TIME.get();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentavik.lib.cache.ICache#release()
     */
    @Override
    public void release() {
        // From here on, getBitmap returns null and clearCache skips files until a new instance is
        // created. release itself does not clear the memory map.
        sInstance = null;
        synchronized (LOCK) {
            sCacheDir = null;
        }
    }

}
