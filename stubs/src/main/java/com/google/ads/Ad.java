// Stand-in for the AdMob SDK's Ad (no registry serves it): the common type of AdView and InterstitialAd; AdmobAdaptorFactory's marker class.
package com.google.ads;

public interface Ad {
}
