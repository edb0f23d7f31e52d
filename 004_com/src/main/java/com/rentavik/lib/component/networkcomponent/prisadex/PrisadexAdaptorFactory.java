package com.rentavik.lib.component.networkcomponent.prisadex;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

/**
 * Factory which checks the environment and instantiates PrisadexAdaptor if it
 * can be instantiated.
 */
public class PrisadexAdaptorFactory extends AbstractAdaptorFactory {

    /**
     * Creates a new factory instance. 
     */
    public PrisadexAdaptorFactory() {
        // The class name is what the base factory checks for to decide whether the Prisadex SDK
        // is present.
        super("com.prisadex.advertising.AdManager", "PrisadexAdaptorFactory");
    }
    
    /**
     * Creates concrete instance of an adaptor.
     * 
     * @param context the context with which an adaptor is going to use.
     * @param viewId the view ID an associated adaptor with.
     */
    @Override
    protected IRentavikAdaptor createInstance(final Context context, final String viewId) {
        return new PrisadexAdaptor(context, viewId);
    }
}
