/*
 * Handles a click on a script-based ad by opening a fullscreen activity whose web content reports
 * back through a redirect click listener. The launcher source built on each click takes the
 * response data from the current component state. When the activity asks for parameters, the
 * source wires one RedirectClickListener in as both the web view client and the rich media
 * listener. The adaptor listener and network name are read at that moment, so setAdaptorListener
 * and setNetworkName must be called before a click is handled.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.ComponentState;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikTrackClickResponseHandler;
import com.rentavik.lib.component.networkcomponent.rentavik.ClickLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams;

/**
 * Implementation for handling RentavikScript network responses. Handles the click on the ad and launches the
 * fullscreen click activity.
 */
class RentavikScriptTrackClickResponseHandler extends RentavikTrackClickResponseHandler {

    private static final String TAG = RentavikScriptTrackClickResponseHandler.class.getSimpleName();

    /** The listener of the notifications which has to be sent to the parent adaptor */
    IRentavikAdaptorListener mAdaptorListener;
    /** The name of the AdNetwork */
    String mNetworkName;
    /** The url provider, used to provide exposed ad url */
    final UrlProvider mUrlProvider;

    RentavikScriptTrackClickResponseHandler(Context context, ComponentState state, UrlProvider urlProvider) {
        super(context, state);
        mUrlProvider = urlProvider;
    }

    @Override
    protected void launchInNewWindowActivity(String url) {
        // The anonymous source overrides only parameter creation. The URL and response data are
        // captured now, while the listener fields are read later, when createParametersObject
        // runs.
        IActivityLauncherSource source = new ClickLauncherSource(mContext, url, mCurrentState.getResponseData(),
                mCurrentState.getFullResponse()) {

            @Override
            protected FullscreenParams createParametersObject() {
                FullscreenParams params = super.createParametersObject();
                FullscreenParams.ScriptsParams scriptsParams = params.getScriptsParams();
                // The adaptor listener must actually be an AbstractAdaptor.AdaptorListenerWrapper;
                // otherwise this cast throws ClassCastException when the parameters are built.
                RedirectClickListener adMediaAdListener = new RedirectClickListener(
                        (AbstractAdaptor.AdaptorListenerWrapper) mAdaptorListener, mNetworkName,
                        true, mUrlProvider);
                scriptsParams.setWebViewClient(adMediaAdListener);
                scriptsParams.setRichMediaListener(adMediaAdListener);
                return params;
            }

        };
        new ActivtyLauncher(source, mContext).setTag(TAG).setNetworkName("rentavikScript")
            .launchActivity();
    }

    /**
     * The location URL comes from the shared url provider rather than from the response, so it
     * reflects whatever the provider holds at call time.
     */
    @Override
    protected String getOverridenLocationUrl() {
        return mUrlProvider.getUrl();
    }

    void setAdaptorListener(IRentavikAdaptorListener adaptorListener) {
        mAdaptorListener = adaptorListener;
    }

    void setNetworkName(String networkName) {
        mNetworkName = networkName;
    }
}
