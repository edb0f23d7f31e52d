/*
 * Holds one Rentavik view's state in memory and writes it to a private SharedPreferences file
 * named by the view id. Each setter except setLastResponseBean updates its field, stages the value
 * on a single shared editor and marks the object dirty. saveState commits only when dirty, and
 * restoreState reloads every field from the file. The last response is stored separately through
 * ResponseSaver, keyed by the same id, and is written on every commit path.
 */
package com.rentavik.lib.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Implementation of {@link IRentavikState} interface that uses shared preferences as 
 * a storage for object's state. 
 *
 */
final class RentavikStatePrefsImpl implements IRentavikState {

	private static final LoggerExt LOG = LoggerExt.getInstance();
	
	private static final String TAG = "Preferences";
	
	private static final String PUB_KEY = "pub_key";
	private static final String ZONE_KEY = "zone_key";
	private static final String PAUSED_KEY = "paused_key";
	private static final String REFRESH_INTERVAL_KEY = "refresh_interval_key";
	private static final String SS_REFRESH_INTERVAL_KEY = "ss_refresh_interval_key";

	private String mPublisherId;
	private String mZoneId;
	private boolean mIsPaused;
	private int mRefreshInterval;
	private int mServerSideRefreshInterval;
	private ResponseBean mLastResponse;
	
	/**
	 * The id names the preferences file and the ResponseSaver storage, and appears in every log
	 * message.
	 */
	private final String mId;
	
	private final SharedPreferences mPrefs;
	/**
	 * One editor serves the object's whole lifetime, so staged puts pile up until saveState or
	 * clearState commits them.
	 */
	private final SharedPreferences.Editor mPrefsEditor;
	
	/**
	 * Set by every setter except setLastResponseBean, and left true after a failed commit so the
	 * next saveState tries again.
	 */
	private boolean mIsDirty;
	
	private ResponseSaver<ResponseBean> mResponseSaver;
	
	/**
	 * Creates instance of shared preferences implementation of {@link IRentavikState}
	 * @param id Id to be used for creating preferences file. Should be equal to the id of 
	 * corresponding rentavik view. 
	 * @param context Context to use for instantiating preferences.
	 */
	RentavikStatePrefsImpl(String id, Context context) {
		mId = id;
		// Uses the application context, with the view id as the file name, so each view id gets
		// its own preferences file.
		mPrefs = context.getApplicationContext().getSharedPreferences(id,Context.MODE_PRIVATE);
		mPrefsEditor = mPrefs.edit();
		mResponseSaver = new ResponseSaver<ResponseBean>(context, id);
	}
	
	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#getPublisherId()
	 */
	public String getPublisherId() {
		return mPublisherId;
	}

	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#setPublisherId(java.lang.String)
	 */
	public void setPublisherId(String publisherId) {
		mPublisherId = publisherId;
		mIsDirty = true;
		// Only staged on the editor; the preferences file is unchanged until a commit.
		mPrefsEditor.putString(PUB_KEY, mPublisherId);
	}

	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#getZoneId()
	 */
	public String getZoneId() {
		return mZoneId;
	}

	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#setZoneId(java.lang.String)
	 */
	public void setZoneId(String zoneId) {
		mZoneId = zoneId;
		mIsDirty = true;
		mPrefsEditor.putString(ZONE_KEY, mZoneId);
	}

	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#getRefreshInterval()
	 */
	public int getRefreshInterval() {
		return mRefreshInterval;
	}

	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#isPaused()
	 */
	public boolean isPaused() {
		return mIsPaused;
	}
	
	private boolean isValidState() {
		// Valid only when both ids are present; restoreState uses this just to log, never to stop
		// loading.
		return mPublisherId != null && mZoneId != null; 
	}
	
	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#restoreState()
	 */
	public void restoreState() {
		// Reads go to mPrefs, not the editor, so values staged but not yet committed are
		// overwritten here by the last committed ones.
		mPublisherId = mPrefs.getString(PUB_KEY, null);
		mZoneId = mPrefs.getString(ZONE_KEY, null);
		// Missing keys fall back to 0 for intervals, false for paused and null for ids.
		mRefreshInterval = mPrefs.getInt(REFRESH_INTERVAL_KEY, 0);
		mIsPaused = mPrefs.getBoolean(PAUSED_KEY, false);
		mLastResponse = mResponseSaver.loadLastResponse();
		mServerSideRefreshInterval = mPrefs.getInt(SS_REFRESH_INTERVAL_KEY, 0);
		
		if(!isValidState()) {
			LOG.logInfo(TAG, "No saved preferences for rentavik view with id ''{0}''.",
					mId);
		}
		
		if (mLastResponse !=null) {
			
			LOG.logDebug(TAG, "Loaded last response for ''{0}'':  ''{1}''.",
					mId, Utils.toJson(mLastResponse));
		
		}
	}

	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#setPaused(boolean)
	 */
	public void setPaused(boolean isPaused) {
		mIsPaused = isPaused;
		mIsDirty = true;
		mPrefsEditor.putBoolean(PAUSED_KEY, isPaused);
	}

	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#setRefreshInterval(int)
	 */
	public void setRefreshInterval(int interval) {
		mRefreshInterval = interval;
		mIsDirty = true;
		mPrefsEditor.putInt(REFRESH_INTERVAL_KEY, interval);
	}

	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#saveState()
	 */
	public void saveState() {
		// With no setter called since the last successful commit, nothing is written, including a
		// last response set through setLastResponseBean.
		if(mIsDirty) {
			executeCommit();
		}
	}

	private void executeCommit() {
		// commit returns true on success, so dirty becomes false; a false result leaves dirty
		// true, for example a failed write keeps the staged values for the next saveState.
		mIsDirty = !mPrefsEditor.commit();
		if(mIsDirty) {
			LOG.logInfo(TAG, "Failed to save state of ''{0}'' Rentavik view", mId);
		}
		// Runs whatever the commit result, so the last response is saved even when preferences
		// failed to save.
		mResponseSaver.saveLastResponse(mLastResponse);
	}
	
	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#clearState()
	 */
	public void clearState() {
		LOG.logDebug(TAG, "Cleared all preferences for ''{0}'' Rentavik view", mId);
		// The clear is staged and applied at the commit below; in-memory fields keep their values,
		// and executeCommit saves the current last response again.
		mPrefsEditor.clear();
		executeCommit();
	}

	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#getLastResponseBean()
	 */
	public ResponseBean getLastResponseBean() {
		return mLastResponse;
	}

	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#setLastResponseBean(com.rentavik.lib.network.beans.ResponseBean)
	 */
	public void setLastResponseBean(ResponseBean lastResponse) {
		// Does not mark the state dirty, so this value alone does not make saveState commit.
		mLastResponse = lastResponse;
	}
	
	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#getServerSideRefreshInterval()
	 */
	public int getServerSideRefreshInterval() {
		return mServerSideRefreshInterval;
	}
	
	/* (non-Javadoc)
	 * @see com.rentavik.lib.persistance.IRentavikState#setServerSideRefreshInterval(int)
	 */
	public void setServerSideRefreshInterval(int sInterval) {
		mServerSideRefreshInterval = sInterval;
		mIsDirty = true;
		mPrefsEditor.putInt(SS_REFRESH_INTERVAL_KEY, sInterval);
	}
}
