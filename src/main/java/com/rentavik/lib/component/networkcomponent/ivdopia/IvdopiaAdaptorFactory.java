/*
 * Builds Ivdopia ad adaptors and checks that the host app's manifest declares what the Ivdopia SDK
 * needs. The constructor gives the base class the SDK class name and a tag. createInstance returns
 * a new IvdopiaAdaptor bound to the given context and root tag. validateManifest checks one
 * activity and the internet permission, and labels the result with the network name.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

/**
 * Factory for implementation of {@link IvdopiaAdaptor}.
 */
public class IvdopiaAdaptorFactory extends AbstractAdaptorFactory {
  private static final String NETWORK_NAME = "ivdopia";
  private static final List<String> IVDOPIA_MANDATORY_ACTIVITIES = Arrays.asList("com.elmelia.client.android.VDOActivity");
  private static final List<String> IVDOPIA_MANDATORY_PERMISSIONS = Arrays.asList(Manifest.permission.INTERNET);
  /**
   * An empty list, so validation checks no optional permissions for this network.
   */
  private static final List<String> IVDOPIA_OPTIONAL_PERMISSIONS = Arrays.asList();

  /**
   * The first argument is the SDK class name, which identifies the required library for this
   * factory.
   */
  public IvdopiaAdaptorFactory() {
    super("com.elmelia.client.android.VDO", "IvdopiaAdaptorFactory");
  }

  @Override
  protected IRentavikAdaptor createInstance(Context context, String rootTag) {
    return new IvdopiaAdaptor(context, rootTag);
  }

  @Override
  public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
    ManifestValidator.ValidationResults results = ManifestValidator.customValidate(IVDOPIA_MANDATORY_ACTIVITIES, IVDOPIA_MANDATORY_PERMISSIONS, IVDOPIA_OPTIONAL_PERMISSIONS);
    // Labels the results so they can be told apart from other networks' validation output.
    results.setNetworkName(NETWORK_NAME);
    return results;
  }

  @Override
  public String getAdaptorVersion() {
    // A fixed adaptor version, reported separately from the SDK version, which stays null.
    return "1.0";
  }

  @Override
  public String getSdkVersion() {
    // The Ivdopia SDK version is not known to this adaptor.
    return null;
  }
}
