package com.rentavik.lib.component.networkcomponent.inmobi;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

/**
 * Sits between an IMAdView and the adaptor's banner listener. Load success and failure go through
 * the base class's success and fail, and the invoke hooks forward them to the wrapped listener.
 * Show, dismiss and leave callbacks stop here, so the banner listener never receives them on this
 * path.
 */
final class InmobiBannerLifecycleAdaptor extends AbstractLifecycleAdaptor<IMAdView> implements IMAdListener {

  private final IMAdListener mListener;

  InmobiBannerLifecycleAdaptor(final IMAdListener listener, final String logTag) {
    
    super(logTag + " InmobiBannerLifecycleAdaptor");
    
    mListener = listener;
  }
  
  @Override
  public void onAdRequestCompleted(IMAdView adView) {
    
    success(adView);
  }

  @Override
  public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
    
    // The error code travels as the first extra parameter and is read back in invokeFailImpl.
    fail(adView, errorCode);
  }

  @Override
  public void onDismissAdScreen(IMAdView adView) {
    
    /* not used */
  }

  @Override
  public void onLeaveApplication(IMAdView adView) {
    
    /* not used */
  }

  @Override
  public void onShowAdScreen(IMAdView adView) {
    
    /* not used */
  }

  @Override
  protected void invokeSuccessImpl(IMAdView params, final Object... extraParams) {
    
    mListener.onAdRequestCompleted(params);
  }

  @Override
  protected void invokeFailImpl(IMAdView params, final Object... extraParams) {
    
    // Without an extra parameter, the listener gets a null code. If the first extra is not an
    // ErrorCode, the cast throws ClassCastException.
    if (extraParams != null && extraParams.length > 0) {
        
        mListener.onAdRequestFailed(params, 
            (IMAdRequest.ErrorCode)extraParams[0]);
        
    } else {
        
        mListener.onAdRequestFailed(params, null);
    }
  }
}
