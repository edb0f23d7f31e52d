package com.rentavik.lib.component.networkcomponent.smaato;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

/**
 * Creates Smaato adaptors; the class name passed up names the SDK banner class the network depends
 * on.
 */
public class SmaatoAdaptorFactory extends AbstractAdaptorFactory {
    private static final String FULL_CLASS_NAME = "com.smaato.SOMA.SOMABanner";
    public SmaatoAdaptorFactory() {
        super(FULL_CLASS_NAME, "SmaatoAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return new SmaatoAdaptor(context, viewId);
    }
}
