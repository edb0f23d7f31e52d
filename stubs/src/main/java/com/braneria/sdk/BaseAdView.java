// Stand-in for the Braneria SDK's com.braneria.sdk.BaseAdView: base of the GS*AdView banners. Holds the
// AdController and the GSAdListeners; refresh() loads through the controller, and the controller's
// AdListener events are reported to the GSAdListeners with this view as the GSAd.
package com.braneria.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout implements GSAd {

	private final ListenerList listeners = new ListenerList();
	private final boolean fromLayout;
	private AdController controller;

	BaseAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fromLayout = attrs != null;
	}

	void setController(AdController controller) {
		this.controller = controller;
		controller.listener = new AdListener() {
			public void onAdLoaded() {
				listeners.onFetchedAd(BaseAdView.this);
			}

			public void onAdFailed(GSAdErrorCode errorCode) {
				listeners.onFailedToFetchAd(BaseAdView.this, errorCode);
			}

			public void onAdRefreshed() {
				listeners.onFetchedAd(BaseAdView.this);
			}

			public void onAdClicked() {
				listeners.onAdClickthrough(BaseAdView.this);
			}

			public void onAdDismissed() {
				listeners.onAdDismissal(BaseAdView.this);
			}
		};
	}

	/** A view from a layout loads at once; one built in code waits for refresh(). */
	boolean shouldLoad() {
		return fromLayout;
	}

	public void addListener(GSAdListener listener) {
		listeners.add(listener);
	}

	public void refresh() {
		if (controller != null) {
			controller.load();
		}
	}
}
