/*
 * Passes a click on to the AdView's click handler with this listener's fixed payload, then
 * disables the AdView's button panel and every child of it.
 */
package com.braneria.android.sdk;

import android.view.View;

final class AdClickListener implements View.OnClickListener {
    
    private AdView view;
    private final String message;
    private final String payload;
    
    AdClickListener(AdView view, String message, String payload) {
        this.view = view;
        this.message = message;
        this.payload = payload;
    }
    
    public final void onClick(View v) {
        AdView.log.debug("onClick(%s)", message);
        // Nothing happens without a handler or a panel, or once the panel is disabled, so later
        // clicks are ignored until the panel is enabled again.
        if (view.clickHandler != null && view.buttonPanel != null && view.buttonPanel.isEnabled()) {
            view.clickHandler.handle(payload);
            view.buttonPanel.setEnabled(false);
            for (int i = 0; i < view.buttonPanel.getChildCount(); ++i)
                view.buttonPanel.getChildAt(i).setEnabled(false);
        }
    }
}
