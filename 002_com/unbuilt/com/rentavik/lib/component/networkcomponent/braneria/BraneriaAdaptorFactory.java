package com.rentavik.lib.component.networkcomponent.braneria;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

/**
 * Creates Braneria adaptors and checks the manifest entries the Braneria SDK needs.
 */
public class BraneriaAdaptorFactory extends AbstractAdaptorFactory {

    /**
     * Class name passed to the base factory, checked there for the presence of the Braneria SDK.
     */
    private static final String FULL_CLASS_NAME = "com.braneria.sdk.GSSdkInfo";
    private static final String NETWORK_NAME = "braneria";

    /**
     * The fullscreen activity must be declared for interstitials to be shown.
     */
    private static final List<String> BRANERIA_MANDATORY_ACTIVITIES = Arrays.asList("com.braneria.sdk.GSFullscreenActivity");

    private static final List<String> BRANERIA_MANDATORY_PERMISSIONS = Arrays.asList("android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE");

    /**
     * Empty list: Braneria has no optional permissions to report.
     */
    private static final List<String> BRANERIA_OPTIONAL_PERMISSIONS = Arrays.asList();

    public BraneriaAdaptorFactory() {
        super(FULL_CLASS_NAME, BraneriaAdaptorFactory.class.getSimpleName());
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return new BraneriaAdaptor(context, viewId);
    }

    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        ManifestValidator.ValidationResults result = ManifestValidator.customValidate(BRANERIA_MANDATORY_ACTIVITIES,
                BRANERIA_MANDATORY_PERMISSIONS, BRANERIA_OPTIONAL_PERMISSIONS);
        result.setNetworkName(NETWORK_NAME);
        return result;

    }
}
