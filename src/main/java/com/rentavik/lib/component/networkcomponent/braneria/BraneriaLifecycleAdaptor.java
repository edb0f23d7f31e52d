/*
 * Sits between each SDK ad and BraneriaAdaptor's listener. Click, dismissal, expansion and
 * collapse events pass straight through. Fetch success and failure go to the base class's success
 * and fail methods instead. They reach the listener only through the invokeSuccessImpl and
 * invokeFailImpl overrides.
 */
package com.rentavik.lib.component.networkcomponent.braneria;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.braneria.sdk.GSAd;
import com.braneria.sdk.GSAdErrorCode;
import com.braneria.sdk.GSAdListener;

final class BraneriaLifecycleAdaptor extends AbstractLifecycleAdaptor<GSAd> implements
        GSAdListener {

    private final GSAdListener mListener;

    BraneriaLifecycleAdaptor(GSAdListener listener, String viewId) {
        super(viewId + " BraneriaLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    public void onAdClickthrough(GSAd ad) {
        mListener.onAdClickthrough(ad);
    }

    @Override
    public void onAdDismissal(GSAd ad) {
        mListener.onAdDismissal(ad);
    }

    @Override
    public void onFailedToFetchAd(GSAd ad, GSAdErrorCode error) {
        // The error code travels as the first extra parameter, which invokeFailImpl reads back.
        fail(ad, error);
    }

    @Override
    public void onFetchedAd(GSAd ad) {
        success(ad);
    }

    @Override
    protected void invokeSuccessImpl(GSAd params, Object... extraParams) {
        mListener.onFetchedAd(params);
    }

    @Override
    protected void invokeFailImpl(GSAd params, Object... extraParams) {
        GSAdErrorCode errorCode;
        // If no error code was given, TIMEOUT is reported instead; a fail call that carries an
        // error passes that code on unchanged.
        if (extraParams != null && extraParams.length >= 1) {
            errorCode = (GSAdErrorCode) extraParams[0];
        } else {
            errorCode = GSAdErrorCode.TIMEOUT;
        }
        mListener.onFailedToFetchAd(params, errorCode);
    }

    @Override
    public void onAdCollapse(GSAd ad) {
        mListener.onAdCollapse(ad);
    }

    @Override
    public void onAdExpansion(GSAd ad) {
        mListener.onAdExpansion(ad);
    }

}
