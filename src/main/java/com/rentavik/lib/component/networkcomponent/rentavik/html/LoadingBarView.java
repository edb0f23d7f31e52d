/*
 * Gray overlay sized with Utils.getFillparentValue for both width and height. It holds a centered
 * progress bar and consumes every touch, so the page under it cannot be tapped while it is shown.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.rentavik.lib.util.Utils;

/**
 * Full-size overlay with a centered progress bar.
 * 
 */
class LoadingBarView extends FrameLayout {
    LoadingBarView(final Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);

        createLoadingBar(context);
        int fillparentVal = Utils.getFillparentValue();
        setLayoutParams(new FrameLayout.LayoutParams(fillparentVal, fillparentVal));
    }

    private void createLoadingBar(final Context context) {
        // If building the bar throws, the exception is dropped and the overlay stays gray with no
        // progress bar.
        try {
            int progressStyle = 0x0101007a; // large progress bar style attribute

            ProgressBar bar = new ProgressBar(context, null, progressStyle);
            bar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            bar.willNotCacheDrawing();
            addView(bar);
        } catch (final Exception exc) {
        }

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return true;
    }
}
