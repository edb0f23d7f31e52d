/*
 * Supplies SDK features by looking up beans by id and interface type in a lazily loaded
 * application context built from the config.xml asset. init must run first and creates the shared
 * context once; each getter maps a fixed feature id, or a network name, to its interface and goes
 * through getFeature. Lookup failures are logged and come back as null rather than being thrown.
 */
package com.rentavik.lib.feature;

import android.content.Context;

import com.rentavik.lib.debugging.IDebugBridge;
import com.rentavik.lib.feature.apptracker.IAppTracker;
import com.rentavik.lib.feature.currency.ICurrencyManager;
import com.rentavik.lib.feature.dtracker.IDownloadTracker;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.feature.testflight.ITestFlightLayer;
import com.rentavik.lib.util.LoggerExt;

import org.springframework.context.support.AbstractApplicationContext;

public final class FeatureFactory {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "FeatureFactory";
    
    private static final String CONTEXT_NAME = "config.xml";
    private static final String DEBUG_FEATURE_ID = "debug";
    private static final String CURRENCY_FEATURE_ID = "currency";
    private static final String DTRACKER_FEATURE_ID = "dtracker";
    private static final String APPTRACK_FEATURE_ID = "apptracking";
    private static final String TESTFLIGHT_FEATURE_ID = "testflight";
    
    /**
     * Shared by all getters; stays null until init runs, then holds the context built on the first
     * call.
     */
    private static AbstractApplicationContext sContext; 
    
    private FeatureFactory() {
    }
    
    /**
     * Only the first call builds the context; later calls, even with a different Android Context,
     * keep the existing one.
     */
    public static void init(final Context context) {
        if (sContext == null) {
            LOG.logDebug(TAG, "Initilizing feature factory...");
            sContext = new LazyXmlApplicationContext(context, CONTEXT_NAME);
            LOG.logDebug(TAG, "Initilizing feature factory completed.");
        }
    }
    
    /**
     * The network name itself is the bean id, so it must match an id in config.xml.
     */
    public static IAdaptorFactory getAdaptorFactoryFeature(String networkName) {
        return getFeature(networkName, IAdaptorFactory.class);
    }
    
    public static IDownloadTracker getDTrackFeature() {
        return getFeature(DTRACKER_FEATURE_ID, IDownloadTracker.class);
    }
    
    public static IAppTracker getAppTrackerFeature() {
        return getFeature(APPTRACK_FEATURE_ID, IAppTracker.class);
    }
    
    public static IDebugBridge getDebugFeature() {
        return getFeature(DEBUG_FEATURE_ID, IDebugBridge.class);
    }
    
    public static ITestFlightLayer getTestFlightFeature() {
        return getFeature(TESTFLIGHT_FEATURE_ID, ITestFlightLayer.class);
    }
    
    public static ICurrencyManager getCurrencyFeature() {
        return getFeature(CURRENCY_FEATURE_ID, ICurrencyManager.class);
    }
    
    /**
     * Any exception, such as an unknown id, a bean of the wrong type, or a NullPointerException
     * because init was never called, is logged and turned into a null result, so callers must
     * null-check.
     */
    private static <T> T getFeature(String featureId, Class<T> featureClass) {
        T component = null;
        try {
            component = sContext.getBean(featureId, featureClass);
        } catch (Exception ex) {
            LOG.logWarning(TAG, 
                    "Error retrieving feature with id:{0} and class name: {1}. Check configuration file.", 
                    featureId, featureClass.getName());
            component = null;
            LOG.logThrowable(TAG, ex);
        }
        return component;
    }
}
