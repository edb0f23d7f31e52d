// Stand-in for the Braneria SDK's internal listener bookkeeping: the GSAdListener set of one ad, used by
// the BaseAdView and GSFullscreenAd stand-ins.
package com.braneria.sdk;

import java.util.concurrent.CopyOnWriteArrayList;

final class ListenerList extends CopyOnWriteArrayList<GSAdListener> {

	void onFetchedAd(GSAd ad) {
		for (GSAdListener listener : this) {
			listener.onFetchedAd(ad);
		}
	}

	void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode) {
		for (GSAdListener listener : this) {
			listener.onFailedToFetchAd(ad, errorCode);
		}
	}

	void onAdClickthrough(GSAd ad) {
		for (GSAdListener listener : this) {
			listener.onAdClickthrough(ad);
		}
	}

	void onAdDismissal(GSAd ad) {
		for (GSAdListener listener : this) {
			listener.onAdDismissal(ad);
		}
	}
}
