package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.ManifestValidator;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Abstract factory that implements common part for all ad network factories
 */
public abstract class AbstractAdaptorFactory implements IAdaptorFactory {

    private static final String           TAG             = AbstractAdaptorFactory.class.getSimpleName();

    private static final LoggerExt        LOG             = LoggerExt.getInstance();

    protected static final String         CONTEXT         = "context";
    protected static final String         VIEW_ID         = "viewId";
    
    private final String                  mUsedSdkClassName;

    private final String                  mFactoryName; 

    public AbstractAdaptorFactory(String usedSdkClassName, String factoryName) {
        //this class name is using to determine if network SDK is participating in project
        mUsedSdkClassName = usedSdkClassName;
        mFactoryName = factoryName;
    }

    @Override
    public void initialize(Map<String, ?> initParams) throws IllegalArgumentException {
        // Nothing to do here
    }

    @Override
    public void destroy() {
        // Nothing to do here
    }

    @Override
    public IRentavikAdaptor createAdaptor(Map<String, ?> createParams) {
        // Checked before reading any parameter, so a factory whose SDK class is missing returns
        // null without logging a parameter error.
        if (!isSdkAvailable()) {
            return null;
        }
        // Both keys must be present in createParams; a missing key reads as null and is rejected
        // by checkParameters.
        Object viewId = createParams.get(VIEW_ID);
        Object context = createParams.get(CONTEXT);
        
        // Null and type errors are logged and turned into a null result here, so the casts below
        // can never throw ClassCastException.
        if (!checkParameters(viewId, context)) {
            return null;
        }

        // Both casts are safe only because checkParameters confirmed viewId is a String and
        // context is a Context.
        return createInstance((Context) context, (String) viewId);
    }
    
    /**
     * Check if corresponding SDK is placed inside application classpath
     * 
     * @return true if SDK could be found in classpath, false - otherwise
     */
    protected boolean isSdkAvailable() {
        // mUsedSdkClassName is the class whose presence marks the network SDK as part of the
        // project; mFactoryName is passed along for identification.
        return Utils.isSdkAvailable(mUsedSdkClassName, mFactoryName);
    }

    /**
     * Null checks run before the type checks so each failure gets its own log message; the first
     * failing rule wins and returns false.
     */
    private boolean checkParameters(final Object viewId, final Object context) {
        if (viewId == null) {
            LOG.logError(TAG, "viewId can not be null in factory {0}", mFactoryName);
            return false;
        }
        if (context == null) {
            LOG.logError(TAG, "context can not be null in factory {0}", mFactoryName);
            return false;
        }
        if (!(viewId instanceof String)) {
            LOG.logError(TAG, "viewId must be a string in factory {0}", mFactoryName);
            return false;
        }
        if (!(context instanceof Context)) {
            LOG.logError(TAG, "context must be a Context instance in factory {0}", mFactoryName);
            return false;
        }
        return true;
    }
    
    /**
     * Validates the application manifest. It's used by Rentavik internal logic and
     * should't be used directly.
     * 
     * @return manifest validation result. 
     * @throws PackageManager.NameNotFoundException on invalid dependencies
     */
    public abstract ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException;
    
    /**
     * Creates corresponding adaptor instance
     * @param context Owner Context
     * @param viewId view identifier
     * 
     * @return Corresponding IRentavikAdaptor instance (or null if instance could not be created due to the error)
     */
    protected abstract IRentavikAdaptor createInstance(Context context, String viewId);

}
