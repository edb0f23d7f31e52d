// Stand-in for the Jumptap SDK's JtAdWidgetSettingsFactory (no registry serves it): makes empty settings.
package com.jumptap.adtag;

public final class JtAdWidgetSettingsFactory {
    private JtAdWidgetSettingsFactory() {
    }

    public static JtAdWidgetSettings createWidgetSettings() {
        return new JtAdWidgetSettings();
    }
}
