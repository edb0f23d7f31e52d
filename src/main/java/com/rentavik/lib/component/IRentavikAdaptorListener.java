package com.rentavik.lib.component;

/**
 * This is the interface that defines events from all wrapped networks
 * to be passed to Rentavik.
 *
 *
 * All methods defined in this interface should be called from UI thread
 */
public interface IRentavikAdaptorListener {
  /**
   * This method should be called if network failed to loaded the ad.
   *
   * @param networkName name of network (for debugging or logging)
   * @param isInterstitial - if true we are interested in interstitial loading error,
   *                         and none interstitial (banner) otherwise.
   * @param failReason could be used for event tracking/debugging.
   */
  void failedToLoad(final String networkName, boolean isInterstitial,
      final String failReason);

  /**
   * This method should be called if network has loaded the ad.
   *
   * @param networkName name of network (for debugging or logging)
   * @param isInterstitial - if true we are interested in interstitial loading status,
   *                         and none interstitial (banner) otherwise.
   */
  void didLoad(final String networkName, boolean isInterstitial);

  /**
   * Information about a fullscreen ad that was shown or dismissed.
   */
  public static class FullscreenInfo {
    /**
     * The private field of the network name.
     */
    private final String mNetworkName;
    /**
    * The private field of the activity based.
    */
    private final boolean mActivityBased;

    /**
    * The constructor of the FullscreenInfo.
    * @param networkName name
    * @param activityBased activity
    */
    public FullscreenInfo(final String networkName,
        final boolean activityBased) {
      // The fields are final, so the info cannot change after it is built.
      this.mNetworkName = networkName;
      this.mActivityBased = activityBased;
    }

    /**
     *
     * This method returns the network name.
     * @return networkName name
     */
    public String getNetworkName() {
      return mNetworkName;
    }

    /**
     *
     * This method returns the mActivityBased.
     * @return mActivityBased activity
     */
    public boolean isActivityBased() {
      return mActivityBased;
    }

    @Override
    public String toString() {
      return "FullscreenInfo: networkName=" + mNetworkName + ", is activity based="
          + mActivityBased;
    }

  }
  /**
   * This method should be called if network dismiss the creative and controller's state should
   * be saved.
   */
  void dismissedFullscreen(final FullscreenInfo fullscreenInfo);

  /**
   *
   * This method should be called if network shown the creative and
   * controller's state should be saved.
   *
   */
  void shownFullscreen(final FullscreenInfo fullscreenInfo);

  /**
   * This method should be called before network logs about click activity.
   *
   * @param networkName name of network (for debugging or logging)
   * @param isInterstitial - if true we are interested in interstitial loading status,
   *                         and none interstitial (banner) otherwise.
   */
  void adWasClicked(String networkName, boolean isInterstitial);

  /**
   * This is MRAID callback. This should be called after a banner view on a web page is clicked,
   * and a new expanded banner view is created, configured, and presented.
   *
   * @param networkName name of network (for debugging or logging)
   * @param isInterstitial - if true we are interested in interstitial loading status,
   *                         and none interstitial (banner) otherwise.
   */
  void onExpand(String networkName, boolean isInterstitial);

  /**
   * This is MRAID callback. This should be called before an expanded banner view is closed, but
   * the banner view is still present, although perhaps in a collapsed state.
   *
   * @param networkName name of network (for debugging or logging)
   */
  void onCollapse(String networkName);

  /**
   * This is MRAID callback that should be called before an expanded banner or interstitial view is
   * presented.
   *
   * @param networkName name of network (for debugging or logging)
   */
  void onShow(String networkName);

  /**
   * This is MRAID callback that should be called before the banner or interstitial view is hidden.
   *
   * @param networkName name of network (for debugging or logging)
   */
  void onHide(String networkName);

}
