package com.rentavik.lib.component.networkcomponent.braneria;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.braneria.android.sdk.BannerListener;
import com.braneria.android.sdk.BannerView;

/**
 * The decorator for braneria lifecycle interface and awarder of no lifecycle.
 */
final class GrayStripeLifecycleAdaptor extends AbstractLifecycleAdaptor<BannerView> implements BannerListener {

    private final BannerListener mListener;

    /**
     * The constructor.
     * @param listener the listener to decorate.
     * @param logTag the log tag for the current instance.
     */
    GrayStripeLifecycleAdaptor(final BannerListener listener, final String logTag){
        super(logTag + " GrayStripeLifecycleAdaptor");
        this.mListener = listener;
    }

    /* (non-Javadoc)
     * @see com.braneria.android.sdk.BannerListener#onFailedToReceiveAd(com.braneria.android.sdk.BannerView)
     */
    @Override
    public void onFailedToReceiveAd(final BannerView banner) {
        // The SDK failure is routed through the base lifecycle first, which decides whether the
        // wrapped listener hears about it via invokeFailImpl.
        fail(banner);
    }

    /* (non-Javadoc)
     * @see com.braneria.android.sdk.BannerListener#onReceivedAd(com.braneria.android.sdk.BannerView)
     */
    @Override
    public void onReceivedAd(final BannerView banner) {
        // Success is routed the same way; the wrapped listener is reached only through
        // invokeSuccessImpl.
        success(banner);
    }

    /**
     * Forwards the failure to the decorated listener with the same banner.
     */
    @Override
    protected void invokeFailImpl(final BannerView params, final Object ... extraParams) {
        mListener.onFailedToReceiveAd(params);
    }

    /**
     * Forwards the success to the decorated listener with the same banner.
     */
    @Override
    protected void invokeSuccessImpl(final BannerView params, final Object ... extraParams) {
        mListener.onReceivedAd(params);
    }
}
