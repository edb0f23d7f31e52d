/*
 * Registers the Millennial adaptor with the library's factory mechanism. The base class receives
 * the SDK's MMAdView class name, createInstance builds a new MillennialAdaptor for each view id,
 * and validateManifest checks the app manifest for the activities and permissions listed here,
 * tagging the result with the network name.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

/**
 * Implementation of {@link IAdaptorFactory} for Millennial Network. Warning:
 * For internal use only
 *
 */
public class MillennialAdaptorFactory extends AbstractAdaptorFactory {
    /**
     * Passed to the base constructor together with the factory's own name.
     */
    private static final String FULL_CLASS_NAME = "com.millennialmedia.android.MMAdView";
    /**
     * Same value as MillennialAdaptor.NETWORK_NAME, so validation results and adaptor callbacks
     * carry one network name.
     */
    private static final String         NETWORK_NAME                    = "millennial";
    private static final List<String> MILLENNIAL_MANDATORY_ACTIVITIES  = Arrays.asList(
            "com.millennialmedia.android.MMActivity",
            "com.millennialmedia.android.VideoPlayer");

    private static final List<String> MILLENNIAL_MANDATORY_PERMISSIONS = Arrays.asList(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE");

    /**
     * Empty, so no optional permissions are checked.
     */
    private static final List<String> MILLENNIAL_OPTIONAL_PERMISSIONS  = Arrays.<String>asList();

    /**
     * Default constructor. Calls constructor super class with certain network
     * class name as parameter
     */
    public MillennialAdaptorFactory() {
        super(FULL_CLASS_NAME, "MillennialAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, final String viewId) {
        return new MillennialAdaptor(context, viewId);
    }

    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        // customValidate may throw NameNotFoundException, which this method declares and passes on
        // to its caller.
        ManifestValidator.ValidationResults results = ManifestValidator.customValidate(MILLENNIAL_MANDATORY_ACTIVITIES, MILLENNIAL_MANDATORY_PERMISSIONS, MILLENNIAL_OPTIONAL_PERMISSIONS);
        results.setNetworkName(NETWORK_NAME);
        return results;
    }

}
