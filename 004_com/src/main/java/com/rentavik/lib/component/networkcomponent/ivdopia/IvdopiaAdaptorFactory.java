package com.rentavik.lib.component.networkcomponent.ivdopia;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

/**
 * Factory for implementation of {@link IvdopiaAdaptor}.
 */
public class IvdopiaAdaptorFactory extends AbstractAdaptorFactory {

  /**
   * The first argument is the SDK class name, which identifies the required library for this
   * factory.
   */
  public IvdopiaAdaptorFactory() {
    super("com.elmelia.client.android.VDO", "IvdopiaAdaptorFactory");
  }

  @Override
  protected IRentavikAdaptor createInstance(Context context, String rootTag) {
    return new IvdopiaAdaptor(context, rootTag);
  }

}
