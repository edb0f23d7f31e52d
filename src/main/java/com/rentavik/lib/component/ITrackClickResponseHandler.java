package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.TrackClickResult;

/**
 * This interface defines of how response processing should be handled inside core.
 * All implemenation should implement
 * {@link ITrackClickResponseHandler#handleResponse(TrackClickResult, IAdaptorController)} method
 * which will be executed on response arrival.
 * It can be, for example used for doing navigation to some other location or any other
 * action needed in a specific situation.
 **/
public interface ITrackClickResponseHandler {

  /**
   * This method will handle response from the server.
   * @param response a concrete instance of response data encapsulation class.
   * @param controller the controller whose creative was clicked.
   */
  void handleResponse(TrackClickResult response, IAdaptorController controller);

}
