/*
 * MRAID variant of the ORMMA adaptor. It reuses the ORMMA parameter check and click wiring, but
 * tags statistics as mraid and shows MRAID views in an MraidFullscreenOverlay. When a created
 * MraidView is reported, it gets a fresh listener chain that serves as both its rich media
 * listener and its web client.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.view.View;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidFullscreenOverlay;
import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidView;

/**
 * Specific script-related adaptor that should provide implementation for
 * MRAID-based ads.
 * 
 */
final class MraidRentavikScriptAdaptor extends OrmmaRentavikScriptAdaptor {

    MraidRentavikScriptAdaptor(final Context context, final String viewId) {
        super(context, viewId);
    }

    @Override
    protected StatisticsSender createStatisticsSender() {
        StatisticsSender.StatisticsSenderBuilder builder = new StatisticsSender.StatisticsSenderBuilder();
        // getCrid().toString() throws if the response has no creative id, and build then requires
        // all four fields to be non-null.
        builder.setRentavikViewId(getViewId()).setCreativeId(getResponseData().getCrid().toString())
                .setEventType(StatisticsSender.MRAID_EVENT_TYPE)
                .setZoneId(getRequestData().getZone());
        return builder.build();
    }

    @Override
    protected ScriptInterstitialOverlay<?> createFullscreenOverlay() {
        // The web view must be an MraidView here; any other type fails this cast with
        // ClassCastException.
        MraidView view = (MraidView) getWebView();
        ScriptInterstitialOverlay<MraidView> overlay = new MraidFullscreenOverlay(view);
        // the view keeps a reference to the overlay it is shown in
        view.setOpenedOverlay(overlay);
        return overlay;
    }

    @Override
    public void mraidViewCreated(final MraidView view) {
        super.mraidViewCreated(view);

        final IRichMediaAdListener mediaListener = createMediaListener(createStatisticsSender());
        view.setRichMediaListener(mediaListener);
        // The cast holds because createMediaListener returns a RedirectClickListener, which is a
        // WebViewClient.
        view.setWebViewClient((WebViewClient) mediaListener);
        view.requestFocus(View.FOCUS_DOWN);
    }
}
