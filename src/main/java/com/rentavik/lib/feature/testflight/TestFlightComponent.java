/*
 * Registers one instance of this component with the server configuration service and, whenever
 * configuration arrives, starts or stops TestFlight tracking through the feature layer.
 * prepareToFlight must run before configuration can reach this component; later calls do nothing.
 */
package com.rentavik.lib.feature.testflight;

import android.app.Application;

import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Controls TestFlight log entries
 * 
 */
public class TestFlightComponent implements
        ServerConfigurationService.IServerConfigurable {
    
    /**
     * Configuration key of the TestFlight application token
     */
    private static final String TF_APP_TOKEN = "tf.app_token";
    
    /**
     * Set after registration so repeated prepareToFlight calls never add a second recipient; the
     * synchronized method keeps concurrent callers from both registering.
     */
    private static boolean sPreparedToFlight;
    
    private static TestFlightComponent sTestFlightComponent;
    
    /**
     * Registers with Server Configuration Service
     */
    public static synchronized void prepareToFlight() {
        if (!sPreparedToFlight) {
            sTestFlightComponent = new TestFlightComponent();
            ServerConfigurationService.addRecipient(sTestFlightComponent);
            sPreparedToFlight = true;
        }
    }
    
    private TestFlightComponent() {
    }
    
    /**
     * Gets application token from config and start TestFlight session, or
     * stops it when no token is given.
     * 
     * @see com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable#configure(java.util.Map)
     */
    @Override
    public void configure(Map<String, Object> configurationData) {
        // A missing key yields null, which selects stopFlightPath below; a non-String value would
        // throw ClassCastException.
        String token = (String) configurationData.get(TF_APP_TOKEN);
        ITestFlightLayer testFlightLayer = FeatureFactory.getTestFlightFeature(); 
        // When the factory returns no layer, the configuration is ignored entirely.
        if (testFlightLayer != null) {
            if (token != null) {
                testFlightLayer.startFlightPath((Application) Utils
                                .getApplicationContext(), token);
            } else {
                testFlightLayer.stopFlightPath();
            }
        }
    }
    
    /**
     * @see com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable#isConstantRecepient()
     */
    @Override
    public boolean isConstantRecepient() {
        // The value is fixed, not computed from state.
        return true;
    }
    
}
