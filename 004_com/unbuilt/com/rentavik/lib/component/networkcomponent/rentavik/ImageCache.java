/*
 * Caches bitmaps by resource id (a URL) at two levels: a map of soft references in memory and
 * files in a cache directory, kept on external storage when writable and otherwise under the app's
 * cache folder. getResource checks memory, then getBitmap checks the file, downloading over HTTP
 * into it on a miss; files older than TIME_TO_LIVE are deleted on read. One instance is created
 * through initCache or getInstance(Context), and its constructor registers an SD card listener
 * that re-points the shared directory. LOCK guards the directory, the file work and the map, so a
 * download blocks other cache calls until it ends.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.service.SdCardWatchingService;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public final class ImageCache implements IResourse<Bitmap> {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * Age is measured from the file's last-modified time: 1000 * 60 * 60 * 24 = 86,400,000 ms.
     */
    public static final long TIME_TO_LIVE = 1000L * 60 * 60 * 24; // 1 day
    private static final String TAG = "ImageCache";
    private static final String RENTAVIK_IMAGE_CACHE_DIR_NAME = "rentavikImageCache";
    private static ImageCache sInstance;
    /**
     * Entries may be cleared by the garbage collector, so a present key can still read as a miss.
     */
    private static final HashMap<String, SoftReference<Bitmap>> CACHE = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Volatile because it is read outside LOCK in getResource.
     */
    private static volatile boolean sUseMemoryCache = true;

    /**
     * Shared by every caller and replaced by initCacheDir when the SD card state changes.
     */
    static File sCacheDir;

    static final Object LOCK = new Object();

    private ImageCache(Context context) {
        final boolean canWriteCache = Utils.canWriteToSDCard();

        // The listener keeps only the application context, through a weak reference.
        final Context appContext = context.getApplicationContext();
        initCacheDir(canWriteCache, appContext);

        // re-initializes the cache directory whenever the SD card state changes
        SdCardWatchingService.addNotificationListener(new SDCardListener(appContext));
    }

    private static class SDCardListener implements SdCardWatchingService.IWatcherNotificator {

        /**
         * Once the context is collected, get() yields null and initCacheDir leaves the directory
         * unchanged.
         */
        private final WeakReference<Context> appContext;

        private SDCardListener(Context appContext) {
            this.appContext = new WeakReference<Context>(appContext);
        }

        @Override
        public void notifySdCardStateChanged(boolean isUsable) {
            // Taking LOCK keeps the directory from changing during a getBitmap download, which
            // holds the same lock.
            synchronized (LOCK) {
                initCacheDir(isUsable, appContext.get());
            }
        }
    }

    /**
     * Initializes {@link #sCacheDir} folder of image cache.
     * @param canWriteSdCard specifies whether SDCard is writable
     * @param context used to get the application cache folder when SDCard is not writable
     */
    static void initCacheDir(boolean canWriteSdCard, Context context) {
        // context must be present to init cache folder!
        if (context == null) {
            // A null context leaves any earlier directory in place.
            return;
        }
        if (canWriteSdCard) {
            sCacheDir = new File(Environment.getExternalStorageDirectory(),
                RENTAVIK_IMAGE_CACHE_DIR_NAME);
        } else {
            sCacheDir = new File(context.getCacheDir(), RENTAVIK_IMAGE_CACHE_DIR_NAME);
        }
        LOG.logDebug(TAG, "Image cache directory is : {0}", sCacheDir.toString());
        createCacheDirectoryIfNeed();
    }

    private static void createCacheDirectoryIfNeed() {
        if (!sCacheDir.exists()) {
            sCacheDir.mkdirs();
        }
    }

    public File getCacheDir() {
        return sCacheDir;
    }

    private Bitmap getBitmap(String url) {
        synchronized (LOCK) {
            // The file name is the URL's hash code, which may be negative, for example "-1234";
            // two URLs with the same hash share one file.
            String filename = String.valueOf(url.hashCode());
            // check if cache directory is exists, otherwise create it.
            createCacheDirectoryIfNeed();
            File file = new File(sCacheDir, filename);
            // A missing or expired file gives null here, which leads to a download.
            Bitmap image = readFromFile(file);
            if (image != null) {
                LOG.logInfo(TAG, "Image {0} loaded from file cache.", url);
                return image;
            }
            // download image
            try {
                LOG.logInfo(TAG, "Image {0} is loading from internet.", url);
                InputStream is = openStream(url);
                boolean written = false;
                try {
                    OutputStream os = new FileOutputStream(file);
                    try {
                        Utils.writeToOutput(is, os);
                    } finally {
                        os.close();
                    }
                    written = true;
                } finally {
                    // A failed copy leaves no partial file behind.
                    if (!written) {
                        file.delete();
                    }
                    is.close();
                }
                LOG.logInfo(TAG, "{0}KB loaded.", String.valueOf(file.length() / 1024));
                // The result is decoded from the written file, so a file that does not decode
                // gives null.
                return readFromFile(file);
            } catch (SocketTimeoutException ste) {
                LOG.logError(TAG, "Could not read image data in specified {0} timeout!",
                    String.valueOf(TimeoutManager.getConnectTimeout()));
            } catch (IOException e) {
                LOG.logError(TAG, "Could not open stream to read image! Check your connection.");
            } catch (Exception ex) {
                LOG.logError(TAG, ex.getMessage());
            }
            // Every failure is logged and reported only as a null result.
            return null;
        }
    }

    private static InputStream openStream(String url) throws IOException {
        HttpClient client = Utils.getClient();
        HttpGet httpGet = new HttpGet(url);
        HttpResponse response = client.execute(httpGet);
        return response.getEntity().getContent();
    }

    private static Bitmap readFromFile(File file) {
        try {
            // A missing file reports 0, so 0 + TIME_TO_LIVE is in the past and the else branch
            // runs.
            final long creationDate = file.lastModified();
            final long expiringTime = creationDate + TIME_TO_LIVE;
            if (System.currentTimeMillis() < expiringTime) {
                final BitmapFactory.Options options = createDecodeParameters();

                final InputStream in = new FileInputStream(file);
                Bitmap decodeStream;
                try {
                    decodeStream = BitmapFactory.decodeStream(in,
                        null,
                        options);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LOG.logDebug(TAG, "Could not close cached image file {0}.", file);
                    }
                }
                LOG.logDebug(TAG, "Loaded image size: {0}KB.", String.valueOf(file.length() / 1024));
                return decodeStream;
            } else {
                // The creationDate != 0 check skips deleting a file that does not exist.
                if (creationDate != 0 && !file.delete()) {
                    LOG.logDebug(TAG,
                        "Could not delete file  ''{0}''. Temp directory is {1}",
                        file.getName(),
                        sCacheDir.getName());
                }
            }
        } catch (FileNotFoundException e) {
            LOG.logDebug(TAG, "No cached image file with {0} name.", file.getName());
        }
        return null;
    }

    private static BitmapFactory.Options createDecodeParameters() {
        final BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inDither = false; // Disable Dithering mode
        bfOptions.inTempStorage = new byte[1024 * 32]; // for performance
        return bfOptions;
    }

    public void clearCache(boolean cleanTempDir) {
        synchronized (LOCK) {
            // The memory map is cleared only while the memory cache is on.
            if (isUseMemoryCache()) {
                LOG.logDebug(TAG, "Cleaning images memory cache...");
                CACHE.clear();
                LOG.logDebug(TAG, "Cleared.");
            }
            if (cleanTempDir) {
                LOG.logDebug(TAG, "Cleaning images files cache...");
                final File[] files = sCacheDir.listFiles();
                if (files != null && files.length != 0) {
                    for (File file : files) {
                        file.delete();
                    }

                    // The directory can be removed only if every file in it was deleted.
                    if (!sCacheDir.delete()) {
                        LOG.logDebug(TAG,
                            "Could not delete cache directory: {0} because of some cached files could not be deleted.",
                            sCacheDir.getName());
                    }
                    LOG.logDebug(TAG, "Cleared {0} image files.", String.valueOf(files.length));
                } else {
                    LOG.logDebug(TAG, "No cached image files.");
                }
            }
        }
    }

    /**
     * Synchronized on the class, not on LOCK, so two first calls create only one instance.
     */
    static synchronized void initCache(Context ctxt) {
        if (sInstance == null) {
            sInstance = new ImageCache(ctxt);
        }
    }

    /**
     * Returns null until initCache or getInstance(Context) has run.
     */
    public static ImageCache getInstance() {
        if (sInstance == null) {
            LOG.logWarning(TAG,
                "Image cache is not initialized! Call ImageCache.initCache first!");
        }
        return sInstance;
    }

    /**
     * Provides instance of {@link ImageCache}, initializing it if it has not been initialized yet.
     * @param currentContext
     * @return {@link ImageCache} singleton
     */
    public static ImageCache getInstance(Context currentContext) {
        // The unlocked check is repeated inside the synchronized initCache, so a race still yields
        // one instance.
        if (sInstance == null) {
            LOG.logWarning(TAG,
                "Image cache is not initialized. Initializing...");
            ImageCache.initCache(currentContext);
        }
        return sInstance;
    }

    @Override
    public Bitmap getResource(String resourceId) {
        Bitmap image = null;
        if (isUseMemoryCache()) {
            // The lock is released before getBitmap, which takes LOCK itself; a second caller for
            // the same URL then waits and finds the file the first one wrote.
            synchronized (LOCK) {
                image = CACHE.get(resourceId) != null ? CACHE.get(resourceId).get() : null;
            }
            if (image != null) {
                LOG.logInfo(TAG, "Image {0} loaded from memory cache.", resourceId);
                return image;
            }
        }
        image = getBitmap(resourceId);
        if (isUseMemoryCache()) {
            synchronized (LOCK) {
                // A failed load stores a reference to null, which reads as a miss on the next
                // call.
                CACHE.put(resourceId, new SoftReference<Bitmap>(image));
            }
        }
        return image;
    }

    static boolean isUseMemoryCache() {
        return sUseMemoryCache;
    }

    static void setUseMemoryCache(boolean useMemoryCache) {
        sUseMemoryCache = useMemoryCache;
    }

    /**
     * The live map is returned, so changes made by callers change the cache itself.
     */
    public static Map<String, SoftReference<Bitmap>> getCache() {
        return CACHE;
    }
}
