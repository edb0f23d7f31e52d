package com.rentavik.lib.component.networkcomponent.braneria;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

/**
 * Creates Braneria adaptors and checks that the host manifest declares what the Braneria SDK
 * needs.
 */
public class BraneriaAdaptorFactory extends AbstractAdaptorFactory {
    /**
     * Passed to the base factory, presumably as the class whose presence marks the SDK as
     * available.
     */
    private static final String FULL_CLASS_NAME = "com.braneria.sdk.GSSdkInfo";
    private static final String NETWORK_NAME = "braneria";

    /**
     * List of mandatory activities that must be defined in publishers' manifest
     */
    private static final List<String> BRANERIA_MANDATORY_ACTIVITIES = Arrays.asList(
            "com.braneria.sdk.GSFullscreenActivity");

    /**
     * List of mandatory permissions that must be defined in publishers' manifest
     */
    private static final List<String> BRANERIA_MANDATORY_PERMISSIONS = Arrays.asList(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE");

    /**
     * List of optional permissions that are used by BraneRia SDK but absent in adaptors' manifest
     */
    private static final List<String> BRANERIA_OPTIONAL_PERMISSIONS = Arrays.asList();

    public BraneriaAdaptorFactory() {
        super(FULL_CLASS_NAME, BraneriaAdaptorFactory.class.getSimpleName());
    }

    @Override
    protected IRentavikAdaptor createInstance(final Context context, final String viewId) {
        return new BraneriaAdaptor(context, viewId);
    }

    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        final ManifestValidator.ValidationResults results = ManifestValidator.customValidate(
                BRANERIA_MANDATORY_ACTIVITIES,
                BRANERIA_MANDATORY_PERMISSIONS,
                BRANERIA_OPTIONAL_PERMISSIONS);
        // The shared validator does not know which network it checked, so the name is attached
        // afterwards.
        results.setNetworkName(NETWORK_NAME);
        return results;
    }
}
