package com.rentavik.lib.ui;

/**
 * Client callbacks for ad loading and server requests, plus the rich media events inherited from
 * IRentavikRichMedia.
 */
public interface IRentavikAdListener extends IRentavikRichMedia {

  /**
   * Gets called when the ad of an ad network was clicked.
   *
   * @param networkName
   */
  void adNetworkWasClicked(final String networkName);

  /**
   * Called when an ad network is about to be asked for an ad.
   *
   * @param networkName
   */
  void attemptingToLoad(final String networkName);

  /**
   * Called when an ad network dismisses its full screen content.
   *
   * @param networkName
   */
  void adNetworkDismissFullScreen(final String networkName);

  /**
   * Called when an ad network presents its full screen content.
   *
   * @param networkName
   */
  void adNetworkPresentFullScreen(final String networkName);

  /**
   * This method is invoked when we have just got the ad from any ad network.
   * @param networkName the name of ad network that has provided the ad.
   * @param cacheable this flag indicates whether we can cache this ad or not.
   */
  void didLoad(final String networkName,
               final boolean cacheable);

  /**
   * This method is invoked when we completed precaching process.
   *
   * @param networkName the ad network we were precaching ad for.
   */
  void didPrecacheAd(final String networkName);

  /**
   * There was a bad request to the server, bad parameters, the intertubes are
   * down, or something is wrong with the server.
   *
   * @param exception
   */
  void failedToLoad(final String exception);

  /**
   * This method is called if ads could not be displayed.
   */
  void failedToDisplayAds();

  /**
   * Called when a request to the Rentavik server starts.
   */
  void startRequestToServer();

  /**
   * Called when a request to the Rentavik server has finished.
   */
  void finishRequestToServer();

  /**
   * Called when client should stop attempting requests for some short amount of
   * time
   *
   * @param time to wait for new request
   */
  void requestThrottled(final int time);

}
