/*
 * Creates MillennialAdaptor instances for an ad slot and checks that the app manifest declares
 * what the Millennial SDK needs. The base factory gets the SDK's view class name and this
 * factory's name. validateManifest checks two required activities and four required permissions,
 * with no optional ones, and labels the result with the network name.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

public class MillennialAdaptorFactory extends AbstractAdaptorFactory {
	/**
	 * Fully qualified SDK view class name, handed to the base factory.
	 */
	private static final String FULL_CLASS_NAME = "com.millennialmedia.android.MMAdView";
	private static final String NETWORK_NAME = MillennialAdaptor.NETWORK_NAME;

	private static final List<String> MILLENNIAL_MANDATORY_ACTIVITIES = Arrays.asList("com.millennialmedia.android.MMActivity",
            "com.millennialmedia.android.VideoPlayer");

	private static final List<String> MILLENNIAL_MANDATORY_PERMISSIONS = Arrays.asList(
	        "android.permission.INTERNET",
	        "android.permission.ACCESS_NETWORK_STATE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
	        "android.permission.READ_PHONE_STATE");
	
	/**
	 * Empty list: no optional permissions are checked for this network.
	 */
	private static final List<String> MILLENNIAL_OPTIONAL_PERMISSIONS = Arrays.asList();
	
	public MillennialAdaptorFactory() {
		super(FULL_CLASS_NAME, MillennialAdaptorFactory.class.getSimpleName());
	}
	
	@Override
	protected IRentavikAdaptor createInstance(Context context, String parentUID) {
		return new MillennialAdaptor(context, parentUID);
	}
	
	@Override
	public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
		ManifestValidator.ValidationResults results = ManifestValidator.customValidate(MILLENNIAL_MANDATORY_ACTIVITIES,
				MILLENNIAL_MANDATORY_PERMISSIONS, MILLENNIAL_OPTIONAL_PERMISSIONS);
		// Tags the result so validation reports can say which network they came from.
		results.setNetworkName(NETWORK_NAME);
		return results;
	}
}
