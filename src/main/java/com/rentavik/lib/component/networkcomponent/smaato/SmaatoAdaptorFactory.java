/*
 * Supplies the Smaato network to the rest of the library: it builds a new Smaato adaptor per
 * context and view id, checks that the app manifest declares what the network needs, and reports
 * version details. The superclass receives the banner class name and a factory label.
 */
package com.rentavik.lib.component.networkcomponent.smaato;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

/**
 * Creates Smaato adaptors; the class name passed up names the SDK banner class the network depends
 * on.
 */
public class SmaatoAdaptorFactory extends AbstractAdaptorFactory {
    private static final String FULL_CLASS_NAME = "com.smaato.SOMA.SOMABanner";
    private static final String NETWORK_NAME = "smaato";
    /**
     * Empty lists mean no activities are required and no optional permissions are checked, so only
     * INTERNET must be declared.
     */
    private static final List<String> SMAATO_MANDATORY_ACTIVITIES = Arrays.asList();
    private static final List<String> SMAATO_MANDATORY_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET);
    private static final List<String> SMAATO_OPTIONAL_PERMISSIONS = Arrays.asList();
    public SmaatoAdaptorFactory() {
        super(FULL_CLASS_NAME, "SmaatoAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        // Each call makes a fresh adaptor; none is shared between views.
        return new SmaatoAdaptor(context, viewId);
    }

    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        ManifestValidator.ValidationResults results = ManifestValidator.customValidate(SMAATO_MANDATORY_ACTIVITIES, SMAATO_MANDATORY_PERMISSIONS, SMAATO_OPTIONAL_PERMISSIONS);
        // Tagging the results lets a validation report name which network a missing permission
        // belongs to.
        results.setNetworkName(NETWORK_NAME);
        return results;
    }

    @Override
    public String getAdaptorVersion() {
        return "1.0";
    }

    @Override
    public String getSdkVersion() {
        // The Smaato SDK version is not known to this adaptor.
        return null;
    }
}
