/*
 * Wraps a Mobclix full-screen listener. Finished loads and failures go through the base class's
 * success and fail with a ParamsHolder. invokeSuccessImpl and invokeFailImpl then unpack it to
 * call the matching inner callback. Dismiss and present events skip that dispatch and are
 * forwarded straight, but only while isCancelled() is false. keywords and query are always passed
 * through.
 */
package com.rentavik.lib.component.networkcomponent.mobclix;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

final class MobclixInterstitialLifecycleAdaptor 
extends AbstractLifecycleAdaptor<MobclixFullScreenAdView>
implements MobclixFullScreenAdViewListener{
	
	/**
	 * This is the inner listener that receives every forwarded call; it is set once in the
	 * constructor.
	 */
	private final MobclixFullScreenAdViewListener mListener;
	
	MobclixInterstitialLifecycleAdaptor(MobclixFullScreenAdViewListener listener, String logTag) {
		super(logTag + " MobclixInterstitialLifecycleAdaptor");
		
		mListener = listener;
	}
	
	@Override
	public String keywords() {
		return mListener.keywords();
	}

	@Override
	public void onDismissAd(MobclixFullScreenAdView view) {
		if(!isCancelled()){
			mListener.onDismissAd(view);
		}
	}

	@Override
	public void onFailedLoad(MobclixFullScreenAdView view, int errorCode) {
		// The error code travels inside the holder, because fail only takes the view plus untyped
		// extras.
		ParamsHolder params = new ParamsHolder();
		params.mErrorCode = errorCode;
		fail(view, params);
	}

	@Override
	public void onFinishLoad(MobclixFullScreenAdView view) {
		ParamsHolder params = new ParamsHolder();
		// Marks this success as a load, so invokeSuccessImpl calls onFinishLoad rather than
		// onPresentAd.
		params.mIsOnLoad = true;
		success(view, params);
	}

	@Override
	public void onPresentAd(MobclixFullScreenAdView view) {
		// Comes after onFinishLoad, whose success() already handled this lifecycle: forwarded directly.
		if(!isCancelled()){
			mListener.onPresentAd(view);
		}
	}

	@Override
	public String query() {
		return mListener.query();
	}

	@Override
	protected void invokeFailImpl(MobclixFullScreenAdView params,
			Object... extraParams) {
		// When there are no extras, the failure is reported with -1, the same default ParamsHolder
		// uses.
		if(null != extraParams && extraParams.length > 0) {
			ParamsHolder paramsObj = (ParamsHolder) extraParams[0];
			mListener.onFailedLoad(params, paramsObj.mErrorCode);
		}else {
			mListener.onFailedLoad(params, -1);
		}
	}

	@Override
	protected void invokeSuccessImpl(MobclixFullScreenAdView params,
			Object... extraParams) {
		// Expects a ParamsHolder as the first extra, as onFinishLoad supplies; a call with no
		// extras throws ArrayIndexOutOfBoundsException.
		ParamsHolder paramsObj = (ParamsHolder) extraParams[0];
		if(paramsObj.mIsOnLoad){
			mListener.onFinishLoad(params);
		}else {
			mListener.onPresentAd(params);
		}
	}
	
	/**
	 * Carries the callback kind and error code through the lifecycle dispatch.
	 */
	private static class ParamsHolder {
		int mErrorCode = -1;
		boolean mIsOnLoad;
	}
}
