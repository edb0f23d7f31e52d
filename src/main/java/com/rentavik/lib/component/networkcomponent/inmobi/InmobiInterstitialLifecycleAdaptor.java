/*
 * Sits between an InMobi interstitial and a wrapped listener: load success and failure go to the
 * inherited success and fail methods, the invoke*Impl overrides hand those results to the
 * listener, and show, dismiss and leave-application events pass straight through to it.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

final class InmobiInterstitialLifecycleAdaptor  extends AbstractLifecycleAdaptor<IMAdInterstitial> implements IMAdInterstitialListener {
	private final IMAdInterstitialListener mListener;
	    
	InmobiInterstitialLifecycleAdaptor(IMAdInterstitialListener listener, String logTag) {
        // Appends the class name to the caller's tag for the superclass.
        super(logTag + " InmobiInterstitialLifecycleAdaptor");
        mListener = listener;
    }
		
	@Override
	public void onAdRequestLoaded(IMAdInterstitial ad) {
		success(ad);		
	}
	
	@Override
	public void onAdRequestFailed(IMAdInterstitial ad,IMAdRequest.ErrorCode errorCode) {
		// The error code is passed as the first extra parameter, which invokeFailImpl reads back.
		fail(ad, errorCode);
	}

	@Override
	protected void invokeSuccessImpl(IMAdInterstitial params, Object... extraParams) {
		mListener.onAdRequestLoaded(params);	
	}

	@Override
	protected void invokeFailImpl(IMAdInterstitial params, Object... extraParams) {
		// With a null or empty extra array, the listener gets a null error code.
		if ((extraParams != null) && (extraParams.length > 0)) {
			mListener.onAdRequestFailed(params,(IMAdRequest.ErrorCode)extraParams[0]);
		} else {
			mListener.onAdRequestFailed(params,null);
		}		
	}
	
	@Override
	public void onDismissAdScreen(IMAdInterstitial ad) {
		mListener.onDismissAdScreen(ad);		
	}

	@Override
	public void onLeaveApplication(IMAdInterstitial ad) {
		mListener.onLeaveApplication(ad);		
	}

	@Override
	public void onShowAdScreen(IMAdInterstitial ad) {
		mListener.onShowAdScreen(ad);
		
	}
       
}
