/*
 * Sits between AdMob and AdmobListener. Presentation, dismissal and leave-application callbacks go
 * straight to the wrapped listener. Receive and fail callbacks go to the base class through
 * success and fail, and the invokeSuccessImpl and invokeFailImpl hooks pass those results on to
 * the wrapped listener.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

final class AdMobLifecycleAdaptor extends AbstractLifecycleAdaptor<Ad> implements AdListener {
    private final AdListener mListener;

    AdMobLifecycleAdaptor(AdListener listener, String adaptorLinkId) {
        super(adaptorLinkId + " AdMobLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected void invokeFailImpl(Ad ad, Object... extraParams) {
        // The error code is expected as the first extra parameter, as onFailedToReceiveAd passes
        // it to fail; with no extras the listener gets null, which AdmobListener reports as
        // "Loading timeout."
        if ((extraParams != null) && (extraParams.length > 0)) {
            mListener.onFailedToReceiveAd(ad, (AdRequest.ErrorCode)extraParams[0]);
        } else {
            mListener.onFailedToReceiveAd(ad, null);
        }
    }

    @Override
    protected void invokeSuccessImpl(Ad ad, Object... extraParams) {
        mListener.onReceiveAd(ad);
    }

    @Override
    public void onDismissScreen(Ad ad) {
        mListener.onDismissScreen(ad);
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        fail(ad, errorCode);
    }

    @Override
    public void onLeaveApplication(Ad ad) {
        mListener.onLeaveApplication(ad);
    }

    @Override
    public void onPresentScreen(Ad ad) {
        mListener.onPresentScreen(ad);
    }

    @Override
    public void onReceiveAd(Ad ad) {
        success(ad);
    }
}
