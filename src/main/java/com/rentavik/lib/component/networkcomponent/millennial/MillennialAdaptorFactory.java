/*
 * Supplies Millennial adaptors to the shared factory machinery: it creates one MillennialAdaptor
 * per view id, checks the manifest for the activities and permissions the SDK needs, and
 * initializes the SDK.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;
import com.millennialmedia.android.MMSDK;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MillennialAdaptorFactory extends AbstractAdaptorFactory {
    private final static String NETWORK_NAME = "millennial";
    private final static String FULL_CLASS_NAME = "com.millennialmedia.android.MMAdView";

    private static final List<String> MILLENNIAL_MANDATORY_ACTIVITIES = 
        Arrays.asList("com.millennialmedia.android.MMActivity",
                      "com.millennialmedia.android.VideoPlayer");
    private static final List<String> MILLENNIAL_MANDATORY_PERMISSIONS = 
        Arrays.asList("android.permission.INTERNET",
                      "android.permission.ACCESS_NETWORK_STATE",
                      "android.permission.WRITE_EXTERNAL_STORAGE");

    /**
     * Listed apart from the mandatory permissions, so the validator can treat its absence
     * differently.
     */
    private static final List<String> MILLENNIAL_OPTIONAL_PERMISSIONS =
        Arrays.asList("android.permission.READ_PHONE_STATE");
                          
    public MillennialAdaptorFactory() {
        super(FULL_CLASS_NAME, MillennialAdaptorFactory.class.getSimpleName());
    }

    protected IRentavikAdaptor createInstance(Context ctx, String viewId) {
        return new MillennialAdaptor(ctx, viewId);
    }

    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        ManifestValidator.ValidationResults results = ManifestValidator.customValidate(
            MILLENNIAL_MANDATORY_ACTIVITIES,
            MILLENNIAL_MANDATORY_PERMISSIONS,
            MILLENNIAL_OPTIONAL_PERMISSIONS);
        // Tags the validation results with this network's name.
        results.setNetworkName(NETWORK_NAME);
        return results;
    }

    @Override
    public void initialize(Map<String, ?> initParams) throws IllegalArgumentException {
        // initParams must hold the app Context under "context". Broadcast events are switched on
        // because the adaptor receives every SDK result through its MMBroadcastReceiver.
        super.initialize(initParams);
        MMSDK.initialize((Context)initParams.get("context"));
        MMSDK.setBroadcastEvents(true);
    }
    
    public String getAdaptorVersion() {
        return "1.0";
    }

    public String getSdkVersion() {
        return "5.0.1-13.05.14.a";
    }
}
