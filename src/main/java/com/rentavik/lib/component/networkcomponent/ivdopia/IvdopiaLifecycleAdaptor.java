package com.rentavik.lib.component.networkcomponent.ivdopia;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.elmelia.client.android.VDO;

/**
 * Sends VDO events through AbstractLifecycleAdaptor's success/fail handling before they reach the
 * wrapped listener.
 */
final class IvdopiaLifecycleAdaptor extends AbstractLifecycleAdaptor<Integer>
    implements VDO.AdEventListener {

  private final VDO.AdEventListener mListener;
  
  IvdopiaLifecycleAdaptor(VDO.AdEventListener adaptor, String rootTag) {
    super(rootTag + " IvdopiaLifecycleAdaptor");
    mListener = adaptor;
  }

  @Override
  protected void invokeFailImpl(Integer paramT, Object... data) {
    // A null type falls back to the banner type code, and missing extra data gives error code 0.
    Integer bType = paramT == null ? 44294 : paramT;
    // Assumes the first data element, if there is one, is an Integer; any other type throws
    // ClassCastException.
    Integer bRequest = data == null || data.length == 0 ? 0 : (Integer)data[0];
    mListener.noAdsAvailable(bType, bRequest);
  }

  @Override
  protected void invokeSuccessImpl(Integer paramT, Object... data) {
    mListener.adShown(paramT);
  }

  @Override
  public void adShown(int paramInt) {
    success(paramInt);
  }

  @Override
  public void adStart(int paramInt) {
    mListener.adStart(paramInt);
  }

  @Override
  public void noAdsAvailable(int paramInt1, int paramInt2) {
    fail(paramInt1, paramInt2);
  }

}
