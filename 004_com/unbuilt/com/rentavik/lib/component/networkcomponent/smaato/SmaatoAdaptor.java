/*
 * Serves Smaato banner ads through the shared adaptor framework. Server parameters are read in
 * checkParameters, and each getNewAd call then builds a fresh SOMABanner, sets those IDs on it,
 * and starts a fetch on a background thread. Load results come back through a lifecycle adaptor to
 * SmaatoListener, which reports success or failure to the adaptor listener. The banner is returned
 * inside a click-aware wrapper.
 */
package com.rentavik.lib.component.networkcomponent.smaato;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.smaato.SOMA.SOMABanner;

import java.lang.ref.WeakReference;
import java.util.Map;

final class SmaatoAdaptor extends AbstractAdaptor {
    /**
     * Network name for statistics.
     */
    private static final String NETWORK_NAME = "smaato";

    private SOMABanner mSmaato;

    private String mPubId;

    private String mAdSpaceId;

    /**
     * Holds the adaptor only weakly, so a pending banner callback does not keep a discarded
     * adaptor alive. Once it is collected, callbacks are ignored.
     */
    private static class SmaatoListener implements SOMABanner.AdListener {

        private final WeakReference<SmaatoAdaptor> mBanner;

        SmaatoListener(SmaatoAdaptor banner) {
            mBanner = new WeakReference<SmaatoAdaptor>(banner);
        }

        public void onReceiveAd(SOMABanner banner) {
            SmaatoAdaptor smaatoBanner = mBanner.get();
            if (smaatoBanner != null) {
                LOG.logInfo(smaatoBanner.mTag, "Smaato banner recieved...");
                smaatoBanner.getAdaptorListener().didLoad(NETWORK_NAME, false);
            }
        }

        public void onFailedToReceiveAd(SOMABanner banner) {
            SmaatoAdaptor smaatoBanner = mBanner.get();
            if (smaatoBanner != null) {
                LOG.logInfo(smaatoBanner.mTag,
                        "Failed to recieve mSmaato... Restarting...");
                smaatoBanner.getAdaptorListener().failedToLoad(NETWORK_NAME,
                        false, "");
            }
        }

    }

    SmaatoAdaptor(Context context, String viewId) {
        super(context, viewId);
        mTag = viewId + " SmaatoAdaptor";
    }

    /**
     * Must run before getNewAd, because the IDs read here are the ones set on every banner. pubID
     * is checked with checkNotNull, but adSpaceID is stored unchecked and can be null. A
     * non-String value fails the cast.
     */
    protected void checkParameters(Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        mPubId = (String) paramsFromServer.get("pubID");
        checkNotNull(mPubId, "pubID can not be null");
        LOG.logInfo(mTag, "pubID for mSmaato: {0}", mPubId);

        mAdSpaceId = (String) paramsFromServer.get("adSpaceID");
        LOG.logInfo(mTag, "adSpaceId for mSmaato: {0}", mAdSpaceId);
    }

    /**
     * Auto-refresh is off, so a new ad appears only through another getNewAd call. mSmaato is
     * overwritten each time and so refers only to the latest banner.
     */
    private SOMABanner createComponent() {
        Context context = getContext();
        mSmaato = new SOMABanner(context);
        mSmaato.setAutoRefresh(false);
        mSmaato.setFontColor(Color.RED);
        mSmaato.setAnimationOn(false);
        mSmaato.setHideWhenError(true);
        return mSmaato;
    }

    @Override
    public void destroy() {
        super.destroy();
        mSmaato = null;
    }

    /**
     * Wrap banner view with click-aware view.
     *
     * @param smaato
     * @return wrapped view
     */
    private ViewGroup wrap(View smaato) {
        // The wrapper gets the listener, view id and network name so clicks can be attributed. The
        // resolved layout parameters go on the wrapper, not on the inner banner.
        ViewGroup wrapper = new ClickAwareWrapper(getContext(),
                getAdaptorListener(), getViewId(),NETWORK_NAME);
        wrapper.addView(smaato);
        wrapper.setLayoutParams(getLayoutParamsResolver().resolveParameters());
        return wrapper;
    }

    /**
     * {@inheritDoc}
     */
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    /**
     * {@inheritDoc}
     */
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    /**
     * {@inheritDoc}
     */
    public View getNewAd() {
        final SOMABanner smaato = createComponent();
        smaato.setPubID(mPubId);
        smaato.setAdID(mAdSpaceId);

        // The lifecycle adaptor is both registered with the base class and installed as the
        // banner's listener, so it sees the SDK callbacks first.
        SmaatoLifecycleAdaptor smaatoLifecycleAdaptor = new SmaatoLifecycleAdaptor(
                new SmaatoListener(this), getViewId()
        );
        setBannerLifecycle(smaatoLifecycleAdaptor);

        smaato.setListener(smaatoLifecycleAdaptor);

        // The IDs must be set before this fetch starts.
        smaato.fetchDrawableOnThread();
        return wrap(smaato);
    }

    /**
     * {@inheritDoc}
     */
    public View precacheAd() {
        // No separate cache path exists: precaching builds and starts a new ad exactly as getNewAd
        // does.
        return getNewAd();
    }

    /**
     * {@inheritDoc}
     */
    public boolean supports(String feature) {
        // Reports every feature as supported, whatever the argument.
        return true;
    }
}
