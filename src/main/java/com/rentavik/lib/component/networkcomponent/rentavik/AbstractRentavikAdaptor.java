/*
 * Base class for adaptors that take their whole state from a ComponentState handed over in the
 * server parameters, then launch RentavikFullscreenActivity. checkParameters stores that state,
 * the protected getters read it, and destroy clears it. The getters therefore depend on
 * checkParameters having run and destroy not having run yet. The launch callbacks report a failed
 * launch to the adaptor listener and leave success, pre-launch and missing-activity handling empty
 * for subclasses to override.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.ComponentState;
import com.rentavik.lib.component.IClickTracker;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;

import java.util.Map;

public abstract class AbstractRentavikAdaptor extends AbstractAdaptor implements IActivityLauncherSource, IClickTracker {

    private ComponentState mState;

    public AbstractRentavikAdaptor(Context context, String viewId) {
        super(context, viewId);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void checkParameters(Map< String, ? > paramsFromServer)
        throws IllegalArgumentException {
        // The state is taken from the "componentState" entry. If that key is absent, Map.get gives
        // null and the later getters have no state to read.
        mState = (ComponentState)paramsFromServer.get("componentState");
    }

    protected RequestData getRequestData() {
        return mState.getRequestData();
    }
    
    protected ResponseBean getFullResponse() {
        return mState.getFullResponse();
    }
    
    protected ResponseBean.ResponseData getResponseData() {
        return mState.getResponseData();
    }
    
    protected ComponentState getState() {
        return mState;
    }

    @Override
    public ITrackClickResponseHandler getResponseHandler() {
        // A new handler is built on every call and bound to whatever state is current at that
        // moment.
        return new ClickResponseHandler(getContext(), mState);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Dropping the state after super.destroy lets it be collected; no getter may be used after
        // this.
        mState = null;
    }

    @Override
    public void onFailToLaunch(String cause) {
        // The failure is reported under this adaptor's network name, with the launch cause passed
        // through unchanged.
        getAdaptorListener().failedToLoad(this.getNetworkName(), true, cause);
    }

    @Override
    public void onSuccesToLaunch() {
    }

    @Override
    public void beforeLaunch() {
        
    }

    @Override
    public Intent getIntent() {
        Intent intent = new Intent(getContext(), RentavikFullscreenActivity.class);
        Integer activationTime = mState.getResponseData().getSkipButtonActivationTime();
        // The activation time is in seconds and the activity expects milliseconds, so 5 becomes
        // 5000. When the response has no value, no extra is written and the activity falls back to
        // its own 4000 ms default.
        if (activationTime != null) {
            intent.putExtra(RentavikFullscreenActivity.BLOCK_BACK_BUTTON, 1000 * activationTime);
        }
        return intent;
    }

    @Override
    public void onActivityNotFound(String className) {
        //Behavior should be override in inheritors.
    }

    @Override
    public boolean isAllowedToLaunch() {
        return true;
    }

}
