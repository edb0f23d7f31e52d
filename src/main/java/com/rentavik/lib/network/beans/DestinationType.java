package com.rentavik.lib.network.beans;

/**
 * Values are plain codes, not flags, and are not in declaration order: OfferFlipbook is 17 while
 * OfferDownload is 12.
 */
public enum DestinationType {
	DestinationType_unknown(0), DestinationType_webSite(1), DestinationType_appStore(2), DestinationType_video(3), DestinationType_audio(4), DestinationType_call(5), DestinationType_iTunes(6), DestinationType_twitter(7), DestinationType_rss(8), DestinationType_inAppPurchase(9), DestinationType_custom(10),
	DestinationType_NewWindow(11),	//Open in a separate window
	OfferFlipbook(17),				//Show Flibook for offer landing page
	OfferDownload(12),				//Download CreativeURL to Phone and install
	OfferWatch(13),					//Watch the video
	OfferShare(14),					//Show Share Post screen for offer. The share URL should be used in CreativeImageURL field
	OfferPromotion(15),				//Show promotion page with the image from CreativeImageURL and install button poiting to Creative URL
	OfferCustom(16),				//Custom Action determined by app developer and set by either appuser or devuser. No additional assumptions are defined
	/**
	 * The trailing semicolon after None ends the constant list before the fields.
	 */
	None(18)						//Close the ad. No offer details received. 
	;

	private final Integer mValue;
	private DestinationType (Integer value){
		mValue = value;
	}
	
	public Integer getValue(){
		return mValue;
	}
	
}
