/*
 * Handles an ad request's outcome for a weakly held view. In the background it builds component
 * queue elements from the response and saves its cookies; on the UI thread it starts the view's
 * main queue with them. A failure logs an error and schedules a delayed request, and no connection
 * reports that ads failed to display. Each callback only logs if the view is gone.
 */
package com.rentavik.lib.ui;

import com.rentavik.lib.component.ComponentFactory;
import com.rentavik.lib.component.ComponentQueueElement;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.DefaultRequestCallback;

import java.lang.ref.WeakReference;
import java.util.Collection;

public final class AdRequestCallback extends DefaultRequestCallback<ResponseBean> {

	private final boolean mPrecacheRequest;
	/**
	 * A pending request does not keep the view from being garbage collected.
	 */
	private final WeakReference<RentavikView> mRentavikView;
	private Collection<ComponentQueueElement> mQueueElements;

	AdRequestCallback(RentavikView rentavikView) {
		mRentavikView = new WeakReference<RentavikView>(rentavikView);
		// Captured at construction and written back to the view in onSuccessUi before the queue
		// starts.
		mPrecacheRequest = rentavikView.isPrecacheRequest();
	}

	@Override
	public void onSuccessInBackground(ResponseBean processResult) {
		RentavikView bView = mRentavikView.get();
		if (bView == null) {
			logGarbageCollected();
			return;
		}

		mQueueElements = ComponentFactory.getComponents(bView.getContext(),
				bView.getRentavikViewId(), processResult);
		CookieManager.saveCookies(processResult.getCookie());
	}

	@Override
	public void onSuccessUi(ResponseBean response) {
		RentavikView bView = mRentavikView.get();
		if (bView == null) {
			logGarbageCollected();
			return;
		}

		bView.setPrecacheRequest(mPrecacheRequest);
		// Uses the elements stored by onSuccessInBackground; before that call they are still null.
		bView.startMainQueue(mQueueElements, true);
	}

	@Override
	public void onFailUi(ResponseBean response) {
		RentavikView bView = mRentavikView.get();
		if (bView == null) {
			logGarbageCollected();
			return;
		}

		RentavikView.sLog.logError(bView.getRentavikViewId(),
				"Malformed server response!");
		bView.startDelayedRequest();
	}

	@Override
	public void onNoConnection() {
		RentavikView bView = mRentavikView.get();
		if (bView == null) {
			logGarbageCollected();
			return;
		}

		bView.mInnerWrapper.failedToDisplayAds();
	}

	public Collection<ComponentQueueElement> getQueueElements() {
		return mQueueElements;
	}

	/**
	 * Logs about garbage collected burstlyview.
	 */
	private static void logGarbageCollected() {
		RentavikView.sLog
				.logError("AdRequestCallback",
						"Rentavik view instance has been garbage collected. Skip response processing.");
	}
}
