package com.rentavik.lib.exception;

import android.os.Looper;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class that helps register handlers for uncaught exceptions in UI
 * thread.
 * 
 */
public final class UiExceptionHandlerManager {

    /**
     * Tag for logcat messages from this class.
     */
    private static final String TAG = "UiExceptionHandlerManager";

    /**
     * Debugger instance.
     */
    private static final Utils.DebugWrapper DEBUG_WRAPPER = Utils.DebugWrapper.getDebugger(TAG);

    /**
     * Is initialization done.
     */
    private static boolean sIsInitialized;

    /**
     * UI related uncauhght exception handler manager.
     */
    private static final class UnhandledExceptionWrapper implements Thread.UncaughtExceptionHandler {

        /**
         * Set of handlers
         */
        private static final Set<Thread.UncaughtExceptionHandler> HANDLERS = new HashSet<Thread.UncaughtExceptionHandler>();

        /**
         * Default uncaught exception handler.
         */
        private final Thread.UncaughtExceptionHandler mDefaultHandler;

        /**
         * Constructor that stored the default handler.
         * 
         * @param defaultHandler
         *            default uncaught exception handler for the thread
         */
        private UnhandledExceptionWrapper(Thread.UncaughtExceptionHandler defaultHandler) {
            mDefaultHandler = defaultHandler;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Buffered debug output is flushed first so it lands in the log ahead of the crash.
            DEBUG_WRAPPER.logAll();
            /*
             * Check if memory problem and add SDK info into the stack
             */
            if ((!(e instanceof OutOfMemoryError)) && (!(e.getCause() instanceof OutOfMemoryError))) {
                /*
                 * OOME is usually not relate to Rentavik code so do not publish
                 * version since it does not makes sense.
                 */
                Utils.addInStackTrace(e, "RentavikSDK=" + RentavikSdk.getSdkVersion() + "-"
                        + Constants.BUILD_ID);
            }
            /* Somebody else put his own handler. Let them do own work. */
            for (Thread.UncaughtExceptionHandler handler : HANDLERS) {
                // Registered handlers run in HashSet order, which is not predictable, and all run
                // before the default handler.
                handler.uncaughtException(t, e);
            }
            // The previous thread handler is always called last, so normal crash handling still
            // happens after SDK handlers.
            mDefaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Private constructor.
     */
    private UiExceptionHandlerManager() {
    }

    /**
     * Initializes uncaught exception manager. Should be called once if
     * applicable, otherwise further calss will be ignored.
     */
    public static synchronized void init() {
        // Repeated calls do nothing once initialization succeeded; a failed call leaves the flag
        // false so it can be retried.
        if (!sIsInitialized) {
            Thread currentThread = Thread.currentThread();
            /*
             * Initialize only in main thread since it is application related
             * and manager should not be used in any other case
             */
            if (!currentThread.equals(Looper.getMainLooper().getThread())) {
                throw new IllegalStateException("Can not initialize manager not in UI thread");
            }
            // The existing handler is wrapped instead of replaced so it still receives every
            // exception.
            currentThread.setUncaughtExceptionHandler(new UnhandledExceptionWrapper(currentThread
                    .getUncaughtExceptionHandler()));
            if (Constants.IS_DEBUG_MODE) {
                registerHandler(new HeapFileDumpHandler());
            }
            sIsInitialized = true;
        }
    }

    /**
     * Registers uncaught exception handler in this manager. If this handler was
     * already registered it is removed and added again.
     * 
     * @param handler
     *            handler to register
     */
    public static void registerHandler(Thread.UncaughtExceptionHandler handler) {
        // A false return means the handler was already present; it is removed and added again.
        boolean isRegistered = UnhandledExceptionWrapper.HANDLERS.add(handler);
        if (!isRegistered) {
            unRegisterHandler(handler);
            UnhandledExceptionWrapper.HANDLERS.add(handler);
        }
    }

    /**
     * Unregister/detaches handler from the manager.
     * 
     * @param handler
     *            handler to remove
     */
    public static void unRegisterHandler(Thread.UncaughtExceptionHandler handler) {
        UnhandledExceptionWrapper.HANDLERS.remove(handler);
    }

    /**
     * Cleanup resources internally used by manager. Call when there is no need
     * in handler manager at all.
     */
    public static void cleanUp() {
        // Clears registered handlers but leaves the wrapper installed on the thread and the
        // initialized flag set, so init will not reinstall it.
        UnhandledExceptionWrapper.HANDLERS.clear();
    }
}
