// Stand-in for the Prisadex SDK's com.prisadex.advertising.Advertisement: one ad made from a thrift
// MMAdDownload by ThriftSource.
package com.prisadex.advertising;

import com.prisadex.thrift.MMAdDownload;

class Advertisement {
  private final MMAdDownload download;
  private String name;
  private boolean cached;

  private Advertisement(MMAdDownload download) {
    this.download = download;
  }

  static Advertisement fromDownload(MMAdDownload download) {
    return new Advertisement(download);
  }

  void setCached(boolean cached) {
    this.cached = cached;
  }

  boolean isCached() {
    return cached;
  }

  String getName() {
    return name;
  }
}
