package com.rentavik.lib.component.networkcomponent.admob;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

/**
 * Bridges AdMob callbacks into the base lifecycle: load results go through fail() and success(),
 * while screen and leave events pass straight to the wrapped listener.
 */
final class AdMobLifecycleAdaptor extends AbstractLifecycleAdaptor<Ad> implements AdListener {
    private final AdListener mListener;

    AdMobLifecycleAdaptor(AdListener listener, String adaptorLinkId) {
        super(adaptorLinkId + " AdMobLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected void invokeFailImpl(Ad params, Object... extraParams) {
        // The first extra parameter is taken as the AdMob error code; with none, the listener gets
        // a null code.
        if ((extraParams != null) && (extraParams.length > 0)) {
            mListener.onFailedToReceiveAd(params, (AdRequest.ErrorCode)extraParams[0]);
        } else {
            mListener.onFailedToReceiveAd(params, null);
        }
    }

    @Override
    protected void invokeSuccessImpl(Ad params, Object... extraParams) {
        mListener.onReceiveAd(params);
    }

    @Override
    public void onDismissScreen(Ad arg0) {
        mListener.onDismissScreen(arg0);
    }

    @Override
    public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
        // Routed through fail() rather than forwarded directly, so the base lifecycle sees the
        // failure before the wrapped listener does.
        fail(arg0, arg1);
    }

    @Override
    public void onLeaveApplication(Ad arg0) {
        mListener.onLeaveApplication(arg0);
    }

    @Override
    public void onPresentScreen(Ad arg0) {
        mListener.onPresentScreen(arg0);
    }

    @Override
    public void onReceiveAd(Ad arg0) {
        // Routed through success() so the base lifecycle handles it before the wrapped listener.
        success(arg0);
    }
}
