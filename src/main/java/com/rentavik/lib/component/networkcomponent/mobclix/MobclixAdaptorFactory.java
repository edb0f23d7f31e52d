/*
 * Builds Mobclix adaptors and checks the host manifest for them. The base factory receives the
 * Mobclix SDK class name, and createInstance returns a new MobclixAdaptor for each view id it is
 * given. validateManifest requires only the INTERNET permission, with no mandatory activities and
 * no optional permissions, and labels the results "mobclix".
 */
package com.rentavik.lib.component.networkcomponent.mobclix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

public class MobclixAdaptorFactory extends AbstractAdaptorFactory {
    private static final String NETWORK_NAME = "mobclix";
    /**
     * An empty list, so validation requires no activity declarations for this network.
     */
    private static final List<String> MOBCLIX_MANDATORY_ACTIVITIES = Arrays.asList();
    private static final List<String> MOBCLIX_MANDATORY_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET);
    private static final List<String> MOBCLIX_OPTIONAL_PERMISSIONS = Arrays.asList();

    /**
     * The first argument names the Mobclix SDK class this factory depends on, passed to the base
     * factory together with the factory name.
     */
    public MobclixAdaptorFactory() {
        super("com.mobclix.android.sdk.Mobclix", "MobclixAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        // Each call makes a separate adaptor, so views never share banner or interstitial state.
        return new MobclixAdaptor(context, viewId);
    }

    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        ManifestValidator.ValidationResults results = ManifestValidator.customValidate(MOBCLIX_MANDATORY_ACTIVITIES, MOBCLIX_MANDATORY_PERMISSIONS, MOBCLIX_OPTIONAL_PERMISSIONS);
        // The network name is set on the results so they can be told apart from other networks'
        // results.
        results.setNetworkName(NETWORK_NAME);
        return results;
    }

    @Override
    public String getAdaptorVersion() {
        return "1.0";
    }

    @Override
    public String getSdkVersion() {
        // The Mobclix SDK version is not known to this adaptor.
        return null;
    }

}
