/*
 * Turns Millennial SDK callbacks into events on the owning MillennialAdaptor's adaptor listener.
 * Because the adaptor is held through a WeakReference, each callback fetches it first and does
 * nothing once it has been collected. A returned ad reports didLoad and a failure reports
 * failedToLoad, both tagged with the configurator's current interstitial flag, and an overlay
 * launch marks the configurator as interstitial. Completed caching reports didLoad, and shows the
 * ad only for a successful, checked interstitial that is not a precache.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import com.rentavik.lib.util.LoggerExt;
import com.millennialmedia.android.MMAdView;

import java.lang.ref.WeakReference;

final class MillennialListener implements MMAdView.MMAdListener {
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * A weak reference does not keep the adaptor reachable, so a callback that arrives after the
     * adaptor is gone is ignored.
     */
    private final WeakReference<MillennialAdaptor> mAdaptor;
    private final String mLogTag;

    MillennialListener(MillennialAdaptor adaptor, String logTag) {
        mAdaptor = new WeakReference<MillennialAdaptor>(adaptor);
        mLogTag = logTag;
    }

    @Override
    public void MMAdClickedToOverlay(MMAdView adView) {
        MillennialAdaptor adaptor = this.mAdaptor.get();
    }

    @Override
    public void MMAdFailed(MMAdView adView) {
        MillennialAdaptor adaptor = this.mAdaptor.get();
        if (adaptor != null) {
            LOG.logInfo(mLogTag, "Failed to recieve Millenial... Restarting...");
            // Failures are reported with an empty reason string.
            adaptor.getAdaptorListener().failedToLoad(MillennialAdaptor.NETWORK_NAME,
                    adaptor.mConfigurator.isInterstitial(), "");
        }
    }

    @Override
    public void MMAdOverlayLaunched(MMAdView adView) {
        MillennialAdaptor adaptor = this.mAdaptor.get();
        if (adaptor != null) {
            // From here on getAdType, and the interstitial flag passed in later callbacks, treat
            // this adaptor as interstitial.
            adaptor.mConfigurator.setIsInterstitial(true);
        }
    }

    @Override
    public void MMAdReturned(MMAdView adView) {
        MillennialAdaptor adaptor = this.mAdaptor.get();
        if (adaptor != null) {
            adaptor.getAdaptorListener().didLoad(MillennialAdaptor.NETWORK_NAME,
                    adaptor.mConfigurator.isInterstitial());
        }
    }

    @Override
    public void MMAdRequestIsCaching(MMAdView adView) {
        MillennialAdaptor adaptor = this.mAdaptor.get();
        if (adaptor != null) {
            LOG.logInfo(mLogTag, "Caching Millenial... ");
            // Just logging.
        }
    }

    @Override
    public void MMAdCachingCompleted(MMAdView cachedView, boolean success) {
        MillennialAdaptor adaptor = this.mAdaptor.get();
        if (adaptor != null) {
            boolean interstitial = adaptor.mConfigurator.isInterstitial();
            // A banner, a failed caching, or a view whose check() is false all end in
            // failedToLoad.
            if (interstitial && success && cachedView.check()) {
                LOG.logInfo(mLogTag, "Caching Millenial is completed. ");
                adaptor.getAdaptorListener().didLoad(
                        MillennialAdaptor.NETWORK_NAME, interstitial);
                if (!adaptor.mIsPrecacheRequest) {
                    cachedView.display();
                }
            } else {
                adaptor.getAdaptorListener().failedToLoad(
                        MillennialAdaptor.NETWORK_NAME, interstitial, "");
            }
        }
    }
}
