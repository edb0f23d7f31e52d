/*
 * Wraps another IAdaptorController and passes each call to it unchanged, with one exception:
 * start. Before starting, it asks RequestManager whether the device is online. When offline, it
 * logs a warning and tells the ad listener that ads failed to display, and the wrapped
 * controller's start is never called. Getters, setters and lifecycle calls such as pause, resume,
 * stop and destroy return or act exactly as the wrapped controller does. Even toString is
 * forwarded, so logs show the inner controller rather than this wrapper.
 */
package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IInternalRentavikAdListener;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.LoggerExt;

import java.util.Map;

/**
 * Network pre-checker, delegates all real work to original controller.
 */
public final class NetworkAwareControllerWrapper implements IAdaptorController {

    static final String           COMPONENT_NAME = "rentavik";

    private final static LoggerExt LOG           = LoggerExt.getInstance();

    /**
     * Set once by the constructor and never replaced here. A null controller fails only when the
     * first forwarded call throws a NullPointerException.
     */
    private IAdaptorController mController;

    public NetworkAwareControllerWrapper(IAdaptorController component) {
        this.mController = component;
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

    @Override
    public void start() {
        // The connection is checked only here. Later calls such as resume or showPrecachedAd go
        // straight through without checking the network again.
        if (RequestManager.isOnline()) {
            mController.start();
        } else {
            LOG.logWarning("Network-aware wrapper", "No network connection available. Can not start component lifecycle.");
            // The listener is read from the wrapped controller, so it must be set with
            // setBursltlyAdListener before start is called on an offline device. In that case the
            // failure callback is the only result, and the inner lifecycle never begins.
            getBursltlyAdListener().failedToDisplayAds();
        }
    }

    @Override
    public void setBursltlyAdListener(IInternalRentavikAdListener rentavikListener) {
        mController.setBursltlyAdListener(rentavikListener);
    }

    @Override
    public String toString() {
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
        // Goes straight to the wrapped controller with no online check, unlike start.
        mController.showPrecachedAd();
    }

    @Override
    public void destroy() {
        // The wrapper holds no resources of its own, so destroying the inner controller is all the
        // cleanup it needs.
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

}
