// Stand-in for the Elmelia (iVdopia) SDK's com.elmelia.client.android.FullScreenAdHelper: the helper
// VDOActivity shows a pre-app/in-app video ad through. It shows a full-screen placeholder as the ad and
// closes the activity when the ad has "played" (or on the back key); no video, no network.
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.elmelia.client.android.Elmelia.AdType;

final class FullScreenAdHelper extends ActivityHelper {

	/** How long the placeholder ad "plays", in ms. */
	private static final long PLAY_TIME = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String demoType;
	private FrameLayout adView;
	private boolean exitStatus;

	FullScreenAdHelper(Activity activity, AdType type, String demoType) {
		super(activity, type.toString(), type == AdType.preapp ? 44289 : 44290);
		this.demoType = demoType;
	}

	@Override
	void setupLayout() {
		adView = new FrameLayout(activity);
		adView.setBackgroundColor(Color.BLACK);
		activity.setContentView(adView);
		VDO.adStart(adCode);
	}

	@Override
	void onStart() {
		handler.postDelayed(new Runnable() {
			public void run() {
				activity.finish();
			}
		}, PLAY_TIME);
	}

	@Override
	boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.finish();
			return true;
		}
		return false;
	}

	@Override
	void onPause() {
	}

	@Override
	void onResume() {
	}

	@Override
	void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		adView = null;
	}

	@Override
	void onStop() {
	}

	@Override
	void onUserLeaveHint() {
	}

	@Override
	Dialog onCreateDialog(int id) {
		return null;
	}

	@Override
	void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	String getAdType() {
		return adType;
	}

	@Override
	void setExitStatus(boolean status) {
		exitStatus = status;
	}

	@Override
	Object getAd() {
		return adView;
	}
}
