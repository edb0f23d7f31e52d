/*
 * Immutable record that pairs the pub and zone ids a view requested with the ids the debug tool
 * maps them to, plus that view's id. All values are set once in the constructor and are only read
 * afterwards.
 */
package com.rentavik.lib.debugging;

public class Mapping {
	private String mOriginalPubID;
	private String mOriginalZoneID;
	private String mMappedPubID;
	private String mMappedZoneID;
	private String mViewID;
	
	public Mapping(String originalPubId, String originalZoneId, String mappedPubId, String mappedZoneId, String viewId) {
		mOriginalPubID = originalPubId;
		mOriginalZoneID = originalZoneId;
		mMappedPubID = mappedPubId;
		mMappedZoneID = mappedZoneId;
		mViewID = viewId;
	}
	
	public String getMappedPubId() {
		return mMappedPubID;
	}
	
	public String getMappedZoneId() {
		return mMappedZoneID;
	}
	
	public String getOriginalPubId() {
		return mOriginalPubID;
	}
	
	public String getOriginalZoneId() {
		return mOriginalZoneID;
	}
	
	public String getViewID() {
		return mViewID;
	}
}
