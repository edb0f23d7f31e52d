package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * All network components have to extend this class.
 */
public abstract class AbstractAdaptor implements IRentavikAdaptor {

    /**
     * logging notifier
     */
    protected static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * LogCat tag for current adaptor.
     */
    protected String mTag;

    /**
     * Replaced by a wrapper in setAdaptorListener, so listener calls also release the matching
     * lifecycle adaptor; cleared to null by destroy().
     */
    private IRentavikAdaptorListener mAdaptorListener;

    private final Context mContext;

    private final String mViewId;

    /**
     * Volatile so a destroy() on one thread is seen by isDestroyed() checks on another without
     * locking.
     */
    private volatile boolean mIsDestroyed;

    /**
     * Set only after checkParameters accepts the map; null before startTransaction and after
     * destroy().
     */
    private Map<String, ?> mParamsFromServer;

    private LayoutParametersResolver mLayoutParamsResolver;

    private IViewAnimator mLayoutAnimation;
    
    private boolean mIsPrecacheRequest;

    private AbstractLifecycleAdaptor<?> mBannerLifecycle;

    private AbstractLifecycleAdaptor<?> mInterstitialLifecycle;

    /**
     * Checks parameters from server for this component. Note that if they are
     * incorrect this method will throw {@link IllegalArgumentException}
     *
     * @param paramsFromServer Parameters from server for this component.
     * @throws IllegalArgumentException
     */
    protected abstract void checkParameters(Map<String, ?> paramsFromServer)
            throws IllegalArgumentException;

    /**
     * Default constructor for all components. Please do not
     * forget call this constructor in overriden constructor!
     *
     * @param context the context for current component
     * @param viewId Identify which {@link RentavikView} this component
     *            belongs.
     */
    public AbstractAdaptor(Context context, String viewId) {
        // Subclass constructors must chain here, since these two fields are final and have no
        // setters.
        this.mContext = context;
        this.mViewId = viewId;
    }

    public void endViewSession() {

        LOG.logDebug(mTag, "endViewSession() for {0}", toString());
    }

    @Override
    public void destroy() {
        // Clearing the lifecycles goes through their setters, so any running banner or
        // interstitial lifecycle adaptor is cancelled, not just dropped.
        mAdaptorListener = null;
        mIsDestroyed = true;
        mParamsFromServer = null;
        mLayoutParamsResolver = null;
        setBannerLifecycle(null);
        setInterstitialLifecycle(null);
    }


    @Override
    public void pause() {
        // do nothing
    }

    @Override
    public void precacheInterstitialAd() {
        // do nothing
    }

    @Override
    public void resume() {
        // do nothing
    }

    public void setAdaptorListener(IRentavikAdaptorListener adaptorListener) {
        // Always wraps, even a null argument; the wrapper then fails on its first callback, and
        // getAdaptorListener returns the wrapper, not the object passed in.
        this.mAdaptorListener = new RentavikAdaptorListenerWrapper(
                adaptorListener);
    }

    public IRentavikAdaptorListener getAdaptorListener() {
        return this.mAdaptorListener;
    }

    protected Context getContext() {
        return this.mContext;
    }

    protected String getViewId() {
        return this.mViewId;
    }

    protected IViewAnimator getLayoutAnimation() {
        return this.mLayoutAnimation;
    }

    protected void setLayoutAnimation(IViewAnimator layoutAnimation) {
        this.mLayoutAnimation = layoutAnimation;
    }

    /**
     * Throws IllegalArgumentException for a null map, for whatever checkParameters rejects, and
     * when "currentAdData" or "fullResponse" is absent. The map is stored before the last two
     * checks, so it can stay set after those throw.
     */
    public void startTransaction(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        if (paramsFromServer == null) {
            throw new IllegalArgumentException("Error parsed response!");
        }

        checkParameters(paramsFromServer);
        this.mParamsFromServer = paramsFromServer;

        // The cast throws ClassCastException, not IllegalArgumentException, if the entry has
        // another type.
        ResponseBean.ResponseData currentAdData = (ResponseBean.ResponseData) paramsFromServer.get("currentAdData");
        checkNotNull(currentAdData, "responseData can not be null");

        ResponseBean fullResponse = (ResponseBean) paramsFromServer.get("fullResponse");
        checkNotNull(fullResponse, "fullResponse can not be null");

        this.mLayoutParamsResolver = new LayoutParametersResolver(
                fullResponse, currentAdData, mTag);
        // Scale is taken from the context at transaction start; sizes resolved later are
        // multiplied by it.
        this.mLayoutParamsResolver.setScale(Utils.getScale(mContext));
    }

    protected LayoutParametersResolver getLayoutParamsResolver() {
        return this.mLayoutParamsResolver;
    }

    @Override
    public void endTransaction (TransactionCode endCode) {
        LOG.logInfo(mTag, "End transaction code: {0} for adaptor {1}", endCode.toString(), toString());
    }

    /**
     * Return parameters from server for current adaptor
     *
     * @return parameters or null if adaptor was destroyed or transaction wasn't started.
     */
    protected Map<String, ?> getParamsFromServer() {
        return this.mParamsFromServer;
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // do nothing
    }

    /**
     * Shared precondition helper; reports a null as IllegalArgumentException so callers handle one
     * exception type.
     */
    protected static void checkNotNull(Object param, String exceptionMessage)
            throws IllegalArgumentException {
        if (param == null) {
            throw new IllegalArgumentException(exceptionMessage);
        }
    }

    /**
     * Provides information, whether this adaptor was destroyed.
     *
     * @return if true then current adaptor was destroyed.
     */
    protected boolean isDestroyed() {
        return mIsDestroyed;
    }
    
    /**
     * Is true if last interstitial request was a precache one. This provides 
     * ability to distinguish precache session from standard.
     * @return if last call was precache one.
     */
    protected boolean isPrecacheRequest() {
        return mIsPrecacheRequest;
    }

    @Override
    public void startViewSession() {

        LOG.logDebug(mTag, "startViewSession() for {0}", toString());
    }

    /**
     * Provides ability to input isPrecacheRequest internally.
     * @param isPrecacheRequest
     */
    protected void setPrecacheRequest(boolean isPrecacheRequest) {
        this.mIsPrecacheRequest = isPrecacheRequest;        
    }
    
    /**
     * Logging and the cache rely on this, so it returns the network name, not identity.
     */
    public String toString() {
        return getNetworkName();
    }

    /**
     * Version of {@link IRentavikAdaptorListener} that is used inside the adaptor. It releases the current
     * lifecycle adaptor after the ad was loaded or failed to load.
     *
     */
    private class RentavikAdaptorListenerWrapper implements IRentavikAdaptorListener {
        private final IRentavikAdaptorListener mAdaptorListener;

        private RentavikAdaptorListenerWrapper(IRentavikAdaptorListener adaptorListener) {
            mAdaptorListener = adaptorListener;
        }

        @Override
        public void adWasClicked(String networkName, boolean isIntrestitial) {
            mAdaptorListener.adWasClicked(networkName, isIntrestitial);
        }

        @Override
        public void didLoad(String networkName, boolean isIntrestitial) {
            // The outer listener is told first; the lifecycle adaptor is released after, so a load
            // or failure ends the current banner or interstitial lifecycle.
            mAdaptorListener.didLoad(networkName, isIntrestitial);
            releaseAdaptor(isIntrestitial);
        }

        @Override
        public void failedToLoad(String networkName, boolean isIntrestitial,
                String causeOfFailure) {
            mAdaptorListener.failedToLoad(networkName, isIntrestitial,
                    causeOfFailure);
            releaseAdaptor(isIntrestitial);
        }
    }

    /**
     * Cancels only the lifecycle of the given kind, and only if one is set.
     */
    private void cancelCurrentLifecycleAdaptor(boolean isInterstitialLoading) {

        if (isInterstitialLoading && mInterstitialLifecycle != null) {
            LOG.logDebug(mTag, "Current interstitial lifecycle adaptor has been cancelled.");
            mInterstitialLifecycle.cancel();
        } else if (!isInterstitialLoading && mBannerLifecycle != null) {
            LOG.logDebug(mTag, "Current banner lifecycle adaptor has been cancelled.");
            mBannerLifecycle.cancel();
        }
    }

    /**
     * The current interstitial lifecycle is cancelled before replacement, so at most one runs;
     * passing null just cancels it.
     */
    protected void setInterstitialLifecycle(AbstractLifecycleAdaptor<?> interstitialLifecycle) {
        cancelCurrentLifecycleAdaptor(true);
        this.mInterstitialLifecycle = interstitialLifecycle;
    }

    protected void setBannerLifecycle(AbstractLifecycleAdaptor<?> bannerLifecycle) {
        cancelCurrentLifecycleAdaptor(false);
        this.mBannerLifecycle = bannerLifecycle;
    }

    protected AbstractLifecycleAdaptor<?> getBannerLifecycle() {
        return mBannerLifecycle;
    }

    protected AbstractLifecycleAdaptor<?> getInterstitialLifecycle() {
        return mInterstitialLifecycle;
    }

    /**
     * Package-private so the wrapper can reach it; setting null cancels the lifecycle adaptor it
     * releases.
     */
    void releaseAdaptor(boolean isInterstitial) {
        if (isInterstitial) {
            setInterstitialLifecycle(null);
            LOG.logDebug(mTag, "Current interstitial lifecycle adaptor has been released.");
        } else {
            setBannerLifecycle(null);
            LOG.logDebug(mTag, "Current banner lifecycle adaptor has been released.");
        }
    }
}
