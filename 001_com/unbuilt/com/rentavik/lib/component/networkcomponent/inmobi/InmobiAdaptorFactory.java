/*
 * Plugs Inmobi into the mediation framework. The base factory receives the Inmobi banner view
 * class name and a tag, createInstance builds one InmobiAdaptor for each context and unique id,
 * and validateManifest checks the app manifest for the browser activity and permissions the SDK
 * declares.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

/**
 * Network adaptor factory. Link the adaptor and the factory classes.
 */
public class InmobiAdaptorFactory extends AbstractAdaptorFactory {

    private static final String FULL_CLASS_NAME = "com.inmobi.androidsdk.IMAdView";
    private static final String NETWORK_NAME = "inmobi";
    
    private static final List<String> INMOBI_MANDATORY_ACTIVITIES = Arrays.asList(
            "com.inmobi.androidsdk.IMBrowserActivity");
    private static final List<String> INMOBI_MANDATORY_PERMISSIONS = Arrays.asList(
            "android.permission.INTERNET");
    /**
     * These permissions are passed to customValidate separately from the mandatory INTERNET
     * permission.
     */
    private static final List<String> INMOBI_OPTIONAL_PERMISSIONS = Arrays.asList(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.CALL_PHONE");

    public InmobiAdaptorFactory() {
        super(FULL_CLASS_NAME, "InmobiAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String uniqueID) {
        return new InmobiAdaptor(context, uniqueID);
    }

    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        final ManifestValidator.ValidationResults results = ManifestValidator.customValidate(
                INMOBI_MANDATORY_ACTIVITIES, INMOBI_MANDATORY_PERMISSIONS, 
                INMOBI_OPTIONAL_PERMISSIONS);
        // The results are tagged with "inmobi", the same name InmobiAdaptor uses in its callbacks.
        results.setNetworkName(NETWORK_NAME);
        return results;
    }
}
