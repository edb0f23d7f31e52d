/*
 * Declares what an ad provider does: fetch ads, set or report its source, signal shutdown, and
 * pause or resume downloads.
 */
package com.prisadex.advertising;

public interface AdSource {

  void retrieveAds();

  void setSource(String source);

  String getSource();

  void willShutdown();

  void pauseDownloads();

  void resumeDownloads();

}
