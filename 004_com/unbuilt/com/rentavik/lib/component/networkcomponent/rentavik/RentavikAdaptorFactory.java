/*
 * Builds the in-house adaptor named by the adaptorName entry of a parameter map, passing along its
 * context and viewId entries; a missing or unknown name gives null.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

import java.util.Map;

public class RentavikAdaptorFactory extends AbstractAdaptorFactory {

    public RentavikAdaptorFactory() {
        // Hands the base factory its full class name and a short name.
        super("com.rentavik.lib.component.networkcomponent.rentavik.RentavikAdaptorFactory",
                "RentavikAdaptorFactory");
    }

    @Override
    public IRentavikAdaptor createAdaptor(final Map<String, ?> params) {
        // The values are cast without checks: context must be a Context and viewId a String, or a
        // ClassCastException follows; a null for either is passed on unchanged.
        String key = (String) params
                .get("adaptorName");
        Object viewId = params.get("viewId");
        Object context = params.get("context");

        if (key != null) {
            // Names match exactly and case-sensitively, e.g. RENTAVIK_IMAGE gives an image adaptor
            // but rentavik_image gives null.
            if ("RENTAVIK_IMAGE".equals(key)) {

                return new RentavikImageAdaptor((Context) context,
                        (String) viewId);
            } else if ("RENTAVIK_TEXT".equals(key)) {

                return new RentavikTextAdaptor((Context) context,
                        (String) viewId);
            } else if ("RENTAVIK_SCRIPT".equals(key)) {

                return new RentavikScriptAdaptor((Context) context,
                        (String) viewId);
            } else if ("RENTAVIK_VIDEO".equals(key)) {

                return new RentavikVideoAdaptor((Context) context,
                        (String) viewId);
            }
        }

        return null;
    }

    @Override
    protected IRentavikAdaptor createInstance(final Context context, final String viewId) {
        return null; // place holder
    }

}
