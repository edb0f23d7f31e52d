package com.rentavik.lib.feature.testflight;

import android.app.Application;

/**
 * Implementations come from FeatureFactory under the "testflight" ID. Callers must handle the case
 * where no implementation exists.
 */
public interface ITestFlightLayer {
    /**
     * Start to track a flight path
     * 
     * @param application the application
     * @param appToken the application token
     */
    void startFlightPath(Application application, String appToken);
    
    /**
     * Stops to track a flight path
     */
    void stopFlightPath();
    /**
     * Pass test point with given name.
     * 
     * @param name point name
     */
    void passCheckpoint(String name);
}
