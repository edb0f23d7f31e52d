/*
 * Passes the Smaato banner class name and a tag to the base factory, and creates a SmaatoAdaptor
 * for each context and view id it is asked for.
 */
package com.rentavik.lib.component.networkcomponent.smaato;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

public class SmaatoAdaptorFactory extends AbstractAdaptorFactory {
    public SmaatoAdaptorFactory() {
        super("com.smaato.SOMA.SOMABanner", "SmaatoAdaptorFactory");
    }

    /**
     * {@inheritDoc}
     */
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return new SmaatoAdaptor(context, viewId);
    }
}
