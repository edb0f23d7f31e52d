/*
 * Hosts one fullscreen ad view, chosen by the integer extra stored under IMPLEMENTATION_ID_KEY.
 * onCreate maps that id to the image, script, video or custom implementation. It finishes the
 * activity when the intent is missing or the id is unknown. Lifecycle, key and touch events are
 * then forwarded to the chosen view. A static map also holds one decorator per network name,
 * shared by every instance.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.rentavik.lib.util.LoggerExt;

import java.util.HashMap;
import java.util.Map;

public class RentavikFullscreenActivity extends Activity {
    private static final LoggerExt LOG =
            LoggerExt.getInstance();

    public static final String IMPLEMENTATION_ID_KEY="imlementationIdKey";

    private static final Map<String, IDecorator> DECORATORS = new HashMap<String, IDecorator>();

    private IFullscreenView mFullscreenView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent lIntent = this.getIntent();

        if (lIntent == null) {
            LOG.logError("RentavikFullscreenActivity", "Current intent is null. Exiting...");

            this.finish();

            return;
        }

        // A missing extra yields -1, which reaches the unsupported branch unless an implementation
        // uses that id.
        final Integer lImplementationId = lIntent.getIntExtra(IMPLEMENTATION_ID_KEY, -1);

        this.mFullscreenView = getImplementation(lImplementationId);

        if (this.mFullscreenView == null) {
            LOG.logError("RentavikFullscreenActivity", "Unsupported implementation id: {0}",lImplementationId.toString());

            // With no view, the later callbacks skip forwarding because each checks for null.
            this.finish();
        } else {
            this.mFullscreenView.onCreate(savedInstanceState,this);
        }
    }

    private static IFullscreenView getImplementation(Integer id) {
        // The ids are compared in a fixed order and the first match wins.
        int implId = id;
        if (implId == ImageFullscreen.IMPLEMENTATION_ID.intValue()) {
            return new ImageFullscreen();
        } else if (implId == ScriptFullscreen.IMPLEMENTATION_ID.intValue()) {
            return new ScriptFullscreen();
        } else if (implId == VideoFullscreen.IMPLEMENTATION_ID.intValue()) {
            return new VideoFullscreen();
        } else if (implId == CustomFullscreen.IMPLEMENTATION_ID.intValue()) {
            return new CustomFullscreen();
        }

        return null;
    }

    @Override
    protected void onPause() {
        if (this.mFullscreenView != null) {
            // The view is paused before the platform's own onPause, and resume and destroy are
            // forwarded the same way, before super.
            this.mFullscreenView.onPause(this);
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // True only when the view handled the key; otherwise default handling, such as Back
        // closing the activity, applies.
        if (mFullscreenView != null && mFullscreenView.onKey(this, keyCode, event) ) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mFullscreenView != null && mFullscreenView.onTouchEvent(this, event) ) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        if (this.mFullscreenView != null) {
            this.mFullscreenView.onResume(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (this.mFullscreenView != null) {
            this.mFullscreenView.onDestroy(this);
        }
        super.onDestroy();
    }

    public static IDecorator addDecorator(String network, IDecorator decorator) {
        // Keyed by network name; adding returns the decorator it replaced, or null.
        return DECORATORS.put(network, decorator);
    }

    public static IDecorator removeDecorator(String network) {
        return DECORATORS.remove(network);
    }

    interface IFullscreenView {

        void onCreate(Bundle savedInstanceState, Activity activity);

        void onResume(Activity fullscreenActivity);

        boolean onKey(Activity fullscreenActivity, int keyCode, KeyEvent event);

        boolean onTouchEvent(Activity fullscreenActivity, MotionEvent event);

        void onPause(Activity fullscreenActivity);

        void onDestroy(Activity fullscreenActivity);
    }

    interface IDecorator {

        /**
         * Takes an adaptor's view and returns the view to display in its place.
         */
        View decorate(View adaptorView);
    }
}
