/*
 * Sits between the Millennial view and another MMAdListener. Failed, returned and
 * caching-completed events go through the inherited success and fail calls, while overlay and
 * caching-started events pass straight to the wrapped listener. The field mCachedView links a
 * caching completion to the success report that follows it.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.millennialmedia.android.MMAdView;

/**
 * Routes all MMAdListener events through the lifecycle adaptor. A successfully cached view is
 * remembered, so that the following success event is passed on to the wrapped listener as a
 * caching completion instead of a plain returned ad.
 */
final class MillennialLifecycleAdaptor extends AbstractLifecycleAdaptor<MMAdView> implements MMAdView.MMAdListener {

    private final MMAdView.MMAdListener mListener;
    /**
     * Non-null only between a successful caching completion and the next success report, which
     * clears it.
     */
    private MMAdView mCachedView;

    MillennialLifecycleAdaptor(MMAdView.MMAdListener listener, String logTag) {
        super(logTag + " MillenialLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected void invokeFailImpl(MMAdView params, Object... extraParams) {
        // Every failure, including a failed caching, reaches the wrapped listener as MMAdFailed;
        // extraParams are ignored.
        mListener.MMAdFailed(params);
    }

    @Override
    protected void invokeSuccessImpl(MMAdView params, Object... extraParams) {
        // With no cached view pending this is an ordinary returned ad; otherwise the cached view
        // is cleared before forwarding, so one caching result is reported only once.
        if (mCachedView == null) {
            mListener.MMAdReturned(params);
        }
        else {
            MMAdView view = mCachedView;
            mCachedView = null;
            mListener.MMAdCachingCompleted(view, true);
        }
    }

    @Override
    public void MMAdClickedToOverlay(MMAdView adView) {
        mListener.MMAdClickedToOverlay(adView);
    }

    @Override
    public void MMAdFailed(MMAdView adView) {
        fail(adView);
    }

    @Override
    public void MMAdOverlayLaunched(MMAdView adView) {
        mListener.MMAdOverlayLaunched(adView);
    }

    @Override
    public void MMAdReturned(MMAdView adView) {
        success(adView);
    }

    @Override
    public void MMAdRequestIsCaching(MMAdView mmadview) {
        mListener.MMAdRequestIsCaching(mmadview);
    }

    @Override
    public void MMAdCachingCompleted(MMAdView cachedView, boolean success) {
        mCachedView = success ? cachedView : null;
        if (success) {
            // The success flag travels as an extra parameter, and invokeSuccessImpl does not read
            // it.
            success(cachedView, success);
        }
        else {
            mCachedView = null;
            fail(cachedView, success);
        }
    }
}
