// Stand-in for the Prisadex SDK's com.prisadex.advertising.DeviceUtils: device facts ThriftSource puts
// into its ad request, taken from AdManager's current Activity.
package com.prisadex.advertising;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Display;

class DeviceUtils {

  static String getDeviceId() {
    Activity activity = AdManager.getInstance().getCurrentActivity();
    return activity == null ? "" : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  static String encodeId(String id) {
    return id;
  }

  static Display getDisplay() {
    return AdManager.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay();
  }

  static double[] getLocation() {
    return new double[] { 0, 0 };
  }

  static boolean isNetworkAvailable() {
    Activity activity = AdManager.getInstance().getCurrentActivity();
    if (activity == null) {
      return false;
    }
    NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return info != null && info.isConnected();
  }
}
