package com.rentavik.lib.exception;

import android.util.Log;

import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Default {@link java.lang.Thread.UncaughtExceptionHandler } for threads that
 * don't have own. Logs stack trace of exception through Rentavik logger and
 * optionally dumps heap info to disk if it is debug build.
 * 
 */
public final class BackgroundUncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
    /**
     * Logger instance.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Tag for logcat messages from this class.
     */
    private static final String TAG = "BackgroundUncaughtExceptionHandler";

    /**
     * Debugger instance.
     */
    private static final Utils.DebugWrapper DEBUG_WRAPPER = Utils.DebugWrapper.getDebugger(TAG);

    /**
     * Handler for heap info dump.
     */
    private Thread.UncaughtExceptionHandler mHeapDumpHandler;

    /**
     * Creates an instance.
     */
    public BackgroundUncaughtExceptionHandler() {
        // Heap dumping is wired only in debug builds, so in release builds the handler field stays
        // null and crashes are only logged.
        if (Constants.IS_DEBUG_MODE) {
            mHeapDumpHandler = new HeapFileDumpHandler();
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Buffered debug output is flushed before the exception itself is logged, so it appears
        // ahead of the stack trace in logcat.
        DEBUG_WRAPPER.logAll();
        logException(thread, ex);
        if (mHeapDumpHandler != null) {
            // Heap dump runs last because writing the file can be slow and the log lines should
            // already be out if the process dies during it.
            mHeapDumpHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Logs exception to system logcat using Rentavik logcat services.
     * 
     * @param t
     *            thread the exception happened on
     * @param ex
     *            exception to log
     */
    private void logException(Thread t, Throwable ex) {
            LOG.logError(TAG, "Unexpected problem on thread {0}: {1}",
                    t.getName(), ex.getMessage());
            LOG.logError(TAG, Log.getStackTraceString(ex));
    }

}
