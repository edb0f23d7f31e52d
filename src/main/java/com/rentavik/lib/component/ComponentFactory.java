package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * This class manages transformation of data from remote
 * server into an adaptor class for the third party SDK.
 * 
 *
 */
public final class ComponentFactory {

    private static final String FACTORY_CLASS = "factoryClass";

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private ComponentFactory() {
	}

	/*
	 * Per-thread state: the network being processed, the rentavikViewId
	 * for the current view and the log tag derived from it.
	 */
    private static final ThreadLocal<String> CURRENT_NETWORK_NAME = new ThreadLocal<String>();
	private static final ThreadLocal<String> RENTAVIK_VIEW_ID = new ThreadLocal<String>();
    private static final ThreadLocal<String> LOG_TAG = new ThreadLocal<String>();

    private static final String RENTAVIK_ADAPTOR_FACTORY = "com.rentavik.lib.component.networkcomponent.rentavik.RentavikAdaptorFactory";

    private static final String RENTAVIK_TEXT = "RENTAVIK_TEXT";
    private static final String RENTAVIK_SCRIPT = "RENTAVIK_SCRIPT";
    private static final String RENTAVIK_IMAGE = "RENTAVIK_IMAGE";
    private static final String RENTAVIK_VIDEO = "RENTAVIK_VIDEO";

    /**
     * creates all necessary queue elements and encapsulate them in
     * {@link ComponentQueueElement} to perform the queue of components for
     * specific app.
     * @param rentavikViewId id of the view the components are created for
	 * @param pResponse
	 * @param pRequest
     */
	public static Collection<ComponentQueueElement> getComponents(Context pContext, String rentavikViewId, ResponseBean pResponse,
			RequestData pRequest) {
		// Must run before building components so log messages carry this view's tag.
		setLogTag(rentavikViewId);        
        return getSpecificComponents(pContext, rentavikViewId, pResponse, pRequest);
	}

	private static Collection<ComponentQueueElement> getSpecificComponents(
			Context pContext, String rentavikViewId, ResponseBean pResponse, RequestData pRequest) {
        ResponseBean.ResponseData[] pData = pResponse.getData();
        Collection<ComponentQueueElement> components = new ArrayList<ComponentQueueElement>();
        ComponentQueueElement component = null;

        // Null or empty data gives an empty collection, never null.
        if (null != pData && (pData.length > 0)) {
            for (ResponseBean.ResponseData cData : pData) {
            	// Expiry is fixed when the response is parsed, so the ttl counts from now.
            	setExpirationTime(cData);
                if (Utils.isThirdPartySDK(cData)) {
                	component = createThirdPartyQueueElement(rentavikViewId, cData.getParms());
                } else {
                	component = createRentavikQueueElement(rentavikViewId, cData);
                }
                if (null != component) {
                    component.setCreativeData(cData);
                    component.setFullResponse(pResponse);
                    component.setFullRequest(pRequest);
                    components.add(component);
                    // Cleared so an unsupported next entry is not mistaken for this one.
                    component = null;
                } else {
                    // The network name is the last third-party name set on this thread, so for an
                    // unsupported Rentavik ad it may name an earlier entry.
                    LOG.logError(LOG_TAG.get(),
                            "{0} is an unsupported network!",
                            CURRENT_NETWORK_NAME.get());
                }
            }
        } else {
        	LOG.logInfo(LOG_TAG.get(), "No Ads available...");
        }
        return components;
	}

	/**
	 * Sets the absolute expiration time from the ttl in minutes, if not set yet.
	 * @param rData
	 */
	private static void setExpirationTime(ResponseBean.ResponseData rData) {
		Integer ttl = rData.getExpires();
		// An existing absolute expiry is kept; only a missing one is computed from the ttl.
		if (ttl != null && rData.getExpiresAfter() == null) {
			rData.setExpiresAfter(minutesToMillisec(ttl) + System.currentTimeMillis());
		}
		if (rData.getExpiresAfter() != null && LoggerExt.getLogLevel() == 3) {
			LOG.logDebug(LOG_TAG.get(), "Ad expires at {0} {1}", new Date(rData.getExpiresAfter()), rData);
		}
	}

	private static long minutesToMillisec(Integer ttl) {
		// Long arithmetic: 5 minutes gives 300000 ms.
		return ttl*60L*1000;
	}

	/**
     * Generate of rentavik components. 
     * @param rentavikViewId
     * @param rData
     * @return the queue element or null for an unsupported ad
     */
    private static ComponentQueueElement createRentavikQueueElement(String rentavikViewId,
			ResponseBean.ResponseData rData) {
    	String key = null;
		// Order matters: a response matching several checks takes the first key, text before
		// banner, script and video.
		if (Utils.isSimpleText(rData) || Utils.isTextImage(rData)) {
            key = RENTAVIK_TEXT;
        } else if (Utils.isBanner(rData)) {
            key = RENTAVIK_IMAGE;
        } else if (Utils.isScript(rData)) {
            key = RENTAVIK_SCRIPT;
        } else if (Utils.isVideo(rData)) {
            key = RENTAVIK_VIDEO;
        }
		if (key != null) {
			RentavikComponentQueueElement bcqe = new RentavikComponentQueueElement(rentavikViewId, key, RENTAVIK_ADAPTOR_FACTORY);
			bcqe.setFactoryId("rentavik");
			return bcqe;
		} else {
			LOG.logInfo(LOG_TAG.get(), "Unsupported Rentavik ad.");
			return null;
		}
    }
    
	/**
	 * @param rentavikViewId
	 * @param responseParams
	 * @return the queue element for the third party network
	 */
	private static ComponentQueueElement createThirdPartyQueueElement(String rentavikViewId, String responseParams) {
		
		String className = null;
		String adaptorName = Utils.get3rdPartySdkName(responseParams);
		CURRENT_NETWORK_NAME.set(adaptorName);
		
		// A factory class named in the parameters overrides the default name derived from the
		// adaptor name.
		if (responseParams.indexOf(FACTORY_CLASS) != -1) {
			ResponseObject rObj = Utils.fromJson(Utils.get3rdPartySdkParams(responseParams));
			className = (String)rObj.get(FACTORY_CLASS);
		} else {
			className = Utils.extractFactoryClassName(adaptorName);
		}
		return new ComponentQueueElement(rentavikViewId, adaptorName, className);
	}
	
	private static void setLogTag(String rentavikViewId) {
        RENTAVIK_VIEW_ID.set(rentavikViewId);
        LOG_TAG.set(MessageFormat.format("ComponentFactory for {0}",
                rentavikViewId));
	}
	
}
