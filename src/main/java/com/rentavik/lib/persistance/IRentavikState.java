/*
 * Declares the per-view state a Rentavik view keeps, including publisher and zone ids, client and
 * server-side refresh intervals, a paused flag and the last response, along with calls to restore,
 * save and clear it.
 */
package com.rentavik.lib.persistance;

import com.rentavik.lib.network.beans.ResponseBean;

/**
 * Represents current state of a Rentavik view.
 * 
 */
public interface IRentavikState {

	void restoreState();
	
	void saveState();
	
	void clearState();
	
	void setPublisherId(String publisherId);
	
	String getPublisherId();
	
	void setZoneId(String zoneId);
	
	String getZoneId();
	
	int getRefreshInterval();
	
	void setRefreshInterval(int interval);
	
	void setServerSideRefreshInterval(int sInterval);
	
	int getServerSideRefreshInterval();
	
	boolean isPaused();
	
	void setPaused(boolean isPaused);
	
	void setLastResponseBean(ResponseBean lastResponse);
	
	ResponseBean getLastResponseBean();
}
