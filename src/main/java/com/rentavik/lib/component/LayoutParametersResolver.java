package com.rentavik.lib.component;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;

/**
 * A class that can receive LayoutParameters values from response and adapt them in conformance with
 * size, position and other setting in future used view (like overlay, interstitial, etc).
 * If AdType is valid, its values are used. If it has invalid parameters (like width, height),
 * sizes from response will be used; if sizes from response are invalid or not present,
 * WRAP_CONTENT layout will be used.
 */
public class LayoutParametersResolver {

	private final static LoggerExt LOG = LoggerExt.getInstance();
	
	private final ResponseBean.ResponseData mResponseData;
	private final ResponseBean mFullResponse;
	private final String mTag;
	
	/**
	 * Multiplies server sizes before they become pixel values; it must be set before
	 * resolveParameters to take effect, as it is read only while resolving.
	 */
	private float mScale = 1;
	
	/**
	 * Creates a parameters resolver with required parameters.
	 * @param fullResponse an entire response from server
	 * @param responseData a passed over data from server. Can be null, in this case, 
	 * WRAP_CONTENT will be used for size;
	 * @param logTag a tag for logging
	 */
	public LayoutParametersResolver( ResponseBean fullResponse, ResponseBean.ResponseData responseData, String logTag) {
		mFullResponse = fullResponse;
		mResponseData = responseData;
		mTag = logTag; 
	}
	
	/**
	 * Resolves parameters, that can be used for layout argument for view as banner type.
	 * @return a resolved parameters.
	 * There are some algorithm for resolve parameters.
	 * First, values in AdType are used. If parameters invalid in AdType (e.g. are present
	 * some - but not all both values), parameters from Response are parsed.If values  =0, 
	 * or not present witch one of parameters in Response, the WRAP_CONTENT parameters are used.
	 */
	public ViewGroup.LayoutParams resolveParameters() {
		return getLayoutParams();
	}
		
	/**
	 * Order of sources is AdType, then the full response, then WRAP_CONTENT; a null from one step
	 * is the only signal to try the next.
	 */
	private ViewGroup.LayoutParams getLayoutParams() {
		if (mResponseData == null) {
			LOG.logWarning(mTag, "Current ad data has not been set in GS adaptor. " +
					"Using WRAP_CONTENT...");
			//Degrade to wrap content case.
			return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
		} else  {
			FrameLayout.LayoutParams params = null;
			ResponseBean.ResponseData.AdType adType = mResponseData.getAdType();
			//Parsing width and and height from adType value
			if (adType != null) {
				LOG.logInfo(mTag, "Parsing width and height from AdType...");
				params = createLayoutParams(adType.getWidth(), adType.getHeight());
			}
			//If parameters from AdType are incorrect, getting them from Response
			if (params == null) {
				if (mFullResponse == null) {
					LOG.logWarning(mTag, "Full response has not been set in adaptor. " +
							"Using WRAP_CONTENT...");
					return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				//Parsing width and height from Response (AdType parameters has been not parsed)
				LOG.logInfo(mTag, "Invalid parameters are in AdType. " +
						"Parsing width and height from Response...");
				params = createLayoutParams(mFullResponse.getWidth(), mFullResponse.getHeight());
			}
			// mFullResponse is known to be non-null here, since the null case returned above, so
			// the log may read its sizes.
			if (params == null) {
				//Creating wrap content params in this case
				LOG.logInfo(mTag, "Invalid sizes (width : {0}, height: {1}) are passed " +
						"from server. Using WRAP_CONTENT...", 
						mFullResponse.getWidth(), mFullResponse.getHeight());
				params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
			}
			return params;
		}
	}
	
	private FrameLayout.LayoutParams createLayoutParams(Integer width, Integer height) {		
		LOG.logInfo(mTag, "Width : {0}, height: {1} are passed from server. ",
				width, height);
		// A pair is used only when both sides are present and positive; one missing or zero side
		// rejects the whole pair and returns null so the caller falls through to the next source.
		if (width!= null && width.intValue() > 0 && height != null && height.intValue() > 0) {
			int parsedWidth = parseSize(width, mScale);
			int parsedHeight =  parseSize(height, mScale);
			return new FrameLayout.LayoutParams(parsedWidth, parsedHeight);
		} else {
			return null;
		}
	}
	
	private int parseSize(int srcSize, float scale) {
		// Both callers pass only values above zero, so the WRAP_CONTENT branch is never taken from
		// here; scaling truncates toward zero, e.g. 320 at scale 1.5 gives 480 and 50 at 0.75
		// gives 37.
		return (int) ((srcSize > 0) ? (float)srcSize * scale : FrameLayout.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Gets the scale value that are used for resolve sizes
	 * @return a scale value.
	 */
	public float getScale() {
		return mScale;
	}
	
	/**
	 * Set a scale value that are used for resolve sizes.
	 * @param scale a scale value
	 */
	public void setScale(float scale) {				
		mScale = scale;
	}
}
