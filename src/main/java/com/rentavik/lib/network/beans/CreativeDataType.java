package com.rentavik.lib.network.beans;

/**
 * Values are bit flags and may be combined; MaskAllText is text|xml, i.e. 4|8 = 12, for testing
 * either bit.
 */
public enum CreativeDataType {
	
	// flags
	CreativeDataType_script(1),			// JavaScript on startup no execute needed
	CreativeDataType_redirect(2),		// DestinationUrl has redirect URL
	CreativeDataType_text(4),			// Contains text or html (ahref, img)
	CreativeDataType_xml(8),			// DestinationUrl has url for xml document download
	CreativeDataType_client(32),		// Uses client executable code
	CreativeDataType_image(64),			// URL image or iframe
	CreativeDataType_video(128),		// URL to video
	CreativeDataType_MaskAllText(4|8),	// Mask any types of Text
	
	/**
	 * OfferWall uses 16 and offerpage 512, so they do not collide with the other flag bits.
	 */
	OfferWall(16),						//Offerwall display/open command
	CreativeDataType_offerpage(512),	//Offerwall only: URL to webpage, server return OfferWall Ad landing page URL, CreativeLogUrl = Event to track Offer conversion  
	
	;
	
	/**
	 * Boxed Integer so the value can be placed straight into boxed request fields.
	 */
	private final Integer mValue;
	private CreativeDataType (Integer value){
		mValue = value;
	}
	
	public Integer getValue(){
		return mValue;
	}
}
