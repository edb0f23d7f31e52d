/*
 * Factory for the AdMob network: it creates AdmobAdaptor instances per zone and checks that the
 * app manifest declares the activity and permissions the AdMob SDK needs.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

public class AdmobAdaptorFactory extends AbstractAdaptorFactory {
    
    private static final String NETWORK_NAME = "admob";
    /**
     * Fully qualified name of the SDK's Ad type, passed to the base factory together with a log
     * tag.
     */
    private static final String FULL_CLASS_NAME = "com.google.ads.Ad";
    
    /**
     * Activity that the app manifest must declare.
     */
    private static final List<String> ADMOB_MANDATORY_ACTIVITIES = Arrays.asList(
            "com.google.ads.AdActivity"
            );
    
    private static final List<String> ADMOB_MANDATORY_PERMISSIONS = Arrays.asList(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"
            );
    
    /**
     * Empty list.
     */
    private static final List<String> ADMOB_OPTIONAL_PERMISSIONS = Arrays.asList(
            /* there are no optional permissions */
            );
    
    public AdmobAdaptorFactory() {
        super(FULL_CLASS_NAME, "AdmobAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(final Context context, final String zoneId) {
        // The zone id becomes the adaptor's view id.
        return new AdmobAdaptor(context, zoneId);
    }
    
    /**
     * Validate AdMob binaries include correct MANIFEST information.
     *
     * @return result of MANIFEST check
     */
    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        final ManifestValidator.ValidationResults result = ManifestValidator.customValidate(
                ADMOB_MANDATORY_ACTIVITIES, ADMOB_MANDATORY_PERMISSIONS,
                ADMOB_OPTIONAL_PERMISSIONS);
        // Tags the validation result with the network name so it can be attributed to AdMob.
        result.setNetworkName(NETWORK_NAME);
        return result;
    }
    
}
