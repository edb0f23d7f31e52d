/*
 * Overlay container for a RewardsView that fills a RelativeLayout with the view. When a close
 * listener has been set, it adds a scaled close image at the top right. Clicks on that image are
 * forwarded to the listener, and any exception it throws is caught and logged instead of
 * propagating. The hide and show control methods do nothing.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.html.INativeControlListener;
import com.rentavik.lib.component.networkcomponent.rentavik.html.OverlayContainer2;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public class RewardsOverlayContainer2 extends OverlayContainer2<RewardsView> implements INativeControlListener {

    static final String TAG = RewardsOverlayContainer2.class.getSimpleName();
    static final LoggerExt LOG = LoggerExt.getInstance();

    View.OnClickListener mCloseListener;

    public RewardsOverlayContainer2(ViewGroup container, RewardsView content) {
        super(container, content);
    }

    public RewardsOverlayContainer2(RewardsView content) {
        this(null, content);
    }

    /**
     * Returns null when no listener is set at call time. The listener is captured here, so a later
     * setCloseListener does not change a bar that already exists.
     */
    protected View createNativeControlBar() {
        final View.OnClickListener onClick = getCloseListener();
        if (onClick == null) {
            return null;
        }
        ImageView close = new ImageView(getContext());
        close.setAdjustViewBounds(true);
        close.setBackgroundDrawable(Utils.getCloseImage(getContext()));
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    onClick.onClick(v);
                } catch (Exception e) {
                    LOG.logError(TAG, "Error occured: ", e.getMessage());
                }

            }
        });
        // Width and height both come from Utils.scale(24), but the margins of 10 and 7 are raw
        // values that are not scaled.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) Utils.scale(24), (int) Utils.scale(24), Gravity.RIGHT | Gravity.TOP);
        layoutParams.leftMargin = 10;
        layoutParams.topMargin = 7;
        close.setLayoutParams(layoutParams);
        return close;
    }

    @Override
    protected ViewGroup createContainerLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return relativeLayout;
    }


    /**
     * Both hide and show are empty, so the close image stays visible once it has been created.
     */
    public void hideNativeControls() {
    }

    public void showNativeControlls() {
    }

    public View.OnClickListener getCloseListener() {
        return mCloseListener;
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        mCloseListener = closeListener;
    }

    @Override
    protected View addChildToLayout(ViewGroup containerLayout, RewardsView childView) {
        // The same fill-parent value from Utils is used for both width and height.
        int fillParent = Utils.getFillparentValue();
        containerLayout.addView(childView, new ViewGroup.LayoutParams(fillParent, fillParent));
        return childView;
    }
}
