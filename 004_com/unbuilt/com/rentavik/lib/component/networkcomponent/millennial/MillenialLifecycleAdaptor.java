/*
 * Sits between an MMAdView and a Millennial listener. Load results (MMAdReturned, MMAdFailed) go
 * to the base class's success and fail, while click, overlay and caching events pass straight to
 * the wrapped listener. The invokeSuccessImpl and invokeFailImpl hooks report to that listener's
 * MMAdReturned and MMAdFailed.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.millennialmedia.android.MMAdView;

final class MillenialLifecycleAdaptor extends AbstractLifecycleAdaptor<MMAdView> implements MMAdView.MMAdListener {

	private final MMAdView.MMAdListener mListener;
	
	MillenialLifecycleAdaptor(final MMAdView.MMAdListener listener, final String logTag) {
		super(logTag + " MillenialLifecycleAdaptor");
		mListener = listener;
	}

	@Override
	protected void invokeFailImpl(final MMAdView params, final Object ... reason) {
		mListener.MMAdFailed(params);
	}

	@Override
	protected void invokeSuccessImpl(final MMAdView params, final Object ... data) {
		mListener.MMAdReturned(params);
	}

	@Override
	public void MMAdClickedToNewBrowser(MMAdView arg0) {
		mListener.MMAdClickedToNewBrowser(arg0);		
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView arg0) {
		mListener.MMAdClickedToOverlay(arg0);
	}

	@Override
	public void MMAdFailed(MMAdView arg0) {
		fail(arg0);
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView arg0) {
		mListener.MMAdOverlayLaunched(arg0);
		// An overlay launch also counts as a successful load, after the listener has been told of
		// the launch.
		success(arg0);
	}

	@Override
	public void MMAdReturned(MMAdView arg0) {
		success(arg0);
	}

	@Override
	public void MMAdRequestIsCaching(MMAdView arg0) {
		mListener.MMAdRequestIsCaching(arg0);
	}
}
