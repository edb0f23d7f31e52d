// Stand-in for the Elmelia (iVdopia) SDK's com.elmelia.client.android.AdManager: hands VDOView the next
// banner (an image written to the cache directory; no network), records tracking events and releases ads.
package com.elmelia.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

final class AdManager {

	private static final List<String> tracked = new ArrayList<String>();

	static synchronized AdModel.BannerAd nextAd(Context context) {
		File image = new File(context.getCacheDir(), "vdo_banner.png");
		try {
			if (!image.exists()) {
				Bitmap bitmap = Bitmap.createBitmap(320, 48, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.BLUE);
				FileOutputStream out = new FileOutputStream(image);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
			}
		} catch (Exception e) {
			SdkUtils.Logger.error(AdManager.class, "Could not write banner image: " + e);
			return null;
		}
		AdModel.BannerAd ad = new AdModel.BannerAd();
		ad.imagePath = image.getAbsolutePath();
		ad.clickUrl = "http://localhost/";
		ad.remainingTime = SdkUtils.getRefreshInterval();
		return ad;
	}

	static synchronized void track(AdModel.BannerAd ad, SdkUtils.TrackingEvent event) {
		tracked.add(event.name());
	}

	static synchronized void release(AdModel.BannerAd ad) {
	}
}
