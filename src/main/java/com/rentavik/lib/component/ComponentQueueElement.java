/*
 * Turns one queue entry into a ready controller. It gets an adaptor factory from
 * AdaptorFactoryCache by factory class name and factory id, then asks it for an adaptor using the
 * context, view id and adaptor name. The adaptor is wrapped in AdaptorWrapper, and a
 * ControllerConfig is built from the stored response, request and creative data. The
 * AdaptorController made from that config is returned inside a NetworkAwareControllerWrapper. The
 * setters for response, request and creative data need to run before getController, or the config
 * carries nulls. The protected creation methods can be overridden by subclasses.
 */
package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.NetworkAwareControllerWrapper;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.util.LoggerExt;

import java.util.HashMap;
import java.util.Map;

/**
 * This is an element of {@link ComponentQueue}
 *
 * It encapsulates all things required for creating a fully functionality working object.
 */
public class ComponentQueueElement {

  private static final String ADAPTOR_NAME_KEY = "adaptorName";

  private static final String VIEW_ID_KEY = "viewId";

  private static final String CONTEXT_KEY = "context";

  private static final LoggerExt LOG = LoggerExt.getInstance();

  private static final String TAG = "ComponentQueueElement";

  private final String mRentavikViewId;

  private final String mAdaptorName;

  /**
   * Starts equal to the adaptor name, and setFactoryId can change it; it is part of the factory
   * cache lookup.
   */
  private String mFactoryId;

  private ResponseBean mFullResponse;

  private RequestData mFullRequest;

  private ResponseBean.ResponseData mCreativeData;

  private final String mFactoryClassName;

  /**
   * Written by tryToCreateAdaptor and read again by createControllerConfig, so those two must run
   * in that order.
   */
  private IAdaptorFactory mFactory;

  ComponentQueueElement(final String rentavikViewId, final String adaptorName,
      final String fullFactoryClass) {
    this.mRentavikViewId = rentavikViewId;
    this.mAdaptorName = adaptorName;
    this.mFactoryClassName = fullFactoryClass;
    this.mFactoryId = adaptorName;
  }

  IAdaptorController getController(final Map<String, ?> params) {
    IAdaptorController result = null;
    // Without a context no adaptor is attempted and null is returned, which ComponentQueue records
    // as a failure.
    if (params != null && params.get(ComponentQueue.CONTEXT) != null) {
      final Object context = params.get(ComponentQueue.CONTEXT);

      final IRentavikAdaptor adaptor = tryToCreateAdaptor(params, context);

      if (adaptor != null) {
        // The context is cast to an Android Context here, so a different object under CONTEXT
        // throws ClassCastException.
        final ControllerConfig config = createControllerConfig((Context) context, adaptor);
        final AdaptorController defautAdaptorController = createAdaptorController(config);
        final Object responseSaver = params.get(ComponentQueue.RESPONSE_SAVER);
        // Only a ResponseSaver is attached; any other value under RESPONSE_SAVER is ignored.
        if (responseSaver != null && responseSaver instanceof ResponseSaver) {
          defautAdaptorController.setResponseSaver((ResponseSaver<ResponseBean>)responseSaver);
        }
        result = new NetworkAwareControllerWrapper(defautAdaptorController);
      }
    }
    return result;
  }

  IRentavikAdaptor tryToCreateAdaptor(final Map<String, ?> params, final Object context) {
    IRentavikAdaptor adaptor = null;
    // A null factory leaves the adaptor null, so getController returns null.
    mFactory = AdaptorFactoryCache.getFactory(mFactoryClassName,  mFactoryId, params);
    if (mFactory != null) {
      final Map<String, Object> factoryParams = createFactoryParameters(context);
      LOG.logDebug(TAG, "Creating adaptor...");
      adaptor = mFactory.createAdaptor(factoryParams);
      // A null adaptor from the factory is returned as is, not wrapped.
      if (adaptor == null) {
        return null;
      }
      adaptor = new AdaptorWrapper(adaptor, mFactory);
    }
    return adaptor;
  }

  /**
   * Keys are "context", "viewId" and "adaptorName"; these are what the factory's createAdaptor
   * receives.
   */
  protected Map<String, Object> createFactoryParameters(Object context) {
    final Map<String, Object> factoryParams = new HashMap<String, Object>(4);
    factoryParams.put(CONTEXT_KEY, context);
    factoryParams.put(VIEW_ID_KEY, mRentavikViewId);
    factoryParams.put(ADAPTOR_NAME_KEY, mAdaptorName);
    return factoryParams;
  }

  protected AdaptorController createAdaptorController(final ControllerConfig config) {
    return new AdaptorController(config);
  }

  protected ControllerConfig createControllerConfig(final Context context,
      final IRentavikAdaptor adaptor) {
    final ControllerConfig config = new ControllerConfig();
    config.setAdaptor(adaptor);
    config.setContext(context);
    config.setCreativeData(mCreativeData);
    config.setResponseBean(mFullResponse);
    config.setRequestData(mFullRequest);
    config.setRentavikViewId(mRentavikViewId);
    config.setFactory(mFactory);
    return config;
  }

  void setFullResponse(ResponseBean fullResponse) {
    this.mFullResponse = fullResponse;
  }

  ResponseBean.ResponseData getCreativeData() {
    return mCreativeData;
  }

  void setCreativeData(ResponseBean.ResponseData responseData) {
    this.mCreativeData = responseData;
  }

  @Override
  public String toString() {
    return "QueueElement for " + mAdaptorName;
  }

  RequestData getFullRequest() {
    return mFullRequest;
  }

  void setFullRequest(RequestData fullRequest) {
    this.mFullRequest = fullRequest;
  }

  String getFactoryId() {
    return mFactoryId;
  }

  void setFactoryId(String factoryId) {
    this.mFactoryId = factoryId;
  }
}
