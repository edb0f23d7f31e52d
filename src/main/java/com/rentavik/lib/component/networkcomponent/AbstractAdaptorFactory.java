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
 * Abstract class to handle part of an adaptor factory logic.
 */
public abstract class AbstractAdaptorFactory implements IAdaptorFactory{

    /**
     * Logging support.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = AbstractAdaptorFactory.class.getSimpleName();

    /**
     * "context" key to create adaptor instance.
     */
    protected static final String CONTEXT = "context";
    /**
     * "viewId" key to create adaptor instance.
     */
    protected static final String VIEW_ID = "viewId";

    private final String mUsedSdkClassName;
    private final String mFactoryName;

    /**
     * @param usedSdkClassName class from SDK to check, SDK is present if the class is available
     * @param factoryName factory name to be used for error messages.
     */
    public AbstractAdaptorFactory(final String usedSdkClassName, final String factoryName){
        mUsedSdkClassName = usedSdkClassName;
        mFactoryName = factoryName;
    }

    /** {@inheritDoc} */
    @Override
    public IRentavikAdaptor createAdaptor(final Map<String, ?> createParams){
        // Check the SDK first, so a missing SDK yields null before any parameter errors are
        // logged.
        if (!isSdkAvailable()){
            return null;
        }
        // A missing key and a key mapped to null are treated the same: both fail the null checks
        // below.
        final Object viewId = createParams.get(VIEW_ID);
        final Object context = createParams.get(CONTEXT);

        // Casts are safe only after checkParameters; a non-String viewId or a non-Context context
        // would otherwise throw ClassCastException here.
        if (checkParameters(viewId, context)) {
            return createInstance((Context) context, (String) viewId);
        }

        // Invalid parameters return null rather than throwing; each failure has already been
        // logged with the factory name.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
    }

    /** {@inheritDoc} */
    @Override
    public void initialize(final Map<String, ?> initParams) throws IllegalArgumentException{
    }

    /**
     * Verify if its SDK is available.
     * @return true if SDK is available
     */
    protected boolean isSdkAvailable(){
        return Utils.isSdkAvailable(mUsedSdkClassName, mFactoryName);
    }

    /**
     * Verify if parameters are correct.
     * @param viewId checked parameter
     * @param context checked parameter
     * @return true if parameters are correct
     */
    private boolean checkParameters(final Object viewId, final Object context) {
        // Null checks come before type checks so a null value gets its own message instead of the
        // instanceof one.
        if (viewId == null){
            LOG.logError(TAG, "viewId can not be null in factory {0}", mFactoryName);
            return false;
        }

        if (context == null){
            LOG.logError(TAG, "context can not be null in factory {0}", mFactoryName);
            return false;
        }

        if (!(viewId instanceof String)){
            LOG.logError(TAG, "viewId must be a string in factory {0}", mFactoryName);
            return false;
        }

        if (!(context instanceof Context)){
            LOG.logError(TAG, "context must be a Context instance in factory {0}", mFactoryName);
            return false;
        }

        return true;
    }

    /**
     * Create adaptor instance.
     * @param context used in adaptor creation
     * @param viewId used in adaptor initialization
     * @return created adaptor
     */
    protected abstract IRentavikAdaptor createInstance(final Context context,
                                                      final String viewId);

    @Override
    public String toString() {
        // The factory name doubles as the display name in log messages.
        return mFactoryName;
    }

    /**
     * Checks the manifest for classes, methods or permissions required by the SDK.
     *
     * @return results of the manifest validation
     * @throws PackageManager.NameNotFoundException
     */
    public abstract ManifestValidator.ValidationResults validateManifest()
            throws PackageManager.NameNotFoundException;
}
