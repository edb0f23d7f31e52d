package com.braneria.android.sdk;

/**
 * Bound into every created web view as the "Reflect" script object.
 */
public class ReflectBridge {
    static {
        new Logger(ReflectBridge.class, 6);
    }
}
