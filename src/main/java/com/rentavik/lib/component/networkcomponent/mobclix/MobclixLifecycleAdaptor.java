/*
 * Wraps a Mobclix banner listener. Successful and failed loads go through the base class's success
 * and fail. Clicks, touch-throughs, allocation checks, keywords and query go straight to the inner
 * listener.
 */
package com.rentavik.lib.component.networkcomponent.mobclix;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

final class MobclixLifecycleAdaptor 
extends AbstractLifecycleAdaptor<MobclixAdView>
implements MobclixAdViewListener{

	private final MobclixAdViewListener mListener;
	
	MobclixLifecycleAdaptor(MobclixAdViewListener listener, String logTag) {
		super(logTag + " MobclixLifecycleAdaptor");
		
		mListener = listener;
	}
	
	@Override
	protected void invokeFailImpl(MobclixAdView params, Object... extraParams) {
		// Always passes -1 to the inner listener, whatever code reached fail as an extra.
		mListener.onFailedLoad(params, -1);		
	}

	@Override
	protected void invokeSuccessImpl(MobclixAdView params, Object... extraParams) {
		mListener.onSuccessfulLoad(params);
	}

	@Override
	public String keywords() {
		return mListener.keywords();
	}

	@Override
	public void onAdClick(MobclixAdView view) {
		mListener.onAdClick(view);
	}
	
	@Override
	public void onCustomAdTouchThrough(MobclixAdView view, String param) {
		mListener.onCustomAdTouchThrough(view, param);
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int param) {
		fail(view, param);
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView view, int param) {
		// The inner listener's answer is returned to the SDK unchanged.
		return mListener.onOpenAllocationLoad(view, param);
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		success(view);
	}

	@Override
	public String query() {
		return mListener.query();
	}	

	/**
	 * Every instance hashes to 1.
	 */
	@Override
	public int hashCode() {
		return 1;
	}
	/**
	 * Any two wrappers compare equal, so an equality-based lookup treats whichever instance it is
	 * given as the registered one.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof MobclixLifecycleAdaptor;
	}
}
