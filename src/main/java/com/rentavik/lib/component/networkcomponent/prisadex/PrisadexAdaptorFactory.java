package com.rentavik.lib.component.networkcomponent.prisadex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

/**
 * Factory which checks the environment and instantiates PrisadexAdaptor if it
 * can be instantiated.
 */
public class PrisadexAdaptorFactory extends AbstractAdaptorFactory {
    private static final String NETWORK_NAME = "prisadex";
    private static final List<String> PRISADEX_MANDATORY_ACTIVITIES = Arrays.asList();
    private static final List<String> PRISADEX_MANDATORY_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET);
    private static final List<String> PRISADEX_OPTIONAL_PERMISSIONS = Arrays.asList();


    /**
     * Creates a new factory instance. 
     */
    public PrisadexAdaptorFactory() {
        // The class name is what the base factory checks for to decide whether the Prisadex SDK
        // is present.
        super("com.prisadex.advertising.AdManager", "PrisadexAdaptorFactory");
    }
    
    /**
     * Creates concrete instance of an adaptor.
     * 
     * @param context the context with which an adaptor is going to use.
     * @param viewId the view ID an associated adaptor with.
     */
    @Override
    protected IRentavikAdaptor createInstance(final Context context, final String viewId) {
        return new PrisadexAdaptor(context, viewId);
    }

    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        ManifestValidator.ValidationResults results = ManifestValidator.customValidate(PRISADEX_MANDATORY_ACTIVITIES, PRISADEX_MANDATORY_PERMISSIONS, PRISADEX_OPTIONAL_PERMISSIONS);
        results.setNetworkName(NETWORK_NAME);
        return results;
    }

    @Override
    public String getAdaptorVersion() {
        return "1.0";
    }

    @Override
    public String getSdkVersion() {
        // The Prisadex SDK version is not known to this adaptor.
        return null;
    }
}
