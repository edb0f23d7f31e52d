package com.braneria.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GSLeaderboardAdView provides the Braneria SDK api specific for handling of
 * Leaderboard banner ads.
 * 
 */
public final class GSLeaderboardAdView extends BaseAdView {

	/**
	 * Constructor.
	 * <p>
	 * This constructor takes the Android Context as a parameter.
	 * <p>
	 * This should be used, when in code, you construct this leaderboard banner
	 * ad in the same thread context as the activity.
	 * 
	 * @param context
	 *            Should be the parent Activity (passed in via 'this' in code).
	 */
	public GSLeaderboardAdView(Context context) {
		// The cast picks the String overload, since a bare null would also match the AttributeSet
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
	public GSLeaderboardAdView(Context context, String guid) {
		this(context, null, 0, guid);
	}

	public GSLeaderboardAdView(Context context, final AttributeSet inAttrSet) {
		this(context, inAttrSet, 0);
	}

	public GSLeaderboardAdView(Context context, final AttributeSet inAttrSet,
		final int inDefStyle) {
		// Views built from a layout pass a null GUID, so they depend on a GUID already stored in
		// AdSettings.
		this(context, inAttrSet, inDefStyle, null);
	}

	private GSLeaderboardAdView(Context context, final AttributeSet inAttrSet,
			final int inDefStyle, String guid) {

		// The superclass has to be built before a controller can be attached to this view.
		super(context, inAttrSet, inDefStyle);
		final LeaderboardController controller = new LeaderboardController(
				context);
		this.setController(controller);
		// The first GUID stored wins; a later view's GUID is ignored, and a null GUID is stored if
		// none was set yet.
		if (!AdSettings.hasValue(SettingKey.GUID)) {
			AdSettings.setGuid(guid);
		}
		// The request always uses the stored GUID, which may differ from the argument.
		controller.addParameter("guid", AdSettings.getGuid());
		// Loading starts during construction only when the base view allows it.
		if(super.shouldLoad()) {
			controller.load();
		}	
	}
}
