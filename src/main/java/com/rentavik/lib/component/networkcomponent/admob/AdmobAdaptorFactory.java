/*
 * Creates AdmobAdaptor instances and describes what the AdMob integration needs from the app
 * manifest. validateManifest checks for the SDK's ad activity and for the internet and
 * network-state permissions, with no optional permissions, and tags the result with the network
 * name. The adaptor and SDK versions it reports are fixed strings.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.Manifest;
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
	 * Passed to the base constructor together with the factory's simple name.
	 */
	private static final String FULL_CLASS_NAME = "com.google.ads.Ad";

	private static final List<String> ADMOB_MANDATORY_ACTIVITIES = Arrays.asList("com.google.ads.AdActivity");
	private static final List<String> ADMOB_MANDATORY_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
	private static final List<String> ADMOB_OPTIONAL_PERMISSIONS = Arrays.asList();

	public AdmobAdaptorFactory() {
		super(FULL_CLASS_NAME, AdmobAdaptorFactory.class.getSimpleName());
	}

	@Override
	protected IRentavikAdaptor createInstance(Context applicationContext, String viewId) {
		// Each call builds a new adaptor with its own configurator.
		return new AdmobAdaptor(applicationContext, viewId);
	}

	@Override
	public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
		final ManifestValidator.ValidationResults results = ManifestValidator.customValidate(ADMOB_MANDATORY_ACTIVITIES, ADMOB_MANDATORY_PERMISSIONS, ADMOB_OPTIONAL_PERMISSIONS);
		results.setNetworkName(NETWORK_NAME);
		return results;
	}

	@Override
	public String getAdaptorVersion() {
		return "1.0";
	}

	@Override
	public String getSdkVersion() {
		return "6.4.1";
	}
}
