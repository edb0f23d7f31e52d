/*
 * Sits between Braneria ad callbacks and a wrapped listener. Fetch success and failure go through
 * the base class's success and fail paths, and reach mListener through invokeSuccessImpl and
 * invokeFailImpl. Clickthrough and dismissal are not forwarded.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.braneria.sdk.GSAd;
import com.braneria.sdk.GSAdErrorCode;
import com.braneria.sdk.GSAdListener;

final class BraneriaLifecycleAdaptor extends
        AbstractLifecycleAdaptor<GSAd> implements GSAdListener {

    private final GSAdListener mListener;

    BraneriaLifecycleAdaptor(GSAdListener listener, String logTag) {
        super(logTag + " BraneriaLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    public void onAdClickthrough(GSAd arg0) {
        // not used
    }

    @Override
    public void onAdDismissal(GSAd arg0) {
     // not used
    }

    @Override
    public void onFailedToFetchAd(GSAd arg0, GSAdErrorCode arg1) {
        // The error code travels as the first extra parameter and is read back in invokeFailImpl.
        fail(arg0, arg1);
    }

    @Override
    public void onFetchedAd(GSAd arg0) {
        success(arg0);
    }

    @Override
    protected void invokeSuccessImpl(GSAd params, Object... extraParams) {
        mListener.onFetchedAd(params);
    }

    @Override
    protected void invokeFailImpl(GSAd params, Object... extraParams) {
        // With no extra parameter the failure is reported as TIMEOUT, so a fail call without
        // extras still forwards a code.
        final GSAdErrorCode errorCode = (extraParams != null) && (extraParams.length >= 1) ? 
                (GSAdErrorCode) extraParams[0] : GSAdErrorCode.TIMEOUT;
        mListener.onFailedToFetchAd(params, errorCode);
    }

}
