package com.braneria.android.sdk;

import android.view.View;

/**
 * Click listener for toggling the AdView action panels.
 */
final class AdViewToggleListener implements View.OnClickListener {
	private AdView adView;
	
	AdViewToggleListener(AdView adView) {
		this.adView = adView;
	}
	  
	/**
	 * Invoked when the AdView toggle button is clicked.
	 */
	public final void onClick(View v) {
		// Every click goes to the AdView given at construction; the listener keeps no state of its
		// own.
		adView.toggleActionPanel();
	}
}
