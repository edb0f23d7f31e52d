/*
 * Sits between a Millennial ad view and a wrapped MMAdListener. Load results (MMAdReturned,
 * MMAdFailed, MMAdCachingCompleted) are routed into the inherited success and fail methods, while
 * click, overlay and caching-started events go straight to the wrapped listener. The
 * invokeSuccessImpl and invokeFailImpl hooks turn an outcome back into a call on the wrapped
 * listener. A successful caching result is remembered in mCachedView, so that the success hook
 * reports it as MMAdCachingCompleted instead of MMAdReturned.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.millennialmedia.android.MMAdView;

final class MillenialLifecycleAdaptor extends AbstractLifecycleAdaptor<MMAdView>
        implements MMAdView.MMAdListener {
    private final MMAdView.MMAdListener mListener;
    /**
     * Set only by a successful MMAdCachingCompleted and cleared when the success hook reports it;
     * while null, a success is reported as a plain returned ad.
     */
    private MMAdView mCachedView;

    MillenialLifecycleAdaptor(MMAdView.MMAdListener listener, String logTag) {
        super(logTag + " MillenialLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected void invokeFailImpl(MMAdView params, Object... extraParams) {
        mListener.MMAdFailed(params);
    }

    @Override
    protected void invokeSuccessImpl(MMAdView params, Object... extraParams) {
        // Picks the callback by whether a cached view is pending: none means a normal MMAdReturned
        // with the given view, otherwise the stored view is reported as cached.
        if (mCachedView == null) {
            mListener.MMAdReturned(params);
        } else {
            MMAdView view = mCachedView;
            // The view is kept only for the 'cached' state and released once reported.
            mCachedView = null;
            mListener.MMAdCachingCompleted(view, true);
        }
    }

    // Millennial Listener implementation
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
        // A failed caching stores null, so a later success is not mistaken for a cached one.
        mCachedView = success ? cachedView : null;
        if (success) {
            success(cachedView, success);
        } else {
            //  if not cached we don't need view at all and success/fail variants in millenial is determined by
            // success for "Cached" state
            mCachedView = null;
            fail(cachedView, success);
        }
    }
}
