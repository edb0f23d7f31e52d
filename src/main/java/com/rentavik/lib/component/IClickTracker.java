package com.rentavik.lib.component;

/**
 * This interface provides the handler for responses to click tracking requests.
 */
public interface IClickTracker {

  /**
   * @return instance of {@link ITrackClickResponseHandler} - object that will be executed
   * with response from tracking click request.
   */
  ITrackClickResponseHandler getResponseHandler();
}
