package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;

import com.rentavik.lib.component.ComponentState;
import com.rentavik.lib.component.networkcomponent.rentavik.ClickResponseHandler;

/**
 * Handler of click that is overridden to use channel url as a base for click
 * action.
 * 
 */
class ScriptClickResponseHandler extends ClickResponseHandler {

    final UrlProvider mUrlProvider;

    ScriptClickResponseHandler(final Context context, final ComponentState state,
            final UrlProvider urlProvider) {
        super(context, state);
        mUrlProvider = urlProvider;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * In script handler we have channel url that we need to use to detect
     * correct click behaviour (browser, android app, etc).
     */
    @Override
    protected String getOverridenLocationUrl() {
        // Read at click time from the shared provider, so it reflects the latest setUrl and may be
        // null.
        return mUrlProvider.getUrl();
    }
}
