/*
 * Adaptor for ORMMA script ads. After the base checks pass, it clears the shared UrlProvider and
 * requires script content. When an OrmmaView is created, it installs a RedirectClickListener that
 * throttles link clicks and forwards rich media callbacks to a SimpleRichMediaListener. That
 * listener reports the callbacks to the adaptor listener and sends ormma statistics events.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.view.View;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.OrmmaView;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Specific script-related adaptor that should provide implementation for
 * ORMMA-based ads.
 * 
 */
class OrmmaRentavikScriptAdaptor extends RentavikBaseScriptAdaptor {

    OrmmaRentavikScriptAdaptor(final Context context, final String viewId) {
        super(context, viewId);
    }

    @Override
    protected void checkParameters(final Map<String, ?> paramsFromServer)
            throws IllegalArgumentException {
        super.checkParameters(paramsFromServer);
        // The url starts empty, and RedirectClickListener fills it with each clicked link, since
        // this same provider is handed to it in createMediaListener.
        mUrlProvider.setUrl(null);
        Utils.checkNotNull(mScriptContent, "Rich media script content is null");
    }

    @Override
    public void ormmaViewCreated(final OrmmaView view) {
        super.ormmaViewCreated(view);

        // Each created view gets its own sender and listener chain, built from the response and
        // request data current at that moment.
        final IRichMediaAdListener mediaListener = createMediaListener(createStatisticsSender());
        view.setListener(mediaListener);
        view.setWebViewClient((WebViewClient) mediaListener);
        view.requestFocus(View.FOCUS_DOWN);
    }

    protected StatisticsSender createStatisticsSender() {
        final StatisticsSender.StatisticsSenderBuilder builder = new StatisticsSender.StatisticsSenderBuilder();
        builder.setRentavikViewId(getViewId()).setCreativeId(getResponseData().getCrid().toString())
                .setEventType(StatisticsSender.ORMMA_EVENT_TYPE)
                .setZoneId(getRequestData().getZone());
        return builder.build();
    }

    /**
     * Returns listener that provide simple listening (for wrapping purpose).
     * 
     * @param statisticsSender
     *            sender of rich media statistics events
     * @return click-handling listener wrapping a simple rich media listener
     */
    protected IRichMediaAdListener createMediaListener(final StatisticsSender statisticsSender) {
        // getAdaptorListener must return an AdaptorListenerWrapper, or this cast throws.
        final RedirectClickListener handler = new RedirectClickListener(
                (AbstractAdaptor.AdaptorListenerWrapper) getAdaptorListener(),
                "rentavikScript", isFullscreen(), mUrlProvider);
        // Only the inner listener receives the statistics sender; the outer one records clicks and
        // delegates everything else to it.
        handler.setRichMediaListener(new SimpleRichMediaListener(getAdaptorListener(),
                "rentavikScript", statisticsSender));
        return handler;
    }
}
