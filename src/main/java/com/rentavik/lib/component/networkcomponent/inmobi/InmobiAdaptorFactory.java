/*
 * Creates an InmobiAdaptor for a given view id, and checks the host app's manifest for what InMobi
 * needs. The InMobi browser activity and the internet permission are mandatory. Location, network
 * state, wifi state and phone permissions are checked as optional. The superclass receives the SDK
 * banner view class name and this factory's simple name.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;

public class InmobiAdaptorFactory extends AbstractAdaptorFactory {
  private static final String NETWORK_NAME = "inmobi";
  private static final String FULL_CLASS_NAME = "com.inmobi.androidsdk.IMAdView";
  private static final List<String> INMOBI_MANDATORY_ACTIVITIES = Arrays
      .asList(new String[] {"com.inmobi.androidsdk.IMBrowserActivity"});
  private static final List<String> INMOBI_MANDATORY_PERMISSIONS = Arrays
      .asList(new String[] {"android.permission.INTERNET"});
  private static final List<String> INMOBI_OPTIONAL_PERMISSIONS = Arrays
      .asList(new String[] {"android.permission.ACCESS_COARSE_LOCATION",
          "android.permission.ACCESS_FINE_LOCATION",
          "android.permission.ACCESS_NETWORK_STATE",
          "android.permission.CALL_PHONE", "android.permission.ACCESS_WIFI_STATE"});

  public InmobiAdaptorFactory() {
    super(FULL_CLASS_NAME, InmobiAdaptorFactory.class.getSimpleName());
  }

  @Override
  protected IRentavikAdaptor createInstance(final Context context,
      final String viewId) {
    return new InmobiAdaptor(context, viewId);
  }
  
  @Override
  public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
    // The results are tagged with the network name so the caller can tell which network they
    // belong to. A NameNotFoundException propagates from the manifest lookup.
    final ManifestValidator.ValidationResults results = ManifestValidator.customValidate(INMOBI_MANDATORY_ACTIVITIES, 
        INMOBI_MANDATORY_PERMISSIONS,
        INMOBI_OPTIONAL_PERMISSIONS);
    results.setNetworkName(NETWORK_NAME);
    return results;
  }

  @Override
  public String getAdaptorVersion() {
    return "1.0";
  }

  @Override
  public String getSdkVersion() {
    // The InMobi SDK version is not known to this adaptor.
    return null;
  }
}
