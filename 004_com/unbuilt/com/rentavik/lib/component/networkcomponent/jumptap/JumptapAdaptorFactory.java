/*
 * Supplies the shared adaptor-factory base with the Jumptap view class name and a factory label,
 * and builds a Jumptap adaptor on request.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

public class JumptapAdaptorFactory extends AbstractAdaptorFactory {

	public JumptapAdaptorFactory() {
		super("com.jumptap.adtag.JtAdView", "JumptapAdaptorFactory");
	}

	@Override
	protected IRentavikAdaptor createInstance(final Context context, final String viewId) {
		// Each call returns a new adaptor bound to the given context and view id.
		return new JumptapAdaptor(context, viewId);
	}

}
