/*
 * Creates AdmobAdaptor instances and checks that the app manifest declares what AdMob needs. The
 * superclass constructor receives the class name of AdMob's Ad type and this factory's simple
 * name. validateManifest passes the required activity, the required permissions and an empty
 * optional list to ManifestValidator.customValidate, then labels the result with the network name.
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
    /**
     * Name of the AdMob Ad interface, passed to the superclass constructor.
     */
    private static final String FULL_CLASS_NAME = "com.google.ads.Ad";
    private static final String NETWORK_NAME = "admob";
    
    

    /**
     * The list of mandatory activities.
     */
    private static final List<String> ADMOB_MANDATORY_ACTIVITIES = Arrays
            .asList("com.google.ads.AdActivity");

    /**
     * The list of mandatory permissions.
     */
    private static final List<String> ADMOB_MANDATORY_PERMISSIONS = Arrays
            .asList("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");

    /**
     * The list of optional permissions.
     */

    private static final List<String> ADMOB_OPTIONAL_PERMISSIONS = Arrays.asList();

    public AdmobAdaptorFactory() {
        super(FULL_CLASS_NAME, AdmobAdaptorFactory.class.getSimpleName());
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context,
                                             String adaptorLinkId) {
        // Each call returns a new adaptor bound to the given context and link id.
        return new AdmobAdaptor(context, adaptorLinkId);
    }

    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        ManifestValidator.ValidationResults result = ManifestValidator.customValidate(
                ADMOB_MANDATORY_ACTIVITIES,
                ADMOB_MANDATORY_PERMISSIONS,
                ADMOB_OPTIONAL_PERMISSIONS);
        // The result is labelled "admob" so validation output from several networks can be told
        // apart.
        result.setNetworkName(NETWORK_NAME);
        return result;
    }
}
