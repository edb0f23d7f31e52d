// Stand-in for the Millennial SDK's MMAd (no registry serves it): the common type of MMAdView and MMInterstitial.
package com.millennialmedia.android;

public interface MMAd {
}
