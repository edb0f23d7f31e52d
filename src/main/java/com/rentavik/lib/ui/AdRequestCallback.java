/*
 * Turns a server ad response into component queue elements and hands them to the owning view. The
 * view is held weakly, so each callback first checks it still exists, and logs and returns if it
 * was collected. The precache flag, request data and client targeting params are read once at
 * construction. The UI success step relies on the background step having filled mQueueElements
 * first.
 */
package com.rentavik.lib.ui;

import com.rentavik.lib.component.ComponentFactory;
import com.rentavik.lib.component.ComponentQueueElement;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.DefaultRequestCallback;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;

/**
 * The RentavikView ad request callback.
 */
public final class AdRequestCallback extends DefaultRequestCallback<ResponseBean> {

	private final Reference<RentavikView> mRentavikView;
	private final boolean mPrecacheRequest;
	private final RequestData mRequestData;
	private final Map<String, String> mClientTargetParams;
	/**
	 * Written by the background success step and read on the UI thread; stays null until then.
	 */
	private Collection<ComponentQueueElement> mQueueElements;

	AdRequestCallback(final RentavikView rentavikView) {
		mRentavikView = new WeakReference<RentavikView>(rentavikView);
		mPrecacheRequest = rentavikView.isPrecacheRequest();
		mRequestData = rentavikView.getRequestData();
		mClientTargetParams = rentavikView.getClientTargetParams();
	}

	@Override
	public void onSuccessInBackground(ResponseBean processResult) {
		final RentavikView bView = mRentavikView.get();
		if (bView == null) {
			logGarbageCollected();
			return;
		}
		mQueueElements = ComponentFactory.getComponents(
				bView.getContext(), bView.getRentavikViewId(), processResult,
				mRequestData);
		// Cookies are stored only while the view still exists, because the early return above
		// skips this line too.
		CookieManager.saveCookies(processResult.getCookie());
	}

	@Override
	public void onSuccessUi(ResponseBean result) {
		final RentavikView bView = mRentavikView.get();
		if (bView == null) {
			logGarbageCollected();
			return;
		}
		// Reapplies the precache flag captured at construction, so the queue starts with the flag
		// that was set when this request was made.
		bView.setPrecacheRequest(mPrecacheRequest);
		bView.startMainQueue(mQueueElements, mRequestData, mClientTargetParams, true);
	}

	@Override
	public void onFailUi(ResponseBean response) {
		final RentavikView bView = mRentavikView.get();
		if (bView == null) {
			logGarbageCollected();
			return;
		}
		RentavikView.sLog.logError(bView.getRentavikViewId(), "Malformed server response!");
		// A malformed response is logged and followed by startDelayedRequest, whereas a missing
		// connection only reports failedToDisplayAds.
		bView.startDelayedRequest();
	}

	@Override
	public void onNoConnection() {
		final RentavikView bView = mRentavikView.get();
		if (bView == null) {
			logGarbageCollected();
			return;
		}
		bView.mInnerWrapper.failedToDisplayAds();
	}

	/**
	 * Get list with component configurations loaded from server.
	 *
	 * @return the components configurations list
	 */
	public Collection<ComponentQueueElement> getQueueElements() {
		return mQueueElements;
	}

	private static void logGarbageCollected() {
		RentavikView.sLog.logError(AdRequestCallback.class.getSimpleName(),
				"Rentavik view instance has been garbage collected. Skip response processing.");
	}

}
