// Stand-in for the Prisadex SDK's com.prisadex.advertising.AdDownloader: the thread ThriftSource starts
// per new ad to fetch its content; nothing to fetch here, so it marks the ad cached.
package com.prisadex.advertising;

class AdDownloader extends Thread {
  private final Advertisement advertisement;

  AdDownloader(Advertisement advertisement) {
    this.advertisement = advertisement;
  }

  @Override
  public void run() {
    advertisement.setCached(true);
  }
}
