package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Wrapper that handles focus changes for provided view and draws border around it.<br>
 * Note: In order to use border other view must be focusable (android:focusable or android:focusable="true").
 */
public class FocusAwareLayout extends FrameLayout implements View.OnFocusChangeListener{
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = FocusAwareLayout.class.getSimpleName();
    private static final float STROKE_WIDTH = 5;
    private static final int BORDER_ALPHA_LEVEL = 200;

    private View mChildView;
    /** bounding border. */
    private FrameLayout mBorder;
    private ShapeDrawable mFocusBorder;
    /** Original focus listener assigned to view. */
    private OnFocusChangeListener mOriginalListener;
    private boolean mBorderEnabled = true;

    /**
     * Simple constructor to use when creating a view programmatically.
     * @param context - context
     */
    public FocusAwareLayout(Context context) {
        this(context, null);
    }

    /**
     * Constructor to use with all needed information.
     * @param context - context
     * @param childView - drawn view
     */
    public FocusAwareLayout(Context context, View childView) {
        super(context);
        if(childView != null) {
            addView(childView);
            mChildView = childView;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setTag(final Object tag) {
        super.setTag(tag);
        // Forwarded so lookups by tag find the wrapped view as well.
        if(mChildView != null) {
            mChildView.setTag(tag);
        }
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // The last added view becomes the child, including the border frame added on focus.
        mChildView = child;

        // Disabling focus in touch mode keeps touches from giving focus, so the border follows
        // only key or trackball focus.
        child.setFocusableInTouchMode(false);

        // The border is built only for focusable children; for others changeBorderState does
        // nothing.
        if(child.isFocusable()){
            mBorder = new FrameLayout(getContext());
            // The child's previous listener is kept and called first by onFocusChange, so this
            // wrapper does not hide it.
            mOriginalListener = child.getOnFocusChangeListener();
            mFocusBorder = new ShapeDrawable();
            mFocusBorder.setAlpha(BORDER_ALPHA_LEVEL);
            mFocusBorder.setPadding(3, 3, 3, 3);
            Paint paint = mFocusBorder.getPaint();
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(STROKE_WIDTH);
            Utils.setBackgroundDrawable(mBorder, mFocusBorder);
            child.setOnFocusChangeListener(this);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            // Exceptions from the wrapped view are logged and the event reported as consumed so
            // they never reach the app.
            LOG.logWarning(TAG, Log.getStackTraceString(e));

            return true;
        }
    }

    /**
     * Set the border enable or not. By default border is enabled, i.e. will be drawn.
     * @param enable - new border state.
     */
    public void setBorderEnabled(final boolean enable) {
        mBorderEnabled = enable;
        if(!enable) {
            // Disabling removes any border shown now; enabling does not redraw it until the next
            // focus change.
            changeBorderState(false);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if(mOriginalListener != null){
            mOriginalListener.onFocusChange(v, hasFocus);
        }
        if(mBorderEnabled) {
            changeBorderState(hasFocus);
        }
    }

    /**
     * Change border state according to focus state.
     * @param hasFocus - new focus state.
     */
    private void changeBorderState(boolean hasFocus) {
        if(mBorder != null) {
            if(hasFocus) {
                // The border takes the layout's current size; before layout that size is zero.
                addView(mBorder, new FrameLayout.LayoutParams(getWidth(), getHeight(), Gravity.CENTER));
            } else {
                removeView(mBorder);
            }
        }
    }
}
