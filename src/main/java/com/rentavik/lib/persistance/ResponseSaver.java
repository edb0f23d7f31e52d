package com.rentavik.lib.persistance;

import android.content.Context;

import com.rentavik.lib.util.PrioritizedAsyncTask;

import java.io.Serializable;

/**
 * Stores the last successful response from the Rentavik server for the given zone id
 */
public class ResponseSaver<T extends Serializable> {

    /**
     * Prefix of saved response files name
     */
    private static final String LAST_RESPONSE_FOR = "last_response_for_";
    
    /**
     * Saver/Loader of last Rentavik Server response. 
     */
    final ObjectSaveLoadHandler<T> mFileHandler;


    /**
     * Hash of last response saved or loaded
     */
    private int mLastSavedHash;

    /**
     * Flag indicates that save operation is availeble
     */
    private volatile boolean mAllowedToSave;

    /**
     * Flag indicates that load operation is availeble 
     */
    private volatile boolean mAllowedToLoad;

    /**
     * Constructor
     * @param context to get the saved response
     * @param zoneId zone id the response belongs to
     */
    public ResponseSaver(final Context context, final String zoneId) {
        // One file per zone id, so responses for different zones never overwrite each other.
        this.mFileHandler = new ObjectSaveLoadHandler<T>(context, LAST_RESPONSE_FOR + zoneId);
    }

    /**
     * Saves last positive response from the server if it is different from the
     * last saved or the previously loaded response.
     * 
     * @param response
     *            the response retrieved from the server
     */
    public synchronized void saveLastResponse(final T response) {
        // Both flags start false, so nothing is saved or loaded until a caller enables them.
        if (mAllowedToSave && (response != null)) {
            final int hash = response.hashCode();
            // Equal hash codes count as an unchanged response and skip the write, as does a
            // response whose hash matches the one just loaded.
            if (mLastSavedHash != hash) {
                mLastSavedHash = hash;
                // The write runs in the background, so this method returns before the file exists.
                new PrioritizedAsyncTask<Void>() {
                    @Override
                    protected Void performInBackground() {
                        mFileHandler.save(response);
                        return null;
                    }
                }.execute();
                // Saving disables itself after one write; another save needs
                // setAllowedToSave(true) again.
                mAllowedToSave = false;
            }
        }
    }

    /**
     * Retrieves the last successful server response rom the persistant storage.
     * 
     * @return the last successful response or null if it is missing
     */
    public synchronized T loadLastResponse() {
        final T result;
        if (mAllowedToLoad) {
            result = mFileHandler.load();
            if (result != null) {
                // Recording the loaded hash stops the same response being written straight back on
                // the next save.
                mLastSavedHash = result.hashCode();
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * delete last saved response.
     */
    public void deleteLastResponse() {
        // Not synchronized and ignores both flags, so it can race a pending background save.
        mFileHandler.delete();
    }

    /**
     * State of flag allows/denies persistant saving.
     * 
     * @return true if saving is allowed.
     */
    public boolean isAllowedToSave() {
        return mAllowedToSave;
    }

    /**
     * State of flag allows/denies persistant saving.
     * 
     * @param allowedToSave
     *            true if saving is allowed.
     */
    public void setAllowedToSave(final boolean allowedToSave) {
        this.mAllowedToSave = allowedToSave;
    }

    /**
     * State of flag allows/denies persistant loading.
     * 
     * @return true if loading is allowed.
     */
    public boolean isAllowedToLoad() {
        return mAllowedToLoad;
    }

    /**
     * State of flag allows/denies persistant loading.
     * 
     * @param allowedToLoad
     *            true if loading is allowed.
     */
    public void setAllowedToLoad(final boolean allowedToLoad) {
        this.mAllowedToLoad = allowedToLoad;
    }
    
}
