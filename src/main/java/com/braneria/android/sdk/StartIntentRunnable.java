/*
 * Starts an Activity for the stored Intent through the AdView singleton. Any exception, including
 * one from getting the singleton, is logged with its stack trace instead of escaping run.
 */
package com.braneria.android.sdk;

import android.content.Intent;

final class StartIntentRunnable implements Runnable {
    
    private final Intent intent;

    StartIntentRunnable(BridgeLib bridge, Intent intent) {
        this.intent = intent;
    }

    public final void run() {
        try {
            AdView adView = AdView.getInstance();
            adView.startActivity(intent);
        } catch (Exception e) {
            BridgeLib.log.errorWithCause(e, "Failed starting intent: %s", intent);
        }
    }

}
