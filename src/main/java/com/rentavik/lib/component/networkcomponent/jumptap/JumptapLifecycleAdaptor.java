/*
 * Sits between a Jumptap ad view and another JtAdViewListener. It passes load results through the
 * base class's fail and success hooks, and hands every other event straight to the wrapped
 * listener. The base class calls back into invokeFailImpl and invokeSuccessImpl with the raw
 * arguments as flags. Those methods unpack the flags and forward them to the wrapped listener's
 * onAdError or onNewAd.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;

 final class JumptapLifecycleAdaptor extends AbstractLifecycleAdaptor<JtAdView> implements JtAdViewListener {
    private final JtAdViewListener mListener;

    JumptapLifecycleAdaptor(JtAdViewListener listener, String adapterTag) {
        super(adapterTag + " JumptapLifecycleAdaptor");
        mListener = listener;
    }
    
    /**
     * Uses the flags only when there are at least two, taking them as two Integers; otherwise both
     * are 0.
     */
    @Override
    protected void invokeFailImpl(JtAdView params, Object... flags) {
        // Example: onNoAdFound passes one flag, so the wrapped listener receives onAdError(widget,
        // 0, 0) and not the original code.
        Integer code = 0;
        Integer unused = 0;
        if (null != flags && flags.length > 1) {
            code = (Integer) flags[0];
            unused = (Integer) flags[1];
        }

        mListener.onAdError(params, code, unused);
    }

    @Override
    protected void invokeSuccessImpl(JtAdView params, Object... flags) {
        Integer code = 0;
        String s = "";
        if (null != flags && flags.length > 1) {
            code = (Integer)flags[0];
            s = (String)flags[1];
        }

        mListener.onNewAd(params, code, s);
    }

    /**
     * Both values become flags, which invokeFailImpl forwards unchanged.
     */
    public void onAdError(JtAdView widget, int status, int code) {
        fail(widget, status, code);
    }

    public void onFocusChange(JtAdView widget, int type, boolean hasFocus) {
        mListener.onFocusChange(widget, type, hasFocus);
    }

    public void onInterstitialDismissed(JtAdView widget, int type) {
        mListener.onInterstitialDismissed(widget, type);
    }

    public void onNewAd(JtAdView widget, int status, String s) {
        success(widget, status, s);
    }

    /**
     * Reported as a failure with only one flag, so the code is lost when it reaches the wrapped
     * listener.
     */
    public void onNoAdFound(JtAdView widget, int code) {
        fail(widget, code);
    }

    @Override
    public void onBannerClicked(JtAdView widget, int arg1) {
        mListener.onBannerClicked(widget, arg1);
    }

    @Override
    public void onBeginAdInteraction(JtAdView view, int arg1) {
        mListener.onBeginAdInteraction(view, arg1);
        LOG.logDebug(mTag, "onBeginAdInteraction");
    }

    @Override
    public void onContract(JtAdView view, int arg1) {
        mListener.onContract(view, arg1);
        LOG.logDebug(mTag, "onContract");
    }

    @Override
    public void onEndAdInteraction(JtAdView view, int arg1) {
        mListener.onEndAdInteraction(view, arg1);
        LOG.logDebug(mTag, "onEndAdInteraction");
    }

    @Override
    public void onExpand(JtAdView view, int arg1) {
        mListener.onExpand(view, arg1);
    }

    @Override
    public void onHide(JtAdView view, int arg1) {
        mListener.onHide(view, arg1);
        LOG.logDebug(mTag, "onHide");
    }

    @Override
    public void onLaunchActivity(JtAdView view, int arg1) {
        mListener.onLaunchActivity(view, arg1);
    }

    @Override
    public void onReturnFromActivity(JtAdView view, int arg1) {
        mListener.onReturnFromActivity(view, arg1);
    }
}
