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

/**<pre>
 * Represents a queue element.
 * Creates a controller.
 * Delegates controller creation to a factory that is able produce adaptor.
 * Takes the factory from cache or config, otherwise creates it by reflection.
 *
 * NOTE: Next fields are the fields that should be configured externally for element to work properly:
 *    mCreativeData
 *    mFullResponse
 *    mFullRequest
 */
public class ComponentQueueElement {

    private static final String ADAPTOR_NAME_KEY = "adaptorName";
    private static final String VIEW_ID_KEY = "viewId";
    private static final String CONTEXT_KEY = "context";

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "ComponentQueueElement";

    /** Data for current element. */
    private ResponseBean.ResponseData mCreativeData;

    /** Data holder for full response. */
    private ResponseBean mFullResponse;

    private RequestData mFullRequest;

    private final String mRentavikViewId;

    private final String mAdaptorName;

    private String mFactoryId;

    private final String mFactoryClassName;

    /**
     * Default constructor for queue elements.
     * @param burslyViewId ViewID that was requested.
     * @param adaptorName Name of adaptor. Is used to pull appropriate factory from pool.
     * @param fullFactoryClass Fully qualified factory class name. Factory will be
     *                           instantiated if it can not be fetched from pool.
     */
    ComponentQueueElement(final String burslyViewId, final String adaptorName,
            final String fullFactoryClass) {
        mRentavikViewId = burslyViewId;
        mAdaptorName = adaptorName;
        mFactoryClassName = fullFactoryClass;
        mFactoryId = adaptorName;
    }

    /**
     * Retrieves controller for this queue element.
     * @return Controller instance associated with this element.
     * @param params map with required params:
     *   context   - the application context to set for adaptor.<br>
     *   advertise - data with creative params.
     *
     */
    IAdaptorController getController(final Map<String, ?> params) {
        IAdaptorController retVal = null;

        // Without a context entry no factory is looked up at all, and null is returned as if no
        // controller were available.
        if (params != null && params.get(CONTEXT_KEY) != null) {

            Object context = params.get(CONTEXT_KEY);

            IRentavikAdaptor adaptor = tryToCreateAdaptor(params, context);

            if (adaptor != null) {
                // The context is cast unchecked; a value in the map that is not a Context throws
                // ClassCastException here.
                ControllerConfig config = createControllerConfig((Context) context, adaptor);

                AdaptorController defautAdaptorController = createAdaptorController(config);

                Object responseSaver = params.get(ComponentQueue.RESPONSE_SAVER);

                // Only the saver that the queue puts under the RESPONSE_SAVER key is applied; any
                // other value is ignored.
                if (responseSaver != null && (responseSaver instanceof ResponseSaver)) {
                    defautAdaptorController.setResponseSaver((ResponseSaver<ResponseBean>)responseSaver);
                }
                // The queue always receives the wrapper, not the bare AdaptorController.
                retVal = new NetworkAwareControllerWrapper(defautAdaptorController);

            }

        }

        return retVal;
    }

    IRentavikAdaptor tryToCreateAdaptor(final Map<String, ?> params, final Object context) {

        IRentavikAdaptor adaptor = null;

        // The factory id defaults to the adaptor name and is what the config lookup uses; the
        // class name is used for the cache and for reflection.
        IAdaptorFactory factory = AdaptorFactoryCache.getFactory(mFactoryClassName, mFactoryId, params);

        if (factory != null) {
            Map<String, Object> factoryParams = createFactoryParameters(context);

            LOG.logDebug(TAG, "Creating adaptor...");
            // The factory may return null, which getController treats the same as a missing
            // factory.
            adaptor = factory.createAdaptor(factoryParams);
        }

        return adaptor;
    }

    protected Map<String, Object> createFactoryParameters(final Object context) {
        // The context, view id and adaptor name are the only keys given to every adaptor factory.
        Map<String, Object> factoryParams = new HashMap<String, Object>(4);

        factoryParams.put(CONTEXT_KEY, context);
        factoryParams.put(VIEW_ID_KEY, mRentavikViewId);
        factoryParams.put(ADAPTOR_NAME_KEY, mAdaptorName);

        return factoryParams;
    }

    /**
     * Overridable so another controller type can be built from the same config.
     */
    protected AdaptorController createAdaptorController(final ControllerConfig config) {
        return new AdaptorController(config);
    }

    protected ControllerConfig createControllerConfig(final Context context, final IRentavikAdaptor adaptor) {
        ControllerConfig config = new ControllerConfig();
        config.setAdaptor(adaptor);
        config.setContext(context);
        // The creative data, response and request are read here at call time, so they must be set
        // before getController or the config carries nulls.
        config.setCreativeData(mCreativeData);
        config.setResponseBean(mFullResponse);
        config.setRequestData(mFullRequest);
        config.setRentavikViewId(mRentavikViewId);

        return config;
    }

    void setFullResponse(final ResponseBean fullResponse) {
        mFullResponse = fullResponse;
    }

    ResponseBean.ResponseData getCreativeData() {
        return mCreativeData;
    }

    void setCreativeData(final ResponseBean.ResponseData creativeData) {
        mCreativeData = creativeData;
    }

    @Override
    public String toString() {
        return "QueueElement for " + mAdaptorName;
    }

    RequestData getFullRequest() {
        return mFullRequest;
    }

    void setFullRequest(RequestData fullRequest) {
        mFullRequest = fullRequest;
    }

    String getFactoryId() {
        return mFactoryId;
    }

    void setFactoryId(String factoryId) {
        mFactoryId = factoryId;
    }
}
