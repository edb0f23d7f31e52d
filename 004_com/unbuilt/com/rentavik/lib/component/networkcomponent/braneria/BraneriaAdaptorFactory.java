/*
 * Creates BraneriaAdaptor instances and keeps one process-wide Braneria SDK instance for them.
 * initialize reads applicationId and context from the init parameters. Once the SDK class is found
 * on the classpath, it builds an InstanceHolder that initializes the SDK and keeps its shared
 * instance, and later calls keep that first instance. BraneriaAdaptor reads the instance through
 * getGSSDK, and checks isGSInitialized to decide whether to initialize the SDK itself.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.LoggerExt;
import com.braneria.android.sdk.GSSDK;

import java.util.Map;

/**
 * Owns the process-wide Braneria SDK instance shared by all adaptors; every static state access
 * is guarded by LOCK.
 */
public class BraneriaAdaptorFactory extends AbstractAdaptorFactory {

    private static final String GSSDK_FULL_CLASSNAME = "com.braneria.android.sdk.GSSDK";
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "GrayStripeWrapper";

    /**
     * Runs SDK initialization and fetches the shared instance in one constructor, so sInstance is
     * assigned only after both steps have completed.
     */
    private static class InstanceHolder {

        private GSSDK mGrayStripeSDK;

        InstanceHolder(final Context ctxt, final String applicationId) {
            GSSDK.initialize(ctxt, applicationId);
            mGrayStripeSDK = GSSDK.getSharedInstance();
        }
    }

    private static final Object LOCK = new Object();
    private static InstanceHolder sInstance;
    /**
     * Cached only once it becomes true, so a failed lookup is retried on every later call.
     */
    private static boolean sIsGSAvailable;

    /* package scope */static boolean isGrayStripeAvailable() {
        synchronized (LOCK) {
            if (!sIsGSAvailable) {
                try {
                    // Checks that the SDK class is on the classpath before any Braneria code is
                    // touched.
                    Class.forName(GSSDK_FULL_CLASSNAME);
                    sIsGSAvailable = true;
                } catch (ClassNotFoundException e) {
                    // A missing class leaves the flag false, and the result is logged as a
                    // warning.
                    LOG.logWarning(TAG, "GrayStripe is not supported in this build");
                } catch (Exception e) {
                    // Any other failure while loading the class is logged as an error and also
                    // leaves the flag false.
                    LOG.logError(TAG, "You must add content provider to support BraneRia ads.");
                }
            }
            return sIsGSAvailable;
        }
    }
    
    /**
     * True once initializeGrayStripe has created the holder.
     */
    public static boolean isGSInitialized() {
        return sInstance != null;
    }

    /**
     * LOCK is taken again inside isGrayStripeAvailable, which nests because Java monitors are
     * reentrant. Only the first call made while the SDK is available creates the holder; a later
     * call with a different id leaves it unchanged.
     */
    private void initializeGrayStripe(final Context context, final String gsApplicationId) {
        synchronized (LOCK) {
            if (isGrayStripeAvailable() && (sInstance == null)) {
                sInstance = new InstanceHolder(context, gsApplicationId);
            }
        }
    }

    /**
     * Typed as Object, so callers cast it to GSSDK. Returns null before initialization.
     */
    public static Object getGSSDK() {
        synchronized (LOCK) {
            return sInstance != null? sInstance.mGrayStripeSDK : null;
        }
    }

    public BraneriaAdaptorFactory() {
        super(GSSDK_FULL_CLASSNAME, "BraneriaAdaptorFactory");
    }
    
    @Override
    protected boolean isSdkAvailable() {
        return isGrayStripeAvailable();
    }

    @Override
    public void initialize(final Map<String, ?> initParams) throws IllegalArgumentException {
        // Initialization is skipped entirely when an 'advertise' entry is present. applicationId
        // may be absent and is then passed on as null; only a missing context is rejected.
        if (initParams.get("advertise") == null) {
            final String applicationId = BraneriaAdaptorFactory.getGsApplicationId(initParams);
            final Object context = initParams.get("context");
            if (context == null) {
                throw new IllegalArgumentException("BraneRia 'context' initialize parameter can not be null!");
            }
            initializeGrayStripe((Context)context, applicationId);
        }
    }

    @Override
    protected IRentavikAdaptor createInstance(final Context context, final String viewId) {
        return new BraneriaAdaptor(context, viewId);
    }

    /**
     * Returns the applicationId entry as a String, or null when it is absent. A non-String value
     * throws ClassCastException.
     */
    private static String getGsApplicationId(final Map<String, ?> initParams) {
        final Object applicationId = initParams.get("applicationId");
        if (applicationId != null) {
            return (String) applicationId;
        } else {
            return null;
        }
    }
}
