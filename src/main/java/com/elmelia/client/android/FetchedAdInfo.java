package com.elmelia.client.android;

/**
 * Holds the parsed ad data
 */
class FetchedAdInfo {
	String animationID;
	String skipas;
	String skBarLoc;
	String skBtnLoc;
	String vdoTitle;
	String vdoAlpha;
	String vdoTransparentView;
	String adDataString;
	
}
