// Stand-in for the Prisadex SDK's com.prisadex.advertising.AdCollection: the ads of one response that
// ThriftSource fills and then writes out with flush(); kept in memory here.
package com.prisadex.advertising;

import java.util.ArrayList;
import java.util.List;

class AdCollection {
  private static final List<Advertisement> stored = new ArrayList<Advertisement>();

  final List<Advertisement> cache = new ArrayList<Advertisement>();

  void flush() {
    synchronized (stored) {
      stored.clear();
      stored.addAll(cache);
    }
  }
}
