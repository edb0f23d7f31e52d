/*
 * Its static initializer builds an ERROR-level Logger for this class and keeps no reference.
 */
package com.braneria.android.sdk;

import android.util.Log;

public class LoggerHolder {
    
    static {
        new Logger(LoggerHolder.class, Log.ERROR);
    }
    
}
