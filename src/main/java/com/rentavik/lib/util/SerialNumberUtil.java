/*
 * Gives classes in this package the device serial from Build.SERIAL.
 */
package com.rentavik.lib.util;

import android.os.Build;

final class SerialNumberUtil {

    private SerialNumberUtil() {
    }

    static String getSerial() {
        return Build.SERIAL;
    }

}
