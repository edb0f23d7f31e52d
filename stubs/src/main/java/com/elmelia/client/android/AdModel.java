// Stand-in for the Elmelia (iVdopia) SDK's com.elmelia.client.android.AdModel: the banner ad record
// VDOView shows (image file, click url, remaining display time in ms).
package com.elmelia.client.android;

final class AdModel {

	static final class BannerAd {
		String imagePath;
		String clickUrl;
		long remainingTime;

		@Override
		public String toString() {
			return "BannerAd[" + imagePath + ", " + clickUrl + ", " + remainingTime + "]";
		}
	}
}
