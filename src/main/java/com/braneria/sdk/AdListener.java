package com.braneria.sdk;

/**
 * Interface for all listeners to listen to Ad events.
 *
 */
interface AdListener {

	/** Called when an ad is loaded successfully. */
	public void onAdLoaded();

	/** Called when an ad fails to load. */
	public void onAdFailed(final GSAdErrorCode errorCode);

	/** Called when an ad has been refreshed. */
	public void onAdRefreshed();

	/** Called when the content of an ad has been clicked. */
	public void onAdClicked();

	/** Called when a full-screen ad is being dismissed. */
	public void onAdDismissed();

}
