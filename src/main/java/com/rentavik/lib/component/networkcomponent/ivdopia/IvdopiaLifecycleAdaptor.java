/*
 * Sits between the VDO SDK and a wrapped AdEventListener: adShown and noAdsAvailable go through
 * the base class's success and fail, while adStart goes straight to the wrapped listener. The
 * invoke*Impl overrides turn the base class's calls back into listener events.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.elmelia.client.android.VDO;

final class IvdopiaLifecycleAdaptor extends AbstractLifecycleAdaptor<Integer>
    implements VDO.AdEventListener {

  private final VDO.AdEventListener mListener;
  
  IvdopiaLifecycleAdaptor(VDO.AdEventListener adaptor, String rootTag) {
    super(rootTag + " IvdopiaLifecycleAdaptor");
    mListener = adaptor;
  }

  @Override
  protected void invokeFailImpl(Integer adType, Object... data) {
    // Fills gaps in a failure: a null type and no data reach the listener as noAdsAvailable(44294,
    // 0).
    Integer type = adType == null ? 44294 : adType;
    Integer reason = data == null || data.length == 0 ? 0 : (Integer)data[0];
    mListener.noAdsAvailable(type, reason);
  }

  @Override
  protected void invokeSuccessImpl(Integer adType, Object... data) {
    mListener.adShown(adType);
  }

  @Override
  public void adShown(int adType) {
    success(adType);
  }

  @Override
  public void adStart(int adType) {
    mListener.adStart(adType);
  }

  @Override
  public void noAdsAvailable(int adType, int reason) {
    fail(adType, reason);
  }

}
