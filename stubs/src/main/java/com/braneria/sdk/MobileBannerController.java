// Stand-in for the Braneria SDK's com.braneria.sdk.MobileBannerController: the AdController of GSMobileBannerAdView (320x50).
package com.braneria.sdk;

import android.content.Context;

final class MobileBannerController extends AdController {
	MobileBannerController(Context context) {
		super(context, 320, 50);
	}
}
