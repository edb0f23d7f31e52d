package com.rentavik.lib.component.networkcomponent.jumptap;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

/**
 * Adaptor factory for JumptapAdaptor
 * 
 * @see JumptapAdaptor
 */
public class JumptapAdaptorFactory extends AbstractAdaptorFactory {

    /**
     * name of the network for this adaptor
     */
    private final static String NETWORK_NAME = "jumptap"; //$NON-NLS-1$

    /**
     * name of network specific adaptor class, we need it to check if it's available in runtime
     */
    private static final String FULL_CLASS_NAME = "com.jumptap.adtag.JtAdView"; //$NON-NLS-1$

    /**
     * Jumptap needs no activities declared in the manifest.
     */
    private static final List<String> JUMPTAP_MANDATORY_ACTIVITIES = Arrays.<String>asList();

    /**
     * Permissions the manifest must declare; manifest validation checks for these.
     */
    private static final List<String> JUMPTAP_MANDATORY_PERMISSIONS = Arrays.asList(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_PHONE_STATE"
    );

    /**
     * Checked by validation, but this permission is not required.
     */
    private static final List<String> JUMPTAP_OPTIONAL_PERMISSIONS = Arrays.asList(
            "android.permission.ACCESS_COARSE_LOCATION"
    );

    /**
     * Default constructor that sets the full class name of the network SDK view and the factory name
     */
    public JumptapAdaptorFactory() {
        // The SDK view class name is passed to the base factory so it can check that the Jumptap
        // SDK is present at runtime.
        super(FULL_CLASS_NAME, JumptapAdaptorFactory.class.getSimpleName());
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return new JumptapAdaptor(context, viewId);
    }

    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        // Validates the host manifest against the lists above and tags the result with the network
        // name.
        final ManifestValidator.ValidationResults results = ManifestValidator.customValidate(
                JUMPTAP_MANDATORY_ACTIVITIES, JUMPTAP_MANDATORY_PERMISSIONS, JUMPTAP_OPTIONAL_PERMISSIONS);
        results.setNetworkName(NETWORK_NAME);
        return results;
    }
}
