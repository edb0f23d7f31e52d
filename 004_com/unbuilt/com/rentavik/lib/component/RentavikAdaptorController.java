/*
 * Controller for ads from AbstractRentavikAdaptor adaptors. getDataForComponent fills a
 * ResponseObject from the current response data and begins the transaction. It then either goes on
 * to handle the server response or records the component as failed and notifies listeners.
 * Click-tracking results are passed back to the adaptor.
 */
package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickResult;

/**
 * Special version of Adaptor Components Controller, which is used for ads, that
 * come from {@link AbstractRentavikAdaptor} adaptors.
 *
 */
public class RentavikAdaptorController extends AdaptorController {

    RentavikAdaptorController(Context context, IRentavikAdaptor rentavikAdaptor) {
        super(context, rentavikAdaptor);
    }

    protected void getDataForComponent(ResponseBean.ResponseData componentData) {

        // Once the controller is destroyed, the rest of the flow is skipped and no listener is
        // notified.
        if (!mDestroyed) {

            ResponseObject params = new ResponseObject();
            fillUpWithCurrentResponseData(params, this);

            try {
                beginTransaction(params);
                if (isContinueProcessing(params)) {
                    handleServerResponse(this);
                } else {
                    // The component is added to the failed collector before listeners are told of
                    // the failure.
                    LOG.logError(mTag, "Parsed response is null or parameters for this network are incorrect.");
                    addComponentToFailedCollector();
                    notifyFailed();
                }
            } catch (Throwable exc) {
                // Any Throwable, including Errors, goes to the error flow instead of the
                // failed-collector branch above.
                handleErrorFlow(this, exc);
            }
        } else {
            LOG.logWarning(
                    mTag,
                    "Old Rentavik View has been destroyed so safely skip rest of lifecycle.");
        }
    }

    protected void defaultPostClickCallback(TrackClickResult responseBean) {

        AbstractRentavikAdaptor aAdaptor = null;
        // passing track click result to Rentavik adaptor
        if (mAdaptor instanceof AbstractRentavikAdaptor) {
            aAdaptor = (AbstractRentavikAdaptor) mAdaptor;
            aAdaptor.handleTrackClickResponse(responseBean);
        }
    }
}
