package com.rentavik.lib.component;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;

/**
 * Resolves layout parameters from sizes of current ad data or of the full
 * server response.
 */
public class LayoutParametersResolver {
    
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    private final ResponseBean.ResponseData mResponseData;
    
    private ResponseBean mFullResponse;
    
    private final String mTag;
    
    private float mScale = 1.0F;

    /**
     * Default constructor for creation necessary layout
     * {@link ViewGroup.LayoutParams} according to response data. Note that new
     * {@link ViewGroup.LayoutParams} will be created each time
     * {@link #resolveParameters()} method invoked.
     *
     * @param fullResponse
     * @param responseData
     * @param tag
     */
    public LayoutParametersResolver(ResponseBean fullResponse,
            ResponseBean.ResponseData responseData, String tag) {
        mFullResponse = fullResponse;
        mResponseData = responseData;
        mTag = tag;
    }

    /**
     * Method for retrieving layout for the ad view. If layout width or height
     * was incorrect the {@link ViewGroup.LayoutParams#WRAP_CONTENT} will be
     * used.
     *
     * @return layout for view inside {@link RentavikView}, never null.
     * @see ViewGroup.LayoutParams
     */
    public ViewGroup.LayoutParams resolveParameters() {
        return getLayoutParams();
    }

    /**
     * Create layout params from one of sources.
     */
    private ViewGroup.LayoutParams getLayoutParams() {
        // Size source order: ad type of the current ad, then the full response, then WRAP_CONTENT.
        if (mResponseData == null) {
            LOG.logWarning(mTag, "Current ad data has not been set in GS adaptor. Using WRAP_CONTENT...");
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ViewGroup.LayoutParams params = null;
        ResponseBean.ResponseData.AdType adType = mResponseData.getAdType();

        if (adType != null) {
            LOG.logInfo(mTag, "Parsing width and height from AdType...");
            params = createLayoutParams(adType.getWidth(), adType.getHeight());
        }

        // A null result here means the ad type was missing or had a null width or height.
        if (params == null) {

            if (mFullResponse == null) {
                LOG.logWarning(mTag, "Full response has not been set in adaptor. Using WRAP_CONTENT...");
                return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            LOG.logInfo(mTag, "Invalid parameters are in AdType. Parsing width and height from Response...");
            params = createLayoutParams(mFullResponse.getWidth(), mFullResponse.getHeight());
        }

        if (params == null) {
            // mFullResponse is non-null here, because a null full response returned earlier.
            LOG.logInfo(mTag, "Invalid sizes (width : {0}, height: {1}) are passed from server. Using WRAP_CONTENT...",
                    String.valueOf(mFullResponse.getWidth()),
                    String.valueOf(mFullResponse.getHeight()));
            // if width and height were incorrect
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return params;

    }

    private FrameLayout.LayoutParams createLayoutParams(Integer width,
            Integer height) {

        LOG.logInfo(mTag, "Width : {0}, height: {1} are passed from server. ", width != null ? width.toString() : null,  height != null ? height.toString() : null);
        // Both sizes must be present; one missing side makes the whole source unusable.
        if (width == null || height == null) {
            return null;
        } else {
            width = parseSize(width, mScale);
            height = parseSize(height, mScale);
            return new FrameLayout.LayoutParams(width, height);
        }
    }

    private static int parseSize(final int size, float scale) {
        // Positive sizes are scaled and truncated, e.g. 320 at scale 1.5 gives 480; zero or
        // negative becomes WRAP_CONTENT for that side only.
        return  (int) ((size > 0) ? scale * size : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float mScale) {
        this.mScale = mScale;
    }
    
}
