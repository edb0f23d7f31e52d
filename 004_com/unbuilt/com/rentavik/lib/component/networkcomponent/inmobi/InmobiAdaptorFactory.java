/*
 * Registers the InMobi adaptor: it passes the base factory the InMobiAdView class name and a
 * factory name, and createInstance returns a new InmobiAdaptor for each context and view id.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

public class InmobiAdaptorFactory extends AbstractAdaptorFactory {

    /**
     * Constructor for the instance of the abstract factory.
     */
    public InmobiAdaptorFactory() {
        super("com.inmobi.androidsdk.impl.InMobiAdView", "InmobiAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(final Context context, final String viewId) {
        return new InmobiAdaptor(context, viewId);
    }
}
