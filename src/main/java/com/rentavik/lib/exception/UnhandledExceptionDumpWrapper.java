package com.rentavik.lib.exception;

import com.rentavik.lib.RentavikSdk;
import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;

/**
 * Decorator that helps to dump network info before app crash if exception is
 * caused by Rentavik code. So basically it dumps info and checks pattern of
 * exception to decide if it makes sense to dump.
 * 
 */
public final class UnhandledExceptionDumpWrapper implements
        Thread.UncaughtExceptionHandler {

    /**
     * Logger instance.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Object to dump.
     */
    private final WeakReference<IAdaptorController> mToDump;

    /**
     * Creates the dumper.
     * 
     * @param componentToDump
     *            object to dump, should be one of a network
     */
    public UnhandledExceptionDumpWrapper(IAdaptorController componentToDump) {
        // Held weakly so this handler does not keep the controller alive after it is discarded.
        mToDump = new WeakReference<IAdaptorController>(componentToDump);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Once the controller is collected the handler does nothing, not even log.
        IAdaptorController toDump = mToDump.get();
        if (toDump == null) {
            // WeakReference is clear, so just exit
            return;
        }
        LOG.logError(
                "ComponentDumper",
                "Current component state will be printed below. "
                        + "It DOES NOT mean that Rentavik caused this uncaught exception it just dumps current component state "
                        + "to make it easier to find the cause of this exception if it is caused by Rentavik code.");
        // Only the outermost throwable's frames are searched; causes are not inspected.
        StackTraceElement[] stackTrace = e.getStackTrace();
        int indexSearch = -1;
        for (StackTraceElement el : stackTrace) {
            // Any frame whose text contains the SDK package prefix counts, including frames from
            // SDK classes other than the controller.
            indexSearch = el.toString().indexOf("com.rentavik.lib.");
            if (indexSearch != -1) {
                /*
                 * Seems like some package of SDK is involved into the crash so
                 * we can dump
                 */
                Utils.addInStackTrace(e, toDump.toString());
                Utils.addInStackTrace(e, "RentavikSDK="
                        + RentavikSdk.getSdkVersion() + "-" + Constants.BUILD_ID);
                // Stop at the first match so the state and version are added to the trace only
                // once.
                break;
            }
        }
        // Logged even when no SDK frame was found, so the header line does not mean anything was
        // added.
        LOG.logError("ComponentDumper", "Dump finished.");
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public int hashCode() {
        // The wrapper is always the same so hash code is always the same
        // independently from component input
        return 1;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean equals(Object obj) {
        // All instances are equal regardless of controller, so a set keeps only one, and
        // registering a new wrapper replaces the old one.
        return obj instanceof UnhandledExceptionDumpWrapper;
    }
}
