/*
 * Wraps another adaptor controller so that its lifecycle starts only while the device is online.
 * Every interface method except start passes straight to the wrapped controller. That includes
 * stop, pause, resume and showComponent, which are forwarded even when start was skipped. In
 * start, RequestManager.isOnline is checked once. When offline, the wrapped controller is left
 * unstarted and the failure is reported through the ad listener it returns.
 */
package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IInternalRentavikAdListener;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackShowRequest;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.LoggerExt;

import java.util.Map;

/**
 * Network aware controller of the adaptors. This version controls network availability during the start of the component.
 */
public final class NetworkAwareControllerWrapper implements IAdaptorController {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    static final String COMPONENT_NAME = "rentavik";

    /**
     * The delegate for all calls; it is set once in the constructor and never replaced.
     */
    private IAdaptorController mController;

    public NetworkAwareControllerWrapper(IAdaptorController component) {
        mController = component;
    }

    @Override
    public void click() {
        mController.click();
    }

    @Override
    public ResponseBean.ResponseData getCurrentAdData() {
        return mController.getCurrentAdData();
    }

    @Override
    public void hideComponent() {
        mController.hideComponent();
    }

    @Override
    public void setLifeCycleListener(IComponentQueueLifecycleListener lcListener) {
        mController.setLifeCycleListener(lcListener);
    }

    @Override
    public void setParent(RentavikView parent) {
        mController.setParent(parent);
    }

    @Override
    public void showComponent() {
        mController.showComponent();
    }

    /**
     * The connectivity check happens only here, at start time, so losing the network later does
     * not stop a running controller through this wrapper.
     */
    @Override
    public void start() {
        if(RequestManager.isOnline()){
            mController.start();
        }else{
            LOG.logWarning("Network-aware wrapper","No network connection available. Can not start component lifecycle.");
        // The listener comes from the wrapped controller. Any listener meant to hear this failure
        // must therefore be passed through setBursltlyAdListener before start is called.
        getBursltlyAdListener().failedToDisplayAds();
        }
        
    }

    @Override
    public void setBursltlyAdListener(IInternalRentavikAdListener rentavikListener) {
        mController.setBursltlyAdListener(rentavikListener);
    }

    @Override
    public String toString() {
        // The wrapper adds no text of its own, so logs and string comparisons see the wrapped
        // controller's description.
        return mController.toString();
    }

    @Override
    public boolean isPrefetchRequest() {
        return mController.isPrefetchRequest();
    }

    @Override
    public void setPrefetchedRequest(boolean isPrefetched) {
        mController.setPrefetchedRequest(isPrefetched);
    }

    @Override
    public void showPrecachedAd() {
        mController.showPrecachedAd();
    }

    @Override
    public void destroy() {
        mController.destroy();
    }

    @Override
    public String getViewId() {
        return mController.getViewId();
    }

    @Override
    public String getNetworkName() {
        return mController.getNetworkName();
    }

    @Override
    public IRentavikAdaptor getAdaptor() {
        return mController.getAdaptor();
    }

    @Override
    public void pause() {
        mController.pause();
    }

    @Override
    public void resume() {
        mController.resume();
    }

    @Override
    public IInternalRentavikAdListener getBursltlyAdListener() {
        return mController.getBursltlyAdListener();
    }

    @Override
    public void setClientTargetParams(Map<String, String> clientTargetParams) {
        mController.setClientTargetParams(clientTargetParams);
    }

    @Override
    public void setCustomNetworkParams(Map<String, ?> customNetworkParams) {
        mController.setCustomNetworkParams(customNetworkParams);
    }

    @Override
    public void stop() {
        mController.stop();
    }

    @Override
    public void setResponseSaver(ResponseSaver<ResponseBean> responseSaver) {
        mController.setResponseSaver(responseSaver);
    }

    @Override
    public void setInterstitialMode(boolean mIsInterstitial) {
        mController.setInterstitialMode(mIsInterstitial);
    }

    @Override
    public TrackShowRequest getTrackShowRequest() {
        return mController.getTrackShowRequest();
    }

}
