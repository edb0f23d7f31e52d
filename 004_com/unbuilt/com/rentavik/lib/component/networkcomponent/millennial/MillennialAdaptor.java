/*
 * Adapts the Millennial Media SDK to the adaptor framework. checkParameters reads the server
 * parameters into app id, goal id, density flag and ad type, and must run before getNewAd uses
 * them. Each getNewAd builds a fresh MMAdView and a MillenialLifecycleAdaptor wrapping a
 * MillennialListener, and registers that adaptor as the banner or interstitial lifecycle. It then
 * requests an ad and returns the view inside a FrameLayout. SDK callbacks flow from the view
 * through the lifecycle adaptor into MillennialListener, which reports loads, failures and clicks
 * to the adaptor listener. mIsInterstitial is shared: it is set from the ad type and forced true
 * when an overlay launches.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.millennialmedia.android.MMAdView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * General MillennialAdaptor.
 *
 */
final class MillennialAdaptor extends AbstractAdaptor {

    private final static String NETWORK_NAME = "millennial";

    private String mAppId;
    private String mGoalId;
    private MillennialAdTypes mAdType;
    boolean mIgnoreDensity;
    /**
     * True for the two full-screen types, and also set by MillennialListener when an overlay
     * launches, which changes later getAdType results and click and load reports.
     */
    boolean mIsInterstitial;

    /**
     * Each constant pairs the code the server sends as adType with the type name given to
     * MMAdView; for every constant that name equals the constant's own name.
     */
    private static enum MillennialAdTypes {

        MMBannerAdTop("1", "MMBannerAdTop"), MMBannerAdBottom("2", "MMBannerAdBottom"), MMBannerAdRectangle("3",
            "MMBannerAdRectangle"), MMFullScreenAdLaunch("4", "MMFullScreenAdLaunch"), MMFullScreenAdTransition("5",
            "MMFullScreenAdTransition");

        private MillennialAdTypes(String value, String mmadCode) {
            this.mValue = value;
            this.mMMAdCode = mmadCode;
        }

        private final String mValue;

        private final String mMMAdCode;

        String getValue() {
            return mValue;
        }

        String getMMAdCode() {
            return mMMAdCode;
        }
    }

    /**
     * Creates a new adaptor instance.
     *
     * @param context the context object an adaptor is going to use.
     * @param viewId  the id of parent view an adaptor associated with.
     */
    public MillennialAdaptor(Context context, String viewId) {
        super(context, viewId);
        this.mTag = viewId + " MillennialAdaptor";
    }

    /**
     * Checks the parameters which should be provided in constructor and can not be <code>null</code>.
     * In case if some of parameters are <code>null</code>, the method should throws IAE exception.
     *
     * @param paramsFromServer the params received from rentavik server.
     */
    @Override
    protected void checkParameters(final Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        Object val = paramsFromServer.get("apID");
        // apID is the only required key; goal id, ignoreDensity and adType may all be absent.
        checkNotNull(val, "apID can not be null");
        mAppId = (String) val;
        mGoalId = (String) paramsFromServer.get("mGoalId");
        // Boolean.parseBoolean yields false for a missing value and ignores case, so "TRUE" also
        // turns density scaling off.
        mIgnoreDensity = Boolean.parseBoolean((String) paramsFromServer.get("ignoreDensity"));
        mAdType = getAdType(paramsFromServer);
        // Example: adType "5" resolves to MMFullScreenAdTransition, so the adaptor is
        // interstitial; "1" to "3", or no code at all, leave it a banner.
        mIsInterstitial = ((mAdType == MillennialAdTypes.MMFullScreenAdLaunch) || (mAdType == MillennialAdTypes.MMFullScreenAdTransition));
        LOG.logInfo(mTag, "apID for Millenial: {0}", mAppId);

    }

    /**
     * Linear search of the server code over the constants; a missing or unknown code such as "7"
     * falls back to MMBannerAdTop.
     */
    private static MillennialAdTypes getAdType(final Map<String, ?> params) {
        String adType = (String) params.get("adType");
        MillennialAdTypes mtype = MillennialAdTypes.MMBannerAdTop;
        if (adType != null) {
            for (MillennialAdTypes type : MillennialAdTypes.values()) {
                if (type.getValue().equals(adType)) {
                    mtype = type;
                    break;
                }
            }
        }
        return mtype;
    }

    /**
     * The context is cast to Activity, so this adaptor needs an Activity context or the cast
     * throws ClassCastException.
     */
    private MMAdView createComponent() {
        MMAdView millennial = new MMAdView((Activity) getContext(), mAppId, mAdType.getMMAdCode(), -1);
        millennial.setIgnoresDensityScaling(mIgnoreDensity);
        return millennial;
    }

    /**
     * Reads mIsInterstitial at call time, so a banner whose overlay has launched is reported as
     * interstitial.
     */
    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return mIsInterstitial ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }


    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    /**
     * Gets a new {@link View} which should be displayed to a user.
     *
     * @return a view with has been created.
     */
    @Override
    public View getNewAd() {
        MMAdView view = createComponent();
        // toString() of an enum constant is its name, which matches its MMAdCode.
        view.setAdType(mAdType.toString());
        if (mGoalId != null) {
            view.startConversionTrackerWithGoalId(mGoalId);
        }
        // The id is a random whole number from 0 to 999.
        view.setId((int) (Math.random() * 1000));
        // A new lifecycle adaptor is made for each request, and its MillennialListener holds this
        // adaptor only weakly.
        MillenialLifecycleAdaptor millenialLifecycleAdaptor = new MillenialLifecycleAdaptor(new MillennialListener(this), super.getViewId());
        if (mIsInterstitial) {
            setInterstitialLifecycle(millenialLifecycleAdaptor);
        } else {
            setBannerLifecycle(millenialLifecycleAdaptor);
        }
        // The listener is attached before callForAd so callbacks for this request reach the
        // lifecycle adaptor.
        view.setListener(millenialLifecycleAdaptor);
        view.callForAd();
        return wrap(view);
    }

    /**
     * Width and other layout values come from the resolver, but the height is forced to
     * WRAP_CONTENT so the wrapper takes the ad's own height.
     */
    private View wrap(final View view) {
        FrameLayout wrapper = new FrameLayout(this.getContext());
        ViewGroup.LayoutParams resolveParameters = this.getLayoutParamsResolver().resolveParameters();
        resolveParameters.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        wrapper.addView(view, resolveParameters);
        return wrapper;
    }

    /**
     * Precaches an ad by requesting a new one.
     *
     * @return the view returned by {@code getNewAd}
     */
    @Override
    public View precacheAd() {
        return getNewAd();
    }

    /**
     * Only the interstitial precache action is refused, and only for the two full-screen types;
     * every other action is accepted, and action must not be null since equals is called on it.
     */
    @Override
    public boolean supports(final String action) {
        if (action.equals(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL.getCode())) {
            if ((mAdType == MillennialAdTypes.MMFullScreenAdTransition) || (mAdType == MillennialAdTypes.MMFullScreenAdLaunch)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Destroys current object and release resources. It is assumed that no one will use this object anymore.
     */
    @Override
    public void destroy() {
        super.destroy();
        mAdType = null;
    }


    /**
     * Each callback first fetches the weakly held adaptor and does nothing once it has been
     * collected.
     */
    private static class MillennialListener implements MMAdView.MMAdListener {

        private final WeakReference<MillennialAdaptor> mAdaptor;

        private MillennialListener(final MillennialAdaptor adaptor) {
            mAdaptor = new WeakReference<MillennialAdaptor>(adaptor);
        }

        @Override
        public void MMAdClickedToNewBrowser(final MMAdView adView) {
            final MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().adWasClicked(NETWORK_NAME, adaptor.mIsInterstitial);
                LOG.logDebug(adaptor.mTag, "MMAdClickedToNewBrowser");
            }
        }

        @Override
        public void MMAdClickedToOverlay(final MMAdView adView) {
            final MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().adWasClicked(NETWORK_NAME, adaptor.mIsInterstitial);
                LOG.logDebug(adaptor.mTag, "MMAdClickedToOverlay");
            }
        }

        @Override
        public void MMAdFailed(final MMAdView adView) {
            final MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                LOG.logInfo(adaptor.mTag, "Failed to recieve Millenial... Restarting...");
                // The failure is reported with an empty reason string.
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, adaptor.mIsInterstitial, "");
            }
        }

        @Override
        public void MMAdOverlayLaunched(final MMAdView adView) {
            final MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                // No report is sent here; the lifecycle adaptor calls success after forwarding
                // this event.
                adaptor.mIsInterstitial = true;
            }
        }

        @Override
        public void MMAdReturned(final MMAdView adView) {
            final MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, adaptor.mIsInterstitial);
            }
        }

        @Override
        public void MMAdRequestIsCaching(final MMAdView adView) {
            final MillennialAdaptor adaptor = mAdaptor.get();
            if (adaptor != null) {
                LOG.logInfo(adaptor.mTag, "Caching Millenial... ");
            }
        }
    }
}
