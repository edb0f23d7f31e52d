/*
 * Holds one view's state (publisher id, zone id, paused flag, refresh intervals) in fields and
 * copies each setter's value into an IPreferences store under a key prefixed with the view id.
 * Setters mark the state dirty, and saveState then hands this object to a shared single-thread
 * executor whose run commits the store. restoreState reads the stored values back into the fields.
 * configure replaces the publisher and zone ids with server values, falling back to the ids last
 * passed to the setters. The last response bean lives only in memory.
 */
package com.rentavik.lib.persistance;

import android.content.Context;
import android.os.Build;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.persistance.preferences.db.DatabaseBasedPreferences;
import com.rentavik.lib.persistance.preferences.file.FileBasedPreferences;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Implements Runnable so the instance itself can be queued on the save executor, with run doing
 * the commit.
 */
final class RentavikStatePrefs implements IRentavikState, Runnable {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "Preferences";

    /**
     * One executor for every instance, so commits from all views run one at a time, in submission
     * order, on a single named thread.
     */
    private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread th = new Thread(r);
            th.setName("Save preferences thread");
            return th;
        }
    });

    private static final String PUB_KEY = "pub_key";
    private static final String ZONE_KEY = "zone_key";
    private static final String PAUSED_KEY = "paused_key";
    private static final String REFRESH_INTERVAL_KEY = "refresh_interval_key";
    private static final String SS_REFRESH_INTERVAL_KEY = "ss_refresh_interval_key";

    /**
     * Volatile because run clears and resets this flag on the save thread while setters and
     * saveState read and set it on the calling thread.
     */
    private volatile boolean mIsDirty;

    private final IPreferences mPreferences;

    /**
     * Kept only in memory: restoreState logs it when set but never reads it from the store.
     */
    private ResponseBean mLastResponse;

    private String mPublisherId;
    private String mZoneId;
    private boolean mIsPaused;
    private int mRefreshInterval;

    private final String mId;
    /**
     * Last ids passed to setPublisherId and setZoneId, which configure falls back to when the
     * server data lacks them; restoreState does not fill these.
     */
    private String mDefaultPubId;
    private String mDefaultZoneId;
    private int mServerSideRefreshInterval;


    RentavikStatePrefs(final String id, final Context context) {
        mId = id;

        // indexOf is case-sensitive, so a manufacturer string such as "samsung" takes the
        // file-based branch.
        if (Build.MANUFACTURER.indexOf("Samsung") != -1) {
            mPreferences = new DatabaseBasedPreferences(context);
        } else {
            mPreferences = new FileBasedPreferences(context, id);
        }
    }

    public void run() {
        Utils.lowerCurrentThreadPriority();

        LOG.logDebug(TAG, "Saving preferences for ''{0}'' Rentavik view", mId);

        // Clearing before the commit means a setter that runs during the commit marks the state
        // dirty again, so the next saveState commits once more. Clearing after the commit would
        // lose that mark. On failure the flag is restored so the next saveState retries.
        mIsDirty = false;

        if (!mPreferences.commit()) {
            mIsDirty = true;
            LOG.logWarning(TAG, "Failed to save state of ''{0}'' Rentavik view", mId);
        }
    }

    /** {@inheritDoc} */
    public String getPublisherId() {
        return mPublisherId;
    }

    /** {@inheritDoc} */
    public void setPublisherId(String pubId) {
        mPublisherId = pubId;
        mDefaultPubId = pubId;
        mIsDirty = true;
        mPreferences.putString(createKey(PUB_KEY), pubId);
    }

    /**
     * Prefixing with mId keeps views that share a store apart, e.g. id "main" with PUB_KEY gives
     * "mainpub_key".
     */
    private String createKey(String key) {
        return mId + key;
    }

    /** {@inheritDoc} */
    public String getZoneId() {
        return mZoneId;
    }

    /** {@inheritDoc} */
    public void setZoneId(String zoneId) {
        mZoneId = zoneId;
        mDefaultZoneId = zoneId;
        mIsDirty = true;
        mPreferences.putString(createKey(ZONE_KEY), zoneId);
    }

    /** {@inheritDoc} */
    public int getRefreshInterval() {
        return mRefreshInterval;
    }

    /** {@inheritDoc} */
    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * Checks deferred state on validity.
     *
     * @return true if deferred state is valid, otherwise false
     */
    private boolean isValidState() {
        // Only the two ids count; the paused flag and the intervals always have defaults.
        return mPublisherId != null
            && mZoneId != null;
    }

    /** {@inheritDoc} */
    public void restoreState() {
        // Missing keys give null ids, zero intervals and not paused.
        mPublisherId = mPreferences.getString(createKey(PUB_KEY), null);
        mZoneId = mPreferences.getString(createKey(ZONE_KEY), null);
        mRefreshInterval = mPreferences.getInt(createKey(REFRESH_INTERVAL_KEY), 0);
        mIsPaused = mPreferences.getBoolean(createKey(PAUSED_KEY), false);
        mServerSideRefreshInterval = mPreferences.getInt(createKey(SS_REFRESH_INTERVAL_KEY), 0);

        if (!isValidState()) {
            LOG.logInfo(TAG, "No saved preferences for rentavik view with id ''{0}''.", mId);
        }

        if (mLastResponse != null) {
            LOG.logDebug(TAG, "Loaded last response for ''{0}'':  ''{1}''.", mId, Utils.toJson(mLastResponse));
        }

    }

    /** {@inheritDoc} */
    public void setPaused(boolean isPaused) {
        mIsPaused = isPaused;
        mIsDirty = true;
        mPreferences.putBoolean(createKey(PAUSED_KEY), isPaused);
    }

    /** {@inheritDoc} */
    public void setRefreshInterval(int interval) {
        mRefreshInterval = interval;
        mIsDirty = true;
        mPreferences.putInt(createKey(REFRESH_INTERVAL_KEY), interval);
    }

    /** {@inheritDoc} */
    public void saveState() {
        // Nothing is queued unless a setter ran since the last successful commit. The commit runs
        // later on the save thread, so returning from here does not mean the data is stored.
        if (mIsDirty) {
            executeCommit();
        }
    }

    private void executeCommit() {
        SAVE_EXECUTOR.execute(this);
    }

    /** {@inheritDoc} */
    public void clearState() {
        LOG.logDebug(TAG, "Cleared all preferences for ''{0}'' Rentavik view", mId);

        // The commit is queued whatever the dirty flag says, and the fields are left as they are,
        // so the getters keep returning the old values.
        mPreferences.clear();
        executeCommit();
    }

    /** {@inheritDoc} */
    public ResponseBean getLastResponseBean() {
        return mLastResponse;
    }

    /** {@inheritDoc} */
    public void setLastResponseBean(ResponseBean lastResponse) {
        mLastResponse = lastResponse;
    }

    /** {@inheritDoc} */
    public int getServerSideRefreshInterval() {
        return mServerSideRefreshInterval;
    }

    /** {@inheritDoc} */
    public void setServerSideRefreshInterval(int sInterval) {
        mServerSideRefreshInterval = sInterval;
        mIsDirty = true;
        mPreferences.putInt(createKey(SS_REFRESH_INTERVAL_KEY), sInterval);
    }

    public void configure(Map<String, Object> configurationData) {

        // A non-String value makes this cast throw ClassCastException. A missing key falls back,
        // e.g. a map without "zone" keeps the id from the last setZoneId, or null if there was
        // none. configure writes nothing to the store and does not mark the state dirty.
        String pubId = (String) configurationData.get("pub");
        LOG.logDebug(TAG, "Param 'pub' from server: {0}", pubId);
        mPublisherId = (pubId != null) ? pubId : mDefaultPubId;

        String zoneId = (String) configurationData.get("zone");
        LOG.logDebug(TAG, "Param 'zone' from server: {0}", zoneId);
        mZoneId = (zoneId != null) ? zoneId : mDefaultZoneId;
    }

    public boolean isConstantRecepient() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RentavikStatePrefs [");
        sb.append("mPublisherId=").append(mPublisherId);
        sb.append(", mZoneId=").append(mZoneId);
        sb.append(", mId=").append(mId);
        sb.append(", mDefaultPubId=").append(mDefaultPubId);
        sb.append(", mDefaultZoneId=").append(mDefaultZoneId);
        sb.append("]");
        return sb.toString();
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses mId alone, matching equals, so equal objects share a hash.
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        return result;
    }

    /** {@inheritDoc}
     * <p>
     * This implementation compares only {@link #mId}, therefore returns
     * {@code true} only if this object is the same instance or
     * {@code mId} strings are the same for both objects. If
     * the {@code mId} variable is not specified for both objects,
     * the method treats them as equal.
     * </p>
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RentavikStatePrefs other = (RentavikStatePrefs) obj;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        return true;
    }
}
