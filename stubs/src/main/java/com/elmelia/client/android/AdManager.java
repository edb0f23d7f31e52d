// Stand-in for the Elmelia (iVdopia) SDK's com.elmelia.client.android.AdManager: fetches VDOView's banner
// for the session's app key as the SDK does, later: the first ask starts the fetch, which runs and
// delivers on the main looper, and a later ask hands the delivered ad over. The ad is a plain placeholder
// image with the app key on it (written to the cache directory; no network) and a click URL of the app key;
// an empty key finds no ad. Records tracking events and releases ads.
package com.elmelia.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AdManager {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** Per app key: the delivered ad not handed over yet; null while its fetch runs. */
	private static final Map<String, AdModel.BannerAd> fetched = new HashMap<String, AdModel.BannerAd>();
	private static final List<String> tracked = new ArrayList<String>();

	static synchronized AdModel.BannerAd nextAd(final Context context) {
		final String appKey = ApiSession.getApiKey();
		if (appKey == null || appKey.length() == 0) {
			return null;
		}
		if (!fetched.containsKey(appKey)) {
			fetched.put(appKey, null);
			MAIN.post(new Runnable() {
				public void run() {
					AdModel.BannerAd ad = fetch(context, appKey);
					synchronized (AdManager.class) {
						fetched.put(appKey, ad);
					}
				}
			});
		}
		AdModel.BannerAd ad = fetched.get(appKey);
		if (ad != null) {
			fetched.remove(appKey);
		}
		return ad;
	}

	private static AdModel.BannerAd fetch(Context context, String appKey) {
		File image = new File(context.getCacheDir(), "vdo_" + Integer.toHexString(appKey.hashCode()) + ".png");
		try {
			Bitmap bitmap = Bitmap.createBitmap(320, 48, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.BLUE);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextSize(20);
			paint.setTextAlign(Paint.Align.CENTER);
			new Canvas(bitmap).drawText("iVdopia ad " + appKey, 160, 31, paint);
			FileOutputStream out = new FileOutputStream(image);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			SdkUtils.Logger.error(AdManager.class, "Could not write banner image: " + e);
			return null;
		}
		AdModel.BannerAd ad = new AdModel.BannerAd();
		ad.imagePath = image.getAbsolutePath();
		ad.clickUrl = "http://localhost/ivdopia/" + Uri.encode(appKey);
		ad.remainingTime = SdkUtils.getRefreshInterval();
		return ad;
	}

	static synchronized void track(AdModel.BannerAd ad, SdkUtils.TrackingEvent event) {
		tracked.add(event.name());
	}

	static synchronized void release(AdModel.BannerAd ad) {
	}
}
