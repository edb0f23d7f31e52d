/*
 * Holds a controller's response, the chosen ad data and the request in one object. Anyone can read
 * the three values, but only code in this package can set them. The empty constructor and
 * clearState both leave all three null, so callers of the getters must expect null.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;

/**
 * Pure Java object responsible for holding a controller's state.
 */
public final class ComponentState {

  private ResponseBean mFullResponse;
  private ResponseBean.ResponseData mResponseData;
  private RequestData mRequestData;
  public ComponentState() {
  }
  public ComponentState(final ResponseBean fullResponse, final ResponseBean.ResponseData responseData,
      final RequestData requestData) {
    this.mFullResponse = fullResponse;
    this.mResponseData = responseData;
    this.mRequestData = requestData;
  }

  public ResponseBean getFullResponse() {
    return mFullResponse;
  }

  public ResponseBean.ResponseData getResponseData() {
    return mResponseData;
  }

  public RequestData getRequestData() {
    return mRequestData;
  }

  void setFullResponse(ResponseBean fullResponse) {
    this.mFullResponse = fullResponse;
  }

  void setResponseData(ResponseBean.ResponseData responseData) {
    this.mResponseData = responseData;

  }

  void setRequestData(RequestData requestData) {
    this.mRequestData = requestData;
  }

  /**
   * Resets all three references together so that no part of an old state remains.
   */
  void clearState() {
    this.mFullResponse = null;
    this.mResponseData = null;
    this.mRequestData = null;
  }

  @Override
  public String toString() {
    return "ComponentState [mFullResponse=" + mFullResponse + ", mResponseData=" + mResponseData
        + ", mRequestData=" + mRequestData + "]";
  }

}
