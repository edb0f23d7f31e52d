package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;

/**
 * This class is used for passing configuration to {@link AdaptorController} class during creation.
 *
 */
class ControllerConfig {

  private String mRentavikViewId;
  private ResponseBean mResponseBean;
	private ResponseBean.ResponseData mCreativeData;
  private RequestData mRequestData;

  private Context mContext;
	private IRentavikAdaptor mAdaptor;

	/**
	 * The same factory instance that created the adaptor, as set in
	 * ComponentQueueElement.createControllerConfig.
	 */
	private IAdaptorFactory mFactory;
  /**
   * @return rentavikViewId id of rentavik view.
   */
  String getRentavikViewId() {
    return mRentavikViewId;
  }

  /**
   * This method sets rentavik view id.
   */
  void setRentavikViewId(final String rentavikViewId) {
    this.mRentavikViewId = rentavikViewId;
  }

  /**
   * @return context class.
   */
  Context getContext() {
    return mContext;
  }

  /**
   * This method sets the context instance.
   */
  void setContext(Context context) {
    this.mContext = context;
  }

  /**
   * @return adaptor class.
   */
  IRentavikAdaptor getAdaptor() {
    return mAdaptor;
  }

  /**
   * This method sets the Rentavik Adaptor.
   */
  void setAdaptor(IRentavikAdaptor adaptor) {
    this.mAdaptor = adaptor;
  }

  /**
   * @return full {@link ResponseBean} class.
   */
  ResponseBean getResponseBean() {
    return mResponseBean;
  }

  /**
   * This method sets the instance of {@link ResponseBean} class
   */
  void setResponseBean(final ResponseBean responsebBean) {
    this.mResponseBean = responsebBean;
  }

  /**
   * @return {@link ResponseBean.ResponseData} class
   */
  ResponseBean.ResponseData getCreativeData() {
    return mCreativeData;
  }

  /**
   * This method sets the creative of {@link ResponseBean.ResponseData} class.
   */
  void setCreativeData(ResponseBean.ResponseData creativeData) {
    this.mCreativeData = creativeData;
  }

  /**
   * @return request class
   */
  RequestData getRequestData() {
    return mRequestData;
  }

  /**
   * This method sets the request data class {@link RequestData};
   */
  void setRequestData(RequestData requestData) {
    this.mRequestData = requestData;
  }

    /**
   * @return {@link IAdaptorFactory} class
   */
  IAdaptorFactory getFactory() {
    return mFactory;
  }

  /**
   * This method sets the {@link IAdaptorFactory} class.
   */
  void setFactory(IAdaptorFactory factory) {
    this.mFactory = factory;
  }
}
