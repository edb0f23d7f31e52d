// Stand-in for the Braneria SDK's com.braneria.sdk.BaseAdView: base of the GS*AdView banners. Holds the
// AdController and the GSAdListeners; refresh() loads through the controller, and the controller's
// AdListener events are reported to the GSAdListeners with this view as the GSAd. A loaded ad shows as a
// plain placeholder of the controller's ad size with the GUID on it; a tap on it is the ad's click-through.
package com.braneria.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
				showPlaceholder();
				listeners.onFetchedAd(BaseAdView.this);
			}

			public void onAdFailed(GSAdErrorCode errorCode) {
				listeners.onFailedToFetchAd(BaseAdView.this, errorCode);
			}

			public void onAdRefreshed() {
				showPlaceholder();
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

	private void showPlaceholder() {
		removeAllViews();
		TextView text = new TextView(getContext());
		text.setText("Braneria ad " + controller.parameters.get("guid"));
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.BLACK);
		text.setBackgroundColor(Color.LTGRAY);
		text.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				controller.listener.onAdClicked();
			}
		});
		float density = getResources().getDisplayMetrics().density;
		addView(text, new LayoutParams((int) (controller.width * density), (int) (controller.height * density)));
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
