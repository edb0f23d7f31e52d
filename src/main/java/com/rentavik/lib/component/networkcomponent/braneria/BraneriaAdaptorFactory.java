/*
 * Registers the Braneria network with the adaptor framework. It hands the base class the SDK
 * marker class name and its own simple name, and creates a BraneriaAdaptor for each view id. It
 * also checks the host manifest for the SDK's fullscreen activity and for its mandatory and
 * optional permissions. Finally, it reports a fixed adaptor version and the version the SDK itself
 * reports.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;
import com.braneria.sdk.GSSdkInfo;

import java.util.Arrays;
import java.util.List;

public class BraneriaAdaptorFactory extends AbstractAdaptorFactory {
    
    private static final String NETWORK_NAME = BraneriaAdaptor.NETWORK_NAME;
    private static final String FULL_CLASS_NAME = "com.braneria.sdk.GSSdkInfo";
    
    /**
     * The activity the manifest must declare for Braneria fullscreen ads.
     */
    private static final List<String> BRANERIA_MANDATORY_ACTIVITIES = Arrays
            .asList(new String[] { "com.braneria.sdk.GSFullscreenActivity" });

    private static final List<String> BRANERIA_MANDATORY_PERMISSIONS = Arrays
            .asList(new String[] { "android.permission.INTERNET",
                    "android.permission.ACCESS_NETWORK_STATE" });

    /**
     * Passed to the validator as the optional list, kept separate from the mandatory permissions.
     */
    private static final List<String> BRANERIA_OPTIONAL_PERMISSIONS = Arrays
            .asList(new String[] { "android.permission.CAMERA",
                    "android.permission.WRITE_CALENDAR",
                    "android.permission.WRITE_CONTACTS",
                    "android.permission.WRITE_EXTERNAL_STORAGE" });
    
    public BraneriaAdaptorFactory() {
        super(FULL_CLASS_NAME, BraneriaAdaptorFactory.class.getSimpleName());
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return new BraneriaAdaptor(context, viewId);
    }

    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        ManifestValidator.ValidationResults results = ManifestValidator.customValidate(BRANERIA_MANDATORY_ACTIVITIES,
                                                                     BRANERIA_MANDATORY_PERMISSIONS,
                                                                     BRANERIA_OPTIONAL_PERMISSIONS);
        // Tags the results so reports show which network they belong to.
        results.setNetworkName(NETWORK_NAME);
        return results;
    }

	public String getAdaptorVersion() {
		return "1.0";
	}

    public String getSdkVersion() {
        // Read from the SDK at runtime, so it reflects the linked SDK, unlike the constant adaptor
        // version.
        return GSSdkInfo.getVersion();
    }
}
