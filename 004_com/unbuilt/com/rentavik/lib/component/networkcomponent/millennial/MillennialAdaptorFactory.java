package com.rentavik.lib.component.networkcomponent.millennial;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

/**
 * Factory which checks the environment and instantiates Millennial adaptor if it
 * can be instantiated.
 */
public class MillennialAdaptorFactory extends AbstractAdaptorFactory {

    /**
     * Creates a new factory instance.
     */
    public MillennialAdaptorFactory() {
        // The class name is what the base factory checks for to decide whether the Millennial SDK
        // is present.
        super("com.millennialmedia.android.MMAdView", "MillennialAdaptorFactory");
    }
    
    /**
     * Creates concrete instance of an adaptor.
     * 
     * @param context the context with which an adaptor is going to use.
     * @param viewId the view ID an associated adaptor with.
     */
    @Override
    protected IRentavikAdaptor createInstance(final Context context, final String viewId) {
        return new MillennialAdaptor(context, viewId);
    }    
}
