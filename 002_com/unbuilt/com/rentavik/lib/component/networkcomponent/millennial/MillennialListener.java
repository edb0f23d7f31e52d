/*
 * Receives Millennial ad events and reports them to the adaptor's IRentavikAdaptorListener. Each
 * callback first fetches the adaptor from a weak reference and acts only while it is still alive.
 * The configurator's interstitial flag is the shared state: an overlay launch sets it, and the
 * returned and caching callbacks read it to decide whether to report full-screen display. For
 * precache requests the cached ad is reported as loaded but not displayed.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.util.LoggerExt;
import com.millennialmedia.android.MMAdView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Turns Millennial callbacks into Rentavik adaptor listener events. Holds the adaptor only weakly,
 * so once the adaptor is collected every callback does nothing.
 */
final class MillennialListener implements MMAdView.MMAdListener {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * One shared instance, passed with each full-screen report.
     */
    static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO = new IRentavikAdaptorListener.FullscreenInfo("millennial");

    private final Reference<MillennialAdaptor> mAdaptor;
    private final String mLogTag;

    MillennialListener(MillennialAdaptor adaptor, String logTag) {
        mAdaptor = new WeakReference<MillennialAdaptor>(adaptor);
        mLogTag = logTag;
    }

    @Override
    public void MMAdClickedToOverlay(MMAdView adView) {
        // The adaptor is fetched, but a click to overlay triggers no report.
        MillennialAdaptor adaptor = mAdaptor.get();
        // no op
    }

    @Override
    public void MMAdFailed(MMAdView adView) {
        MillennialAdaptor adaptor = mAdaptor.get();
        if (adaptor != null) {
            LOG.logInfo(mLogTag, "Failed to recieve Millennial... Restarting...");
            // Despite the log text, nothing is restarted here; the failure is only reported, with
            // an empty reason string.
            adaptor.getAdaptorListener().failedToLoad("millennial", adaptor.mConfigurator.isInterstitial(), "");
        }
    }

    @Override
    public void MMAdOverlayLaunched(MMAdView adView) {
        MillennialAdaptor adaptor = mAdaptor.get();
        if (adaptor != null) {
            // Marks the slot interstitial, which changes how later returned and caching events are
            // reported.
            adaptor.mConfigurator.setIsInterstitial(true);
        }
    }

    @Override
    public void MMAdReturned(MMAdView adView) {
        MillennialAdaptor adaptor = mAdaptor.get();
        if (adaptor != null) {
            boolean interstitial = adaptor.mConfigurator.isInterstitial();
            IRentavikAdaptorListener adaptorListener = adaptor.getAdaptorListener();
            // The load is reported first; a full-screen ad is then also reported as shown.
            adaptorListener.didLoad("millennial", interstitial);
            if (interstitial) {
                adaptorListener.shownFullscreen(FULLSCREEN_INFO);
            }
        }
    }

    @Override
    public void MMAdRequestIsCaching(MMAdView adView) {
        MillennialAdaptor adaptor = mAdaptor.get();
        if (adaptor != null) {
            LOG.logInfo(mLogTag, "Caching Millennial... ");
        }
    }

    @Override
    public void MMAdCachingCompleted(MMAdView cachedView, boolean success) {
        MillennialAdaptor adaptor = mAdaptor.get();
        if (adaptor != null) {
            boolean interstitial = adaptor.mConfigurator.isInterstitial();
            // A caching result counts only for an interstitial, a successful caching and a view
            // whose check() passes. Any other case, a non-interstitial slot included, is reported
            // as a load failure.
            if (interstitial && success && cachedView.check()) {
                LOG.logInfo(mLogTag, "Caching Millennial is completed. ");
                adaptor.getAdaptorListener().didLoad("millennial", interstitial);
                // A precache request only records the load; the ad is displayed and reported as
                // full-screen only for a normal request.
                if (!adaptor.mIsPrecacheRequest) {
                    cachedView.display();
                    if (interstitial) {
                        IRentavikAdaptorListener adaptorListener = adaptor.getAdaptorListener();
                        adaptorListener.shownFullscreen(FULLSCREEN_INFO);
                    }
                }
            }
            else {
                adaptor.getAdaptorListener().failedToLoad("millennial", interstitial, "");
            }
        }
    }

}
