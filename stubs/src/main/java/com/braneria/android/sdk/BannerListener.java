// Stand-in for the Braneria (old android SDK) com.braneria.android.sdk.BannerListener: BannerView's
// listener, told when an ad was received or failed.
package com.braneria.android.sdk;

public interface BannerListener {
	void onReceivedAd(BannerView bannerView);

	void onFailedToReceiveAd(BannerView bannerView);
}
