// Stand-in for the Prisadex SDK's com.prisadex.advertising.DeviceInfo: device model and OS version that
// ThriftSource sends.
package com.prisadex.advertising;

import android.os.Build;

class DeviceInfo {
  static final String ANDROID_DEVICE = Build.MODEL;
  static final String ANDROID_VERSION = Build.VERSION.RELEASE;
}
