/*
 * Sits between an InMobiAdView and another InMobiAdDelegate, and the SDK talks only to this
 * object. Every targeting query is answered by the wrapped delegate unchanged. The two request
 * callbacks go through the base lifecycle's success and fail instead of straight through.
 * invokeSuccessImpl and invokeFailImpl are the hooks that hand those results on to the wrapped
 * delegate's adRequestCompleted and adRequestFailed.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.location.Location;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.inmobi.androidsdk.EducationType;
import com.inmobi.androidsdk.EthnicityType;
import com.inmobi.androidsdk.GenderType;
import com.inmobi.androidsdk.InMobiAdDelegate;
import com.inmobi.androidsdk.impl.InMobiAdView;

import java.util.Date;

final class InMobiLifecycleAdaptor extends AbstractLifecycleAdaptor<InMobiAdView> implements InMobiAdDelegate {

    /**
     * Answers every targeting query and receives the forwarded request results.
     */
    private final InMobiAdDelegate mListener;

    InMobiLifecycleAdaptor(final InMobiAdDelegate listener, final String logTag) {
        super(logTag + " InmobiLifecycleAdaptor");
        this.mListener = listener;
    }

    /**
     * The base lifecycle's fail hook. extraParams are ignored and only the ad view is passed on.
     */
    @Override
    protected void invokeFailImpl(final InMobiAdView params, final Object ... extraParams) {
        mListener.adRequestFailed(params);
    }

    @Override
    protected void invokeSuccessImpl(final InMobiAdView params, final Object ... extraParams) {
        mListener.adRequestCompleted(params);
    }

    /**
     * This and the targeting getters below each forward one-to-one, so their values come from
     * mListener alone.
     */
    @Override
    public int age() {
        return mListener.age();
    }

    @Override
    public String areaCode() {
        return mListener.areaCode();
    }

    @Override
    public Location currentLocation() {
        return mListener.currentLocation();
    }

    @Override
    public Date dateOfBirth() {
        return mListener.dateOfBirth();
    }

    @Override
    public EducationType education() {
        return mListener.education();
    }

    @Override
    public EthnicityType ethnicity() {
        return mListener.ethnicity();
    }

    @Override
    public GenderType gender() {
        return mListener.gender();
    }

    @Override
    public int income() {
        return mListener.income();
    }

    @Override
    public String interests() {
        return mListener.interests();
    }

    @Override
    public boolean isLocationInquiryAllowed() {
        return mListener.isLocationInquiryAllowed();
    }

    @Override
    public boolean isPublisherProvidingLocation() {
        return mListener.isPublisherProvidingLocation();
    }

    @Override
    public String keywords() {
        return mListener.keywords();
    }

    @Override
    public String postalCode() {
        return mListener.postalCode();
    }

    @Override
    public String searchString() {
        return mListener.searchString();
    }

    @Override
    public String siteId() {
        return mListener.siteId();
    }

    @Override
    public boolean testMode() {
        return mListener.testMode();
    }

    /**
     * Routed through the base class rather than to mListener directly, so the lifecycle sees the
     * result before the wrapped delegate does.
     */
    @Override
    public void adRequestCompleted(final InMobiAdView adView) {
        success(adView);
    }

    @Override
    public void adRequestFailed(final InMobiAdView adView) {
        fail(adView);
    }
}
