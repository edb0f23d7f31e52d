package com.rentavik.lib.component;

import android.util.AttributeSet;
import android.view.ViewGroup;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.ui.IRentavikAdListener;

import java.util.List;
import java.util.Map;

public interface IAdaptorController {
  
  /**
   * A lifecycle listener interface for ad component queue. It served for defining behavior 
   * based on queue state.
   */
  public interface IComponentQueueLifecycleListener {
    /**
     * Called when a component failed; the queue merges the items and advances to the next
     * component.
     */
    void failedToShow(List<FailedToShow> newFailedItems);
    /**
     * Called once an ad was shown; the queue merges the items and stops advancing.
     */
    void successToshow(List<FailedToShow> newFailedItems);
    /**
     * Lets a component ask the queue's owner to schedule the next request after the given number
     * of seconds.
     */
    void startAutorefreshByParam(int intervalInSeconds);
  }

  void destroy();

  void resume();

  void pause();

  void start();
  
  boolean isPrefetchRequest();
  
  void setPrefetchedRequest(boolean b);

  void showPrecachedAd();

  /**
   * Hide currently visible component, if any
   */
  void hideComponent();
  
  /**
   * Makes the component visible
   */
  void showComponent();
  
  /**
   * Sets the queue lifecycle listener of this component
   */
  void setLifeCycleListener(IComponentQueueLifecycleListener listener);

  /**
   * Sets up master view for current component
   * @param pParent Parent view
   */
  void setParent(ViewGroup pParent);

  void addAdvertise(ResponseBean.ResponseData data);
  
  void setRequestData(RequestData reqData);
  
  void setFullResponse(ResponseBean response);

  /**
   * Returns the adaptor of this controller
   * @return adaptor instance
   */
  IRentavikAdaptor getAdaptor();

  /**
   * Get current advertise data
   * @return Own advertise data or null, if there is no ads
   */
  ResponseBean.ResponseData getCurrentAdData();

  void setXMLAttributes(AttributeSet pAttributes);
  
  void click(); 

  void setBursltlyAdListener(IRentavikAdListener pRentavikAdListener);

  IRentavikAdListener getBursltlyAdListener();
  
  List<ResponseBean.ResponseData> getAdverts();

  String dump();

  String getNetworkName();
  
  /**
   * Returns Id of ad spot(or RentavikView instance) that owns the current ad
   * @return instance of in form of String
   */
  String getViewId();

  /**
   * May be null; the queue passes whatever setExplicitParams stored.
   */
  void setClientTargetParams(Map<String, String> clientTargetParams);
}
