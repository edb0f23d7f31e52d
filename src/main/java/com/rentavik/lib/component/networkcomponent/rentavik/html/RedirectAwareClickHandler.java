package com.rentavik.lib.component.networkcomponent.rentavik.html;

import com.rentavik.lib.component.AbstractAdaptor;

/**
 * Class responsible for encapsulating all that adaptor should know about to
 * provide internal redirection of click events.
 * 
 */
class RedirectAwareClickHandler {

    /**
     * All three values are fixed at construction.
     */
    private final AbstractAdaptor.AdaptorListenerWrapper mListener;
    private final String mNetworkName;
    private final boolean mFullscreen;

    RedirectAwareClickHandler(final AbstractAdaptor.AdaptorListenerWrapper listener, final String networkName,
            final boolean fullscreen) {
        mListener = listener;
        mNetworkName = networkName;
        mFullscreen = fullscreen;
    }
    
    /**
     * Sets the redirect url before reporting the click, so the listener already holds it when
     * adWasClicked runs.
     */
    void click(final String url) {
        mListener.setClickRedirectUrl(url);
        mListener.adWasClicked(mNetworkName, mFullscreen);
    }
    
    /**
     * @return the listener
     */
    AbstractAdaptor.AdaptorListenerWrapper getListener() {
        return mListener;
    }

    /**
     * @return the networkName
     */
    String getNetworkName() {
        return mNetworkName;
    }

    /**
     * @return the fullscreen
     */
    boolean isFullscreen() {
        return mFullscreen;
    }
}
