package com.braneria.sdk;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Thin wrapper for MediumRectangle ads
 * 
 */
public final class GSMediumRectangleAdView extends BaseAdView {

	/**
	 * For use with XML creation of Medium Rectangle ads In this case, the
	 * Context and Attribute Set are provided upon creation where the Medium
	 * Rectangle view is in the XML layout.
	 * 
	 * @param context
	 * @param inAttrSet
	 */
	public GSMediumRectangleAdView(Context context, final AttributeSet inAttrSet) {
		this(context, inAttrSet, 0);
	}

	public GSMediumRectangleAdView(Context context,
			final AttributeSet inAttrSet, final int inDefStyle) {
		this(context, inAttrSet, inDefStyle, null);
	}
	
	public GSMediumRectangleAdView(Context context) {
		// The cast picks the String overload, since a bare null would be ambiguous with the
		// AttributeSet constructor.
		this(context, (String) null);
	}
	
	public GSMediumRectangleAdView(Context context, String guid) {
		this(context, null, 0, guid);
	}
	
	private GSMediumRectangleAdView(Context context,
			final AttributeSet inAttrSet, final int inDefStyle, String guid) {
		
		super(context, inAttrSet, inDefStyle);
		final MediumRectangleController controller = new MediumRectangleController(
				context);
		this.setController(controller);
		// The GUID is kept once for every view; a GUID passed here is used only if none was stored
		// yet.
		if (!AdSettings.hasValue(SettingKey.GUID)) {
			AdSettings.setGuid(guid);
		}
		// The stored GUID is sent, not the argument, so the views share one value.
		controller.addParameter("guid", AdSettings.getGuid());
		if(super.shouldLoad()) {
			controller.load();
		}
	}
}
