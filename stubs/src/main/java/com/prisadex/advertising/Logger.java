// Stand-in for the Prisadex SDK's com.prisadex.advertising.Logger: logging used by ThriftSource.
package com.prisadex.advertising;

import android.util.Log;

class Logger {
  private static final String TAG = "Prisadex";

  static void debug(String message) {
    Log.d(TAG, message);
  }

  static void info(String message) {
    Log.i(TAG, message);
  }

  static void error(String message) {
    Log.e(TAG, message);
  }
}
