/*
 * Loads a script by URL on a shared single background thread and hands the text to a listener. It
 * looks first in a process-wide memory map of soft references, then in a file in the app's private
 * directory, and only then makes an HTTP request. getResource queues the work and returns null at
 * once, and resourceLoaded is later called on the worker thread. Whatever text was found is
 * written back to both caches, so later requests for the same URL skip the network. The executor
 * and the memory map are static and shared by every instance, so release stops queued loads for
 * all of them, and the next constructor or getResource call creates a fresh executor.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.content.Context;

import com.rentavik.lib.cache.CacheManager;
import com.rentavik.lib.cache.ICache;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

final class JavaScriptCache implements ICache<Void>, ServerConfigurationService.IServerConfigurable {

    static interface IResourceListener {
        void resourceLoaded(String jsBridgeUrl, String jsBridgeContents);
    }

    /**
     * Keyed by resource URL. Values are soft references, so the VM may clear them under memory
     * pressure; lookUpInMemoryCache then returns null and the disc copy is read again.
     */
    private static final Map<String, Reference<String>> CACHE = new HashMap<String, Reference<String>>();
    private static final String UTF8 = "utf8";
    /**
     * Volatile because release sets it to null while the constructor and getResource lazily
     * recreate it.
     */
    private static volatile ExecutorService sWorkerQueue;

    private static final String JAVA_SCRIPT_CACHE_DIR = "JavaScriptCache";
    private Context mContext;

    private static final String TAG = JavaScriptCache.class.getSimpleName();
    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Volatile because the worker thread reads it while release may clear it from another thread.
     */
    volatile IResourceListener mResourceListener;

    JavaScriptCache(Context ctx, IResourceListener resourceListener) {
        mContext = ctx;
        if (sWorkerQueue == null) {
            sWorkerQueue = Executors.newSingleThreadExecutor();
        }
        Utils.checkNotNull(resourceListener, "Resource listener can not be null");
        mResourceListener = resourceListener;
        CacheManager.registerCache(this);
        ServerConfigurationService.addRecipient(this);
    }

    /**
     * The Void result is always null; the script text reaches the listener instead. If the disc
     * lookup and the web load both fail, the listener is still called, with null.
     */
    public Void getResource(final String resourceId) {
        if (sWorkerQueue == null) {
            sWorkerQueue = Executors.newSingleThreadExecutor();
        }
        if (sWorkerQueue != null) {
            sWorkerQueue.execute(new Runnable() {

                public void run() {
                    Utils.lowerCurrentThreadPriority();
                    String scriptContent = getFromCache(resourceId);
                    if (scriptContent == null || scriptContent.length() == 0) {
                        LOG.logDebug(TAG, "{0} script not found in cache. Loading from internet...", resourceId);
                        scriptContent = loadFromWeb(resourceId);
                    } else {
                        LOG.logDebug(TAG, "{0} script found in cache", resourceId);
                    }
                    // This also runs on a memory hit, which rewrites the disc file. Null or empty
                    // text is skipped by both put methods, so a failed load caches nothing.
                    putToCache(resourceId, scriptContent);
                    // This check matters because release may have cleared the listener while this
                    // task was still queued.
                    if (mResourceListener != null) {
                        mResourceListener.resourceLoaded(resourceId, scriptContent);
                    }
                }
            });
        }
        return null;
    }

    /**
     * A disc hit is promoted into memory. A null result from disc is ignored by putInMemoryCache.
     */
    String getFromCache(String resourceId) {
        String scriptContent = lookUpInMemoryCache(resourceId);
        if (scriptContent == null) {
            scriptContent = lookUpInDiscCache(resourceId);
            putInMemoryCache(resourceId, scriptContent);
        }
        return scriptContent;
    }

    void putToCache(String resourceId, String contents) {
        putToDiscCache(resourceId, contents);
        putInMemoryCache(resourceId, contents);
    }

    /**
     * Returns null on a non-200 status, on a content length of exactly 0, or on any exception. A
     * length of -1, meaning unknown, passes the check. The body is decoded with the "utf8" charset
     * name.
     */
    String loadFromWeb(String resourceId) {
        String scriptContent = null;
        try {
            HttpResponse response = Utils.makeGetRequest(resourceId);
            HttpEntity result = response.getEntity();
            final int returnCode = response.getStatusLine().getStatusCode();
            final long contentLength = result.getContentLength();
            if (returnCode == 200 && contentLength != 0) {
                scriptContent = EntityUtils.toString(result, UTF8);
            } else {
                LOG.logError(TAG, "Request to {0} has ended with return code {1} and content length {2}",
                        resourceId, returnCode, contentLength);
            }
        } catch (Exception e) {
            LOG.logError(TAG, "Request to {0} was not completed! Cause: {1}", resourceId, e.getMessage());
        }
        return scriptContent;
    }

    private String lookUpInDiscCache(String fileName) {
        File dir = mContext.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
        // The file name is the decimal string of the URL's hashCode, so it can be negative, such
        // as "-12345", and two URLs with equal hashes share one file.
        File scriptFile = new File(dir, String.valueOf(fileName.hashCode()));
        if (!scriptFile.exists()) {
            return null;
        }
        return readDiscCache(scriptFile);
    }

    /**
     * The text is written to the hash name with an underscore prefix, which is then renamed to the
     * plain hash name that lookUpInDiscCache reads.
     */
    private void putToDiscCache(String fileName, String contents) {
        if (fileName == null || contents == null || contents.length() == 0) {
            return;
        }
        File dir = mContext.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
        String realFileName = String.valueOf(fileName.hashCode());
        File file = new File(dir, "_" + realFileName);
        if (file.exists()) {
            // This removes a leftover temporary file so the new write starts from an empty file.
            file.delete();
        }
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName(UTF8)));
            out.write(contents);
            renameFile(dir, file, realFileName);
        } catch (Exception e) {
            LOG.logError(TAG, "Can not write {0}  file to disc cache! Cause: {1}",
                    fileName, e.getMessage());
        } finally {
            Utils.closeStream(out);
        }
    }

    private static void renameFile(File parentDir, File origFile, String newName) {
        origFile.renameTo(new File(parentDir, newName));
    }

    private static String readDiscCache(File scriptFile) {
        StringBuilder scriptContent = new StringBuilder();
        Reader reader = null;
        try {
        // Reads in chunks of 8192 chars. flip exposes only the chars just read, and clear resets
        // the buffer for the next read.
        CharBuffer buff = CharBuffer.allocate(8192);
        reader = new InputStreamReader(new FileInputStream(scriptFile), Charset.forName(UTF8));
        while (reader.read(buff) != -1) {
                buff.flip();
                scriptContent.append(buff.toString());
                buff.clear();
            }
            return scriptContent.toString();
        } catch (Exception e) {
            LOG.logError(TAG, "Cached js file {0} can not be read! Cause: {1}",
                    scriptFile.getName(), e.getMessage());
            // A null here makes getResource fall through to a web load.
            return null;
        } finally {
            Utils.closeStream(reader);
        }
    }

    private static String lookUpInMemoryCache(String id) {
        Reference<String> valueRef = CACHE.get(id);
        return valueRef != null ? valueRef.get() : null;
    }

    private static void putInMemoryCache(String id, String value) {
        // Empty strings are never stored, so the empty-length check in getResource treats them as
        // misses.
        if (id != null && value != null && value.length() != 0) {
            CACHE.put(id, new SoftReference<String>(value));
        }
    }

    IResourceListener getResourceListener() {
        return mResourceListener;
    }

    void setResourceListener(IResourceListener resourceListener) {
        Utils.checkNotNull(resourceListener, "Resource listener can not be null");
        mResourceListener = resourceListener;
    }

    /**
     * Fixed values required by ICache and IServerConfigurable; configure ignores whatever data it
     * is given.
     */
    public long getTtl() {
        return 0;
    }

    public void configure(Map<String, Object> configurationData) {
    }

    public boolean isConstantRecepient() {
        return false;
    }

    /**
     * This is the same private directory that the disc lookups and writes use.
     */
    public File getCacheDir() {
        return mContext.getDir(JAVA_SCRIPT_CACHE_DIR, Context.MODE_PRIVATE);
    }

    /**
     * shutdownNow interrupts the running load and drops queued ones. Because the executor is
     * static, this affects every instance.
     */
    public void release() {
        mContext = null;
        mResourceListener = null;
        ExecutorService queue = sWorkerQueue;
        if (queue != null) {
            queue.shutdownNow();
        }
        sWorkerQueue = null;
        ServerConfigurationService.removeRecipient(this);
    }
}
