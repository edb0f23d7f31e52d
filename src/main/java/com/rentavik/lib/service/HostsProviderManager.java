package com.rentavik.lib.service;

import android.content.Context;

/**
 * Holder of IHostsProvider interface.</br> Controls life time of host providers
 * for Ad and Currency sides
 */
public final class HostsProviderManager {

    /**
     * Instance of Ad providers
     */
    private static IHostProvider sAdHostProvider;

    /**
     * Instance of currency provider
     */
    private static IHostProvider sCurrencyHostProvider;

    /**
     * Application context
     */
    private static Context sApplicationContext;

    /**
     * Tag for requests of current type
     */
    public static final String TAG = "IP list request";

    /**
     * The default constructor
     */
    private HostsProviderManager() {
        // utility class
    }

    /*
     * Initializes the service.
     */
    public synchronized static void init(final Context currentContext) {
        // Only the first context is kept; later calls never replace it.
        if (sApplicationContext == null) {
            sApplicationContext = currentContext.getApplicationContext();
        }
    }

    /**
     * Retrieves the ad {@link IHostProvider} currently available to the
     * Rentavik library.
     * 
     * @return the available ad host provider
     */
    public synchronized static IHostProvider getAdProvider() {
        // If init has not run yet, the provider is built with a null context and keeps it, since
        // it is created only once.
        if (sAdHostProvider == null) {
            // initialize on demanding
            sAdHostProvider = new AdHostProvider(sApplicationContext);
        }
        return sAdHostProvider;
    }

    /**
     * Returns a {@link IHostProvider} instance to be used by the
     * currency endpoint.
     * 
     * @return initialized instance of the currency host provider
     */
    public static IHostProvider getCurrencyProvider() {
        // This getter is not synchronized, so two threads racing here can each create a provider.
        if (sCurrencyHostProvider == null) {
            // initialize on demanding
            sCurrencyHostProvider = new CurrencyHostProvider(sApplicationContext);
        }
        return sCurrencyHostProvider;
    }
}
