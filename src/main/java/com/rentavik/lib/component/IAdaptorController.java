package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackShowRequest;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.RentavikView;

import java.util.List;
import java.util.Map;

/**
 * Interface for all adaptor controller implementations.
 */
public interface IAdaptorController {

  /**
   * This method needs to destroy all the resources held by component.
   * It for example should deallocate allocated objects, unregister listeners etc..
   */
  void destroy();


  /**
   * This method is invoked when rentavik view is visible to the user again.
   */
  void resume();

  /**
   * This method is invoked when rentavik view is hidden by rentavik or client app.
   * For example when onPause() was called on parent activity.
   */
  void pause();

  /**
   * This method is invoked by {@link ComponentQueue} to start queue on first element.
   * After all network adaptors should use {@link IComponentQueueLifecycleListener} to notify
   * {@link ComponentQueue} when object state changes.
   */
  void start();

  /**
   * No contract is given here beyond the name; adaptor behavior for prefetched requests depends on
   * the implementation.
   */
  boolean isPrefetchRequest();

  void setPrefetchedRequest(boolean status);

  void showPrecachedAd();

  /**
   * This method will hide already shown component created by network adaptor.
   * If network adaptor does not show component immediately after getting it from
   * {@link IRentavikAdaptor#getNewAd()} method, then it should store it as a standalone object and
   * use it in this method.
   */
  void hideComponent();

  /**
   * This method will show previously hidden creative.
   */
  void showComponent();

  /**
   * This method is invoked by {@link ComponentQueue} to stop queue execution.
   * It can be used for example when View will not be visible again.
   * The main difference from {@link IAdaptorController#pause()} method is that
   * after pause network callback methods can be invoked and previously was expected
   * queue could be resumed, after stop - callbacks should be ignored and queue can't be resumed
   * anymore. After stop queue should do the same as pause first, and then do some additional
   * cleanup like unregistering from system resources etc..
   */
  void stop();

  /**
   * This method sets the response saver.
   */
  void setResponseSaver(final ResponseSaver<ResponseBean> responseSaver);

  /**
   * This method needs to set component lifecycle listener.
   * From all network specific adaptor information and requests should be made to
   * {@link ComponentQueue} by using corresponding method.
   */
  void setLifeCycleListener(final IComponentQueueLifecycleListener listener);

  /**
   * This method will set the parent representation view (most often it is {@link RentavikView}
   * instance).
   */
  void setParent(final RentavikView parent);

  /**
   * @return IRentavikAdaptor instance used by controller.
   */
  IRentavikAdaptor getAdaptor();

  /**
   * @return {@link ResponseBean.ResponseData} class.
   */
  ResponseBean.ResponseData getCurrentAdData();

  /**
   * This method is invoked when click was performed on the creative.
   */
  void click();

  /**
   * This method will set {@link IInternalRentavikAdListener} instance needed for invoking
   * callbacks about ad state change from inside adaptor.
   */
  void setBursltlyAdListener(final IInternalRentavikAdListener rentavikAdListener);

  /**
   * Returns the listener given to setBursltlyAdListener.
   */
  IInternalRentavikAdListener getBursltlyAdListener();

  /**
   * @return return network name or reference (custom network) which is a part of creative
   */
  String getNetworkName();

  /**
   * @return unique id of rentavik view.
   */
  String getViewId();

  /**
   * This method sets the explicit targeting params from client
   */
  void setClientTargetParams(Map<String, String> clientParams);

  /**
   * ComponentQueue passes the entry for this controller's network name, which may be null.
   */
  void setCustomNetworkParams(Map<String, ?> customParams);

  /**
   * This method sets the interstitial mode for the ad.
   * @param isInterstitial set to true if it is interstitial.
   */
  void setInterstitialMode(final boolean isInterstitial);

  /**
   * @return {@link TrackShowRequest} showtrack request for creative
   */
  TrackShowRequest getTrackShowRequest();

  /**
   * This interface represents the listener interface for receiving all needed lifecycle
   * notifications from network adaptor which should be handled by queue.
   *
   */
  public interface IComponentQueueLifecycleListener {
    /**
     * This method will be invoked if this element failed to show from some reasons.
     */
    void failedToShow(final List<FailedToShow> failedToShow);

    /**
     * This method will be invoked if this element showed successfully.
     */
    void successToshow(final List<FailedToShow> failedToShow);

    /**
     * This method will be invoked when queue should be re-requested for the same zone
     * with using server sent delta time.
     */
    void startAutorefreshByParam(final int delta);

  }
}
