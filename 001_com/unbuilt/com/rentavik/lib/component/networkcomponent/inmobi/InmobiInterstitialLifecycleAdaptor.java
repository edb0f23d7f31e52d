/*
 * Passes InMobi interstitial callbacks through the shared lifecycle adaptor. Load results go to
 * the inherited success and fail methods instead of straight to the wrapped listener, and the
 * invokeSuccessImpl and invokeFailImpl overrides are what forward them to it. Show, dismiss and
 * leave-application events are not forwarded.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest.ErrorCode;

final class InmobiInterstitialLifecycleAdaptor extends
        AbstractLifecycleAdaptor<IMAdInterstitial> implements IMAdInterstitialListener {

    private final IMAdInterstitialListener mListener;

    /**
     * The given tag gets the class name added for this adaptor's logging.
     */
    InmobiInterstitialLifecycleAdaptor(final IMAdInterstitialListener listener, final String logTag) {
        super(logTag + " InmobiInterstitialLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    public void onAdRequestLoaded(IMAdInterstitial interstitial) {
        success(interstitial);
    }

    @Override
    public void onAdRequestFailed(IMAdInterstitial interstitial, ErrorCode errorCode) {
        // The error code is handed on as the first extra parameter; invokeFailImpl reads it back
        // from there.
        fail(interstitial, errorCode);
    }

    @Override
    public void onDismissAdScreen(IMAdInterstitial interstitial) {
        // nothing to do here
    }

    @Override
    public void onLeaveApplication(IMAdInterstitial interstitial) {
        // nothing to do here
    }

    @Override
    public void onShowAdScreen(IMAdInterstitial interstitial) {
        // nothing to do here
    }

    @Override
    protected void invokeSuccessImpl(final IMAdInterstitial params, final Object ... extraParams) {
        mListener.onAdRequestLoaded(params);
    }

    @Override
    protected void invokeFailImpl(final IMAdInterstitial params, final Object ... extraParams) {
        // If no extra parameter arrives, the listener still gets its failure call, with a null
        // error code.
        if (extraParams != null && extraParams.length > 0) {
            mListener.onAdRequestFailed(params, (ErrorCode) extraParams[0]);
        } else {
            mListener.onAdRequestFailed(params, null);
        }
    }
}
