package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Creates the component queue elements for the ads in a server response.
 */
public final class ComponentFactory {
	private static final String FACTORY_CLASS = "factoryClass";
	private static final LoggerExt LOG = LoggerExt.getInstance();
	/**
	 * Thread-local state carries the view id, log tag and last network name between the static
	 * helpers of one getComponents call without passing them around; values stay set on the thread
	 * afterwards.
	 */
	private static final ThreadLocal<String> CURRENT_NETWORK_NAME = new ThreadLocal<String>();
	private static final ThreadLocal<String> RENTAVIK_VIEW_ID = new ThreadLocal<String>();
	private static final ThreadLocal<String> LOG_TAG = new ThreadLocal<String>();

	private static final String RENTAVIK_ADAPTOR_FACTORY = 
        "com.rentavik.lib.component.networkcomponent.rentavik.RentavikAdaptorFactory";

	
	private ComponentFactory() {
	  /* empty */
	}
	
	/**
   * Returns an array of component configurations needed to fetch Ads for specified rentavikViewId
   * <b>IMPORTANT:</b>The order of placement of elements in the queue(array) determines their
   * call order
   *	
   * @param context a Context object
   * @param rentavikViewId a String representation of RentavikView id
   * @param xml parsed server response
   * @return a collection of ComponentQueueElement's 
   */
  public static Collection<ComponentQueueElement> getComponents(
      final Context context, 
      final String rentavikViewId, 
      final ResponseBean xml) {
    // Must run before getSpecificComponents, which logs with LOG_TAG.
    setLogTag(rentavikViewId);
    return getSpecificComponents(context, rentavikViewId, xml);
  }

	/**
   * Returns an array of component configurations needed to fetch Ads for specified rentavikViewId
   * Method accepts a viewId just for constructing component as a decorator for iAdaptor
   * @param xml parsed server response
   * @return a collection of ComponentQueueElement's  
   */
	private static Collection<ComponentQueueElement> getSpecificComponents(
	  final Context context,
		final String rentavikViewId, 
		final ResponseBean xml) {
		ComponentQueueElement component = null;
		final Collection<ComponentQueueElement> result = new ArrayList<ComponentQueueElement>();
		
		final ResponseBean.ResponseData[] data = xml.getData();
		if (data != null && data.length > 0) {
      for (final ResponseBean.ResponseData rData : data) {
        // Cookies are saved for every ad in the response, including ones later rejected as
        // unsupported.
        CookieManager.saveCookies(rData.getCookie());
        if (Utils.isThirdPArtySDK(rData)) {
          component = createThirdPartyQueueElement(rentavikViewId, rData.getParms());
        } else {
          component = createRentavikQueueElement(rentavikViewId, rData);
        }
        if (component != null) {
          component.setAdvertise(rData);
          component.setFullResponse(xml);
          result.add(component);
          // Result order follows the response order, which is the order the queue will try them.
          component = null;
        } else {
          // CURRENT_NETWORK_NAME is set only for third-party ads, so for an unsupported Rentavik ad
          // this may name a network from an earlier element or be null.
          LOG.logError(LOG_TAG.get(), "{0} is an unsupported network!", CURRENT_NETWORK_NAME.get());
        }
      }
	  } else {
	    LOG.logInfo(LOG_TAG.get(), "No Ads available...");
	  }
		
		return result;
	}

	/**
	 * Creates new instance of ComponentQueueElement
	 * @param rentavikViewId a parent Rentavik view id
	 * @param rData an instance of ResponseData which contains creation parameteres
	 * @return created instance
	 */
  private static ComponentQueueElement createRentavikQueueElement(final String rentavikViewId, 
      final ResponseBean.ResponseData rData) {
    final String networkKey;
    if (Utils.isSimpleText(rData) || Utils.isTextImage(rData)) {
    	networkKey = "RENTAVIK_TEXT";
    } else if (Utils.isBanner(rData)) {
    	networkKey = "RENTAVIK_IMAGE";
    } else if (Utils.isScript(rData)){
    	networkKey = "RENTAVIK_SCRIPT";
    } else if (Utils.isVideo(rData)) {
      networkKey = "RENTAVIK_VIDEO";
    } else {
    	networkKey = null;
    }
    final ComponentQueueElement result;
    if (networkKey != null) { 
      result = new RentavikComponentQueueElement(
          rentavikViewId, networkKey, RENTAVIK_ADAPTOR_FACTORY);
    } else {
      LOG.logInfo(LOG_TAG.get(), "Unsupported Rentavik ad.");
      result = null;
    }
    return result;
  }

  /**
   * Creates a new instance of ComponentQueueElement that represents a 3rd party ad
   * 
   * @param rentavikViewId a RentavikView id that owns current ad
   * @param responseParams ad parameters(from server response)
   * @return new instance of ComponentQueueElement
   */
  private static ComponentQueueElement createThirdPartyQueueElement(final String rentavikViewId, 
      final String responseParams) {
    String className = null;
    final String adaptorName = Utils.get3rdPartySdkName(responseParams);
    CURRENT_NETWORK_NAME.set(adaptorName);
    // An explicit factoryClass in the parameters takes precedence over the class name derived from
    // the SDK name.
    if (responseParams.indexOf(FACTORY_CLASS) != -1) {
      final ResponseObject rObj = Utils.fromJson(Utils.get3rdPartySdkParams(responseParams));
      className = (String) rObj.get(FACTORY_CLASS);
    } else {
      className = Utils.extractFactoryClassName(adaptorName);
    }
    return new ComponentQueueElement(rentavikViewId, adaptorName, className);
  }

  /**
	 * Instantiates a controller class by name through its Context constructor
	 * @param fullClassName full name of the class to instantiate
	 * @param context Android context passed to the constructor
	 * @return created instance or {@code null} if instantiation failed
	 */
	public static <T extends IAdaptorController> T instance(final String fullClassName, 
	    final Context context) {
		// Returns null on any reflection failure (missing class, no public Context constructor,
		// exception in constructor); callers must handle null.
		T instance = null;
		try {
			final Class<T> httpManagerClazz = (Class<T>) Class.forName(fullClassName);
			final Constructor<T> constructor = httpManagerClazz.getConstructor(Context.class);
			instance = constructor.newInstance(context);
		} catch (Exception ex) {
			LOG.logThrowable(LOG_TAG.get(), ex);
		}
		return instance;
	}

  private static void setLogTag(final String rentavikViewId) {
    ComponentFactory.RENTAVIK_VIEW_ID.set(rentavikViewId);
    ComponentFactory.LOG_TAG.set(MessageFormat.format("ComponentFactory for {0}", rentavikViewId));
  }

}
