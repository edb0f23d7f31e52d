/*
 * Plugs AdmobAdaptor creation into the shared adaptor-factory base, which receives an ads class
 * name and this factory's label at construction.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

public class AdmobAdaptorFactory extends AbstractAdaptorFactory {
    
    public AdmobAdaptorFactory() {
        super("com.google.ads.Ad", "AdmobAdaptorFactory");
    }
    
    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        // Each call builds a fresh adaptor for the given context and view id, with no caching
        // here.
        return new AdmobAdaptor(context, viewId);
    }
}
