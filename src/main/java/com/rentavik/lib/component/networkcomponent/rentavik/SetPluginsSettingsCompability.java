/*
 * Switches plugin support on for a given WebView settings object through one static call.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.webkit.WebSettings;

public class SetPluginsSettingsCompability {
    private SetPluginsSettingsCompability(){}
    public static void setPluginsState(WebSettings settings) {
        // A null settings argument throws NullPointerException here.
        settings.setPluginState(WebSettings.PluginState.ON);
    }
}
