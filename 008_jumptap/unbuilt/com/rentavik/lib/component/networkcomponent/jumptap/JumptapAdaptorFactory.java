/*
 * Creates JumptapAdaptor instances for the shared adaptor factory base and describes what the
 * Jumptap network needs: the manifest permissions that validateManifest checks, a fixed adaptor
 * version and the SDK version read from the Jumptap library.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;
import com.jumptap.adtag.utils.JtAdManager;

import java.util.Arrays;
import java.util.List;

/**
 * Class used to create instances of JumptapAdaptor.
 */

public class JumptapAdaptorFactory extends AbstractAdaptorFactory {

    /**
     * Network name that will be checked.
     */
    private static final String NETWORK_NAME = JumptapAdaptor.NETWORK_NAME;

    /**
     * Class of jumptap that should exist.
     */
    private static final String FULL_CLASS_NAME = "com.jumptap.adtag.JtAdView";

    /**
     * No activity has to be declared for Jumptap, so the activity list given to the validator is
     * empty.
     */
    private static final List<String> JUMPTAP_MANDATORY_ACTIVITIES = Arrays.<String>asList();
    /**
     * Permissions the manifest must declare for Jumptap.
     */
    private static final List<String> JUMPTAP_MANDATORY_PERMISSIONS = Arrays.asList(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"
    );
    /**
     * Permissions that are checked but not required.
     */
    private static final List<String> JUMPTAP_OPTIONAL_PERMISSIONS = Arrays.asList(
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION"
    );

    public JumptapAdaptorFactory() {
        // Hands the Jumptap banner view class name and this factory's simple name to the base
        // constructor.
        super(FULL_CLASS_NAME, JumptapAdaptorFactory.class.getSimpleName());
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context,
                                             String rentavikViewId) {
        // Each call builds a new adaptor bound to the given context and view id.
        JumptapAdaptor zInstance = new JumptapAdaptor(context,
                rentavikViewId);
        return zInstance;
    }

    /**
     * Validates AndroidManifest.xml file to see that it contains all needed
     * parameters for work.
     *
     * @return validation results tagged with the network name.
     */
    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        // The lists go to the shared validator in the order activities, mandatory permissions,
        // optional permissions; the results are then tagged with the network name.
        ManifestValidator.ValidationResults results = ManifestValidator.customValidate(JUMPTAP_MANDATORY_ACTIVITIES, JUMPTAP_MANDATORY_PERMISSIONS, JUMPTAP_OPTIONAL_PERMISSIONS);
        results.setNetworkName(NETWORK_NAME);
        return results;
    }

    @Override
    public String getAdaptorVersion() {
        return "1.0";
    }

    @Override
    public String getSdkVersion() {
        // Read from the Jumptap library at run time, unlike the fixed adaptor version above.
        return JtAdManager.getSDKVersion();
    }

}
