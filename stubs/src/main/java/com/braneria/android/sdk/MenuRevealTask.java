// Stand-in for the Braneria (old android SDK) com.braneria.android.sdk.MenuRevealTask: posted delayed by
// AdView to show its menu panel.
package com.braneria.android.sdk;

import android.view.View;

final class MenuRevealTask implements Runnable {
	private final AdView adView;

	MenuRevealTask(AdView adView) {
		this.adView = adView;
	}

	public final void run() {
		adView.menuPanel.setVisibility(View.VISIBLE);
	}
}
