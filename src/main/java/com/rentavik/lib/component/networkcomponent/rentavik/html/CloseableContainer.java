/*
 * Wraps a single content view in a frame together with a clickable close image that is kept above
 * it and placed in one of four corners or the center. Clicks on the image are forwarded to an
 * externally set listener. A positive close delay can be set directly or by a contained view
 * implementing ICloseDelayed. In that case the image is hidden and shown again by posting this
 * object as a Runnable once the container is attached to a window.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public class CloseableContainer<T extends View> extends FrameLayout implements View.OnClickListener, Runnable, ICloseControl {
    public static interface ICloseDelayed {
        long getCloseDelay();
    }

    private static final String TAG = CloseableContainer.class.getSimpleName();
    private static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * Width and height of the close image, passed straight to LayoutParams and therefore in raw
     * pixels.
     */
    private static final int CLOSE_AREA_SIZE = 50;
    private static final String CENTER = "center";
    private static final String BOTTOM_RIGHT = "bottom-right";
    private static final String BOTTOM_LEFT = "bottom-left";
    private static final String TOP_LEFT = "top-left";
    private static final String TOP_RIGHT = "top-right";

    private OnClickListener mCloseClickListener;
    private final ImageView mCloseArea;
    private Handler mUiHandler;
    private long mShowCloseButtonDelay;
    private T mContainedView;

    public CloseableContainer(Context context) {
        super(context);
        mCloseArea = new ImageView(context);
        mCloseArea.setOnClickListener(this);
        // The container starts with the close image visible in the top-right corner.
        setShowCloseIndicator(true, TOP_RIGHT);
        addView(mCloseArea);
    }

    public void putIntoContainer(T view) {
        mContainedView = view;
        if (view instanceof ICloseDelayed) {
            setShowCloseButtonDelay(((ICloseDelayed) view).getCloseDelay());
        }
        // The close image is removed and re-added after the content so that it is the last child
        // and draws on top, while the content fills the frame.
        removeView(mCloseArea);
        int FP = Utils.getFillparentValue();
        addView(view, new LayoutParams(FP, FP));
        addView(mCloseArea);
    }

    public void setCloseAreaGravity(String valign) {
        final int gravity;
        LayoutParams lp = new LayoutParams(CLOSE_AREA_SIZE, CLOSE_AREA_SIZE);
        // Any value other than the four named positions, including null, falls through to
        // top-right; for example "bottom-left" yields LEFT|BOTTOM.
        if (TOP_LEFT.equals(valign)) {
            /* top left */
            gravity = Gravity.LEFT | Gravity.TOP;
        } else if (BOTTOM_LEFT.equals(valign)) {
            /* bottom left */
            gravity = Gravity.LEFT | Gravity.BOTTOM;
        } else if (BOTTOM_RIGHT.equals(valign)) {
            /* bottom right */
            gravity = Gravity.BOTTOM | Gravity.RIGHT;
        } else if (CENTER.equals(valign)) {
            /* center */
            gravity = Gravity.CENTER;
        } else {
            /* top right */
            gravity = Gravity.RIGHT | Gravity.TOP;
        }
        lp.gravity = gravity;
        mCloseArea.setLayoutParams(lp);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With a delay of 3000, the close image stays GONE and run() makes it VISIBLE 3000 ms
        // after attachment. The handler is created on the thread that attaches the view and is
        // reused for later attachments.
        if (mShowCloseButtonDelay > 0) {
            if (mUiHandler == null) {
                mUiHandler = new Handler();
            }
            mUiHandler.postDelayed(this, mShowCloseButtonDelay);
        }
    }

    public void setShowCloseIndicator(boolean showClose) {
        setShowCloseIndicator(showClose, TOP_RIGHT);
    }

    public void setShowCloseIndicator(boolean showClose, String valign) {
        if (showClose) {
            mCloseArea.setAdjustViewBounds(true);
            mCloseArea.setBackgroundDrawable(Utils.getCloseImage(getContext()));
            setCloseAreaGravity(valign);
        } else {
            // Hiding only drops the image and the bounds adjustment; the view keeps its layout
            // params and visibility.
            mCloseArea.setAdjustViewBounds(false);
            mCloseArea.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (mCloseClickListener == null) {
            LOG.logDebug(TAG, "Close action is not defined");
        } else {
            // The listener always receives the close image as its view argument, whatever view was
            // clicked.
            mCloseClickListener.onClick(mCloseArea);
        }
    }

    public OnClickListener getCloseClickListener() {
        return mCloseClickListener;
    }

    public void setCloseClickListener(OnClickListener onCloseClickListener) {
        mCloseClickListener = onCloseClickListener;
    }

    public long getShowCloseButtonDelay() {
        return mShowCloseButtonDelay;
    }

    public void setShowCloseButtonDelay(long showCloseButtonDelay) {
        // Zero or negative delays are ignored, leaving the previous delay and visibility
        // untouched.
        if (showCloseButtonDelay > 0) {
            mShowCloseButtonDelay = showCloseButtonDelay;
            mCloseArea.setVisibility(View.GONE);
        }
    }

    public T getContainedView() {
        return mContainedView;
    }

    public ImageView getCloseArea() {
        return mCloseArea;
    }

    @Override
    public void run() {
        mCloseArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void showClose(boolean shouldShow) {
        setShowCloseIndicator(shouldShow);
    }
}
