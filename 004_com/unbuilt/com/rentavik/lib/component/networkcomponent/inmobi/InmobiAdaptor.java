/*
 * Builds InMobi banners for one view id. checkParameters stores the site id, maps the adUnit size
 * string to the SDK's numeric unit and reads the test flag. getNewAd then creates an
 * InMobiLifecycleAdaptor around the nested InmobiDelegate, requests an InMobiAdView with it,
 * starts loading and returns the view in a ClickAwareWrapper. The SDK asks the delegate for
 * targeting data, site id and test mode, and its completion or failure callbacks end in didLoad or
 * failedToLoad on the adaptor listener.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.inmobi.androidsdk.EducationType;
import com.inmobi.androidsdk.EthnicityType;
import com.inmobi.androidsdk.GenderType;
import com.inmobi.androidsdk.InMobiAdDelegate;
import com.inmobi.androidsdk.impl.InMobiAdView;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

final class InmobiAdaptor extends AbstractAdaptor {

    private static final String NETWORK_NAME = "inmobi";
    /* Inmobi requires an InMobiAdDelegate object to perform async callbacks. */
    private final InMobiAdDelegate mDelegate;

    /* Inmobi Banner Implementation. */
    InMobiAdView mInmobi;

    /* These are necessary for inmobi integration. */
    String mSiteId;
    /**
     * Numeric unit from getAdUnit, passed to requestAdUnitWithDelegate.
     */
    int mAdUnit;
    /**
     * Read by InmobiDelegate.testMode; false unless the server sends 'true'.
     */
    boolean mIsTestMode;

    /**
     * Constructor.
     *
     * @param context the context.
     * @param viewId the view id.
     */
    InmobiAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        mDelegate = new InmobiDelegate(this);
        mTag = viewId + " InmobiAdaptor";
    }

    /* (non-Javadoc)
     * @see com.rentavik.lib.component.AbstractAdaptor#checkParameters(java.util.Map)
     */
    @Override
    protected void checkParameters(final Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // siteid and adUnit are required. A missing value fails in checkNotNull before the field
        // for it is set.
        Object val = paramsFromServer.get("siteid");
        checkNotNull(val, "siteid can not be null");
        mSiteId = (String) val;

        val = paramsFromServer.get("adUnit");
        checkNotNull(val, "adUnit can not be null");
        mAdUnit = getAdUnit((String) val);

        // Boolean.parseBoolean is true only for 'true' in any letter case, so an absent entry or
        // 'yes' both give false.
        mIsTestMode = Boolean.parseBoolean((String) paramsFromServer.get("testMode"));
    }

    /**
     * The lifecycle is registered as the banner lifecycle before the view is requested, so it is
     * in place when the SDK reports. The local mInmobi shadows the field, and getNewAd stores the
     * result. The context must be an Activity, or the cast throws.
     */
    private InMobiAdView createImpl() {
        final InMobiLifecycleAdaptor inMobiLifecycleAdaptor = new InMobiLifecycleAdaptor(mDelegate, getViewId());
        setBannerLifecycle(inMobiLifecycleAdaptor);
        final InMobiAdView mInmobi = InMobiAdView.requestAdUnitWithDelegate(getContext(),
                                                               inMobiLifecycleAdaptor,
                                                               (Activity) getContext(),
                                                               mAdUnit);
        return mInmobi;
    }

    /**
     * Nests the ad view in a LinearLayout that fills the ClickAwareWrapper and is centered in it.
     */
    private FrameLayout wrapView(final View view) {
        final LinearLayout lLayout = new LinearLayout(getContext());
        lLayout.addView(view);
        final FrameLayout fl = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
        final FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
        fl.addView(lLayout, params);
        return fl;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    /**
     * Every action is accepted, precache included.
     */
    @Override
    public boolean supports(final String action) {
        return true;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public View getNewAd() {
        LOG.logInfo(mTag, "siteId for inmobi: {0}", mSiteId);
        // Each call makes a new view and a new lifecycle, and the previous view in the field is
        // simply replaced.
        mInmobi = createImpl();
        mInmobi.loadNewAd();
        return wrapView(mInmobi);
    }

    @Override
    public View precacheAd() {
        // Precaching performs the same full load as getNewAd.
        return getNewAd();
    }

    /**
     * Returns inmobi adunit with above parameters.
     * @param adUnit ad unit type.
     * @return properly formated inmobi adunit.
     */
    private static int getAdUnit(final String adUnit) {
        // Maps size strings to unit numbers; for example, '728x90' gives 11 and '120x600' gives
        // 13. A size not listed here, such as '468x60', gets the same 9 as '320x48'.
        if (adUnit.equals("320x48")) {
            return 9;
        } else if (adUnit.equals("300x250")) {
            return 10;
        } else if (adUnit.equals("728x90")) {
            return 11;
        } else if (adUnit.equals("460x68")) {
            return 12;
        } else if (adUnit.equals("120x600")) {
            return 13;
        } else {
            return 9; // falls back to the 320x48 unit
        }
    }

    /**
     * Implementation of InMobiAdDelegate interface.
     *
     */
    private static class InmobiDelegate implements InMobiAdDelegate {

        /**
         * Weak, so the delegate held by the SDK does not keep the adaptor alive.
         */
        private final WeakReference<InmobiAdaptor> mComponent;

        /**
         * @param component the adaptor notifications will be dispatched to.
         */
        private InmobiDelegate(final InmobiAdaptor component) {
            mComponent = new WeakReference<InmobiAdaptor>(component);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#age()
         */
        @Override
        public int age() {
            // Targeting answers are neutral: -1 for numbers, null for strings, dates and location,
            // and the None value of each enum, so no user data is supplied.
            return -1;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#areaCode()
         */
        @Override
        public String areaCode() {
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#currentLocation()
         */
        @Override
        public Location currentLocation() {
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#dateOfBirth()
         */
        @Override
        public Date dateOfBirth() {
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#education()
         */
        @Override
        public EducationType education() {
            return EducationType.Edu_None;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#ethnicity()
         */
        @Override
        public EthnicityType ethnicity() {
            return EthnicityType.Eth_None;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#gender()
         */
        @Override
        public GenderType gender() {
            return GenderType.G_None;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#income()
         */
        @Override
        public int income() {
            return -1;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#interests()
         */
        @Override
        public String interests() {
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#isLocationInquiryAllowed
         * ()
         */
        @Override
        public boolean isLocationInquiryAllowed() {
            // Location is neither requested by the SDK nor provided by the publisher.
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.inmobi.androidsdk.InMobiAdDelegate#isPublisherProvidingLocation
         * ()
         */
        @Override
        public boolean isPublisherProvidingLocation() {
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#keywords()
         */
        @Override
        public String keywords() {
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#postalCode()
         */
        @Override
        public String postalCode() {
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#searchString()
         */
        @Override
        public String searchString() {
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#siteId()
         */
        @Override
        public String siteId() {
            // Returns an empty string once the adaptor has been collected.
            final InmobiAdaptor inmobi = mComponent.get();
            return inmobi != null ? inmobi.mSiteId : "";
        }

        /*
         * (non-Javadoc)
         *
         * @see com.inmobi.androidsdk.InMobiAdDelegate#testMode()
         */
        @Override
        public boolean testMode() {
            // Returns false once the adaptor has been collected.
            final InmobiAdaptor inmobi = mComponent.get();
            return inmobi != null ? inmobi.mIsTestMode : false;
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.inmobi.androidsdk.InMobiAdDelegate#adRequestCompleted(com.inmobi
         * .androidsdk.impl.InMobiAdView)
         */
        @Override
        public void adRequestCompleted(final InMobiAdView adView) {
            final InmobiAdaptor inmobi = mComponent.get();
            // Callbacks that arrive after the adaptor has been collected are dropped.
            if (inmobi == null) {
                return;
            }
            // Reported as a banner load, so the interstitial flag is false.
            inmobi.getAdaptorListener().didLoad(NETWORK_NAME, false);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * com.inmobi.androidsdk.InMobiAdDelegate#adRequestFailed(com.inmobi
         * .androidsdk.impl.InMobiAdView)
         */
        @Override
        public void adRequestFailed(final InMobiAdView adView) {
            // Callbacks that arrive after the adaptor has been collected are dropped; otherwise a
            // banner failure is reported with no message.
            final InmobiAdaptor inmobi = mComponent.get();
            if (inmobi == null) {
                return;
            }
            inmobi.getAdaptorListener().failedToLoad(NETWORK_NAME, false, "");
        }
    }
}
