/*
 * Sends the current position to the page on every call. The size is added only when the measured
 * dimensions differ from the last ones sent, or when the caller forces it by passing TRUE as the
 * first argument.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import java.util.HashMap;
import java.util.Map;

/* package */ class SizePositionEvent extends MraidEvent {
    /* package */ static final int EVENT_ID = 7;
    private static final String SIZE = "size";

    /**
     * The last reported measured size. Both fields start at 0, so the first call with a non-zero
     * width or height always includes the size.
     */
    private float mPrevHeight;
    private float mPrevWidth;

    @Override
    /* package */ void fireEvent(final MraidView mraidView, final Object[] args) {
        Boolean forceEvent = Boolean.FALSE;

        if (checkArgs(args)) {
            forceEvent = Boolean.TRUE.equals(args[0]);
        }

        final Map<String, Object> changes = new HashMap<String, Object>();

        mraidView.addCurrentPositionValue(changes);

        final int newWidth = mraidView.getMeasuredWidth();
        final int newHeight = mraidView.getMeasuredHeight();

        if (forceEvent || mPrevHeight != newHeight || mPrevWidth != newWidth) {
            changes.put(SIZE, mraidView.getViewSize());
            mPrevHeight = newHeight;
            mPrevWidth = newWidth;
        }

        mraidView.fireComplexChangeEvent(changes);
    }
}
