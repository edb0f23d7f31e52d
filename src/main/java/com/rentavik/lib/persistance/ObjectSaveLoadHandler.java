package com.rentavik.lib.persistance;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Provides the functionality to save/load the objects to/from the files
 * 
 * @param <T>
 *            the object type which must implement Serializable.
 */
public class ObjectSaveLoadHandler<T extends Serializable> {

    private static final String TAG = ObjectSaveLoadHandler.class
            .getSimpleName();
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Saved file name.
     */
    private String mFileName;

    /**
     * Current context.
     */
    private final Context mContext;

    /**
     * Default constructor.
     * 
     * @param context
     *            a current context, must not be null.
     * @param fileName
     *            the name of saving/loading file.
     */
    public ObjectSaveLoadHandler(final Context context, final String fileName) {
        // Holding only the application context keeps a short-lived context such as an activity
        // from being retained; a null context fails here with an exception.
        this.mContext = context.getApplicationContext();
        this.mFileName = fileName;
    }

    /**
     * Opens the internal storage file for reading.
     * 
     * @return the {@link InputStream} instance to be used for reading the file
     *         or null of file could not be found.
     */
    private InputStream openFileReadStream() {
        InputStream result = null;
        try {
            // The file is resolved against the current name, so a later setFileName call redirects
            // subsequent reads.
            result = mContext.openFileInput(mFileName);
        } catch (final FileNotFoundException fnfe) {
            LOG.logInfo(TAG, "Could not obtain file to read last response!");
        }
        return result;
    }

    /**
     * Opens the internal storage file for writing.
     * 
     * @return the {@link OutputStream} instance or null if the file could not be
     *         opened
     */
    private OutputStream openFileWriteStream() {
        OutputStream result = null;
        try {
            // MODE_PRIVATE truncates any existing file, so a failed write leaves the previous
            // object lost rather than kept.
            result = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
        } catch (final FileNotFoundException fnfe) {
            LOG.logWarning(TAG, "Could not save file {0}!", mFileName);
        }
        return result;
    }

    /**
     * Saves the object by writing it to the private storage for later retrieval
     * 
     * @param objectToSave
     *            the object to be persisted.
     */
    public void save(final T objectToSave) {
        // A null object is ignored and the file on disk is left unchanged.
        if (objectToSave != null) {
            final OutputStream output = openFileWriteStream();
            if (output != null) {
                ObjectOutputStream objoos = null;
                try {
                    objoos = new ObjectOutputStream(output);
                    objoos.writeObject(objectToSave);
                    // Logging converts the object to JSON on every save, even when only the write
                    // matters.
                    LOG.logDebug(TAG, "Object: {0} has been successfully written to file.", Utils.toJson(objectToSave));
                } catch (IOException ioe) {
                    LOG.logError(TAG, "Error occured while saving the object!");
                } catch (Throwable t) {
                    LOG.logThrowable(TAG, t);

                } finally {
                    // The raw stream is closed before the object stream wrapping it; both closes
                    // happen in every outcome.
                    Utils.closeStream(output);
                    Utils.closeStream(objoos);
                }
            }
        }
    }

    /**
     * Deletes the saved object from the file system.
     */
    public void delete() {
        if (!mContext.deleteFile(mFileName)) {
            LOG.logWarning(TAG, "{0} file could not be deleted!", mFileName);
        } else {
            LOG.logWarning(TAG, "{0} file was deleted.", mFileName);
        }
    }

    /**
     * Loads the object from a file
     * 
     * @return the loaded object or null if file can't be found at the device
     *         file system
     */
    @SuppressWarnings("unchecked")
    public T load() {
        // Stays null when the file is missing, unreadable, of an unknown class or fails in any
        // other way.
        T result = null;
        final InputStream input = openFileReadStream();
        if (input != null) {
            ObjectInputStream objis = null;
            try {
                objis = new ObjectInputStream(input);
                final Object loadedObj = objis.readObject();
                LOG.logDebug(TAG, "Object {0} has been loaded from file.", Utils.toJson(loadedObj));
                // The cast is unchecked: a file holding another type only fails later, where the
                // caller uses the result as T.
                result = (T) loadedObj;
            } catch (final IOException ioe) {
                LOG.logWarning(TAG, "Error occured while loading saved object!");
            } catch (final ClassNotFoundException cnfe) {
                LOG.logThrowable(TAG, cnfe);
            } catch (Throwable t) {
                LOG.logThrowable(TAG, t);
            } finally {
                // The wrapper is closed first, then the underlying stream, which still closes when
                // the wrapper was never built.
                Utils.closeStream(objis);
                Utils.closeStream(input);
            }
        }
        return result;
    }

    /**
     * @return the mFileName
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * @param fileName
     *            the mFileName to set
     */
    public void setFileName(final String fileName) {
        this.mFileName = fileName;
    }
}
