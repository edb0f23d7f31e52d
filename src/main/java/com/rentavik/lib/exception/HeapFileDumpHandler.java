package com.rentavik.lib.exception;

import android.os.Debug;
import android.os.Environment;
import android.util.Log;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.IOException;

/**
 * Dumps heapinfo to disk and logs corresponding messages to system logcat. Only
 * in debug builds.
 * 
 */
final class HeapFileDumpHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Logger instance.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Tag for logcat messages from this class.
     */
    private static final String TAG = "HeapFileDumpHandler";

    /**
     * Path where heap dump file will be saved to the disk.
     */
    private static final String DUMP_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/rentavik_oom_dump.hprof";

    /**
     * {@inheritDoc }
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        /*
         * Cause is checked too since the error may be wrapped in another
         * exception
         */
        Throwable cause = e.getCause();
        // A direct OutOfMemoryError or one wrapped one level deep triggers a dump; deeper nesting
        // is not inspected.
        boolean isToDump = e instanceof OutOfMemoryError || cause instanceof OutOfMemoryError;
        if (isToDump) {
            try {
                // Writing is attempted only when external storage is writable; otherwise an info
                // line is logged and no dump is made.
                if (Utils.canWriteToSDCard()) {
                    // Every dump writes to the same path, so each new dump replaces the previous
                    // file.
                    Debug.dumpHprofData(DUMP_FILE_PATH);
                } else {
                    LOG.logInfo(TAG, "Can not save heap dump file because SD card is not availale or it is read only.");
                }
            } catch (IOException e1) {
                LOG.logWarning(TAG, "Can not save heap dump file");
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
        }
    }
}
