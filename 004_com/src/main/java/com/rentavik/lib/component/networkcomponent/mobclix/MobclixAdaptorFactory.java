package com.rentavik.lib.component.networkcomponent.mobclix;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

public class MobclixAdaptorFactory extends AbstractAdaptorFactory {

    /**
     * The first argument names the Mobclix SDK class this factory depends on, passed to the base
     * factory together with the factory name.
     */
    public MobclixAdaptorFactory() {
        super("com.mobclix.android.sdk.Mobclix", "MobclixAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return new MobclixAdaptor(context, viewId);
    }

}
