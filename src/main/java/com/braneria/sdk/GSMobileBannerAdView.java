package com.braneria.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GSMobileBannerAdView provides the Braneria SDK api for handling of mobile
 * banner ads.
 * 
 */
public final class GSMobileBannerAdView extends BaseAdView {

	/**
	 * Constructor.
	 * <p>
	 * Note: You are responsible for adding the returned ad view to your view
	 * hierarchy.
	 * <p>
	 * This should be used, when in code, you construct this mobile banner ad in
	 * the same thread context as the activity.
	 * 
	 * @param context
	 *            Should be the parent Activity (passed in via 'this' in code).
	 */
	public GSMobileBannerAdView(Context context) {
		// The cast picks the String overload; a bare null would also match the AttributeSet
		// constructor.
		this(context, (String) null);
	}

	/**
	 * Constructor
	 * <p>
	 * This should be used, when in code, you construct this ad asynchronously
	 * in a different thread context from the activity.
	 * <p>
	 * Note: You are responsible for adding the returned ad view to your view
	 * hierarchy.
	 * 
	 * @param context
	 *            Should be the parent Activity (passed in via 'this' in code).
	 * @param guid
	 *            A publisher assigned GUID
	 */
	public GSMobileBannerAdView(Context context, String guid) {
		this(context, null, 0, guid);
	}

	/**
	 * For use with XML creation of mobile banner ads In this case, the Context
	 * and Attribute Set are provided upon creation where the mobile banner view
	 * is in the XML layout.
	 * 
	 * @param context
	 * @param inAttrSet
	 */
	public GSMobileBannerAdView(Context context, final AttributeSet inAttrSet) {
		this(context, inAttrSet, 0);
	}

	public GSMobileBannerAdView(Context context, final AttributeSet inAttrSet,
			final int inDefStyle) {

		// A layout-built banner has no GUID of its own and uses whatever AdSettings already holds.
		this(context, inAttrSet, inDefStyle, null);
	}

	private GSMobileBannerAdView(Context context, final AttributeSet inAttrSet,
			final int inDefStyle, String guid) {

		// The base view is built first, because the controller is attached to it next.
		super(context, inAttrSet, inDefStyle);
		final MobileBannerController controller = new MobileBannerController(
				context);
		this.setController(controller);
		// Set only when absent: the first view to provide a GUID fixes it, and a null can fill the
		// slot when none exists yet.
		if (!AdSettings.hasValue(SettingKey.GUID)) {
			AdSettings.setGuid(guid);
		}
		// The stored GUID is sent rather than the argument, so every ad view reports the same
		// value.
		controller.addParameter("guid", AdSettings.getGuid());
		// Whether to load now is left to the base view; if not, the controller is attached but no
		// request starts.
		if (super.shouldLoad()) {
			controller.load();
		}	
	}

}
