/*
 * Asks the Android media scanner to index one file path. scan stores the path and opens the
 * connection, and onMediaScannerConnected then starts the scan with a wildcard MIME type. The path
 * field is shared with the callbacks, so a second scan before connection replaces it.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.rentavik.lib.util.LoggerExt;

/**
 * Utility class to assist {@link MediaScannerConnection} work.
 * 
 */
class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mConnection;

    private String                 mPath;

    private String                 mMimeType = "*/*";

    MediaScannerWrapper(Context ctx) {
        this.mConnection = new MediaScannerConnection(ctx, this);
    }

    void scan(String path) {
        // A null path is ignored and no connection is opened.
        if (path != null) {
            this.mPath = path;
            this.mConnection.connect();
        }
    }

    void disconnect() {
        if (this.mConnection.isConnected()) {
            this.mConnection.disconnect();
        }
    }

    @Override
    public void onMediaScannerConnected() {
        this.mConnection.scanFile(this.mPath, this.mMimeType);
        LoggerExt.getInstance().logDebug("MediaScannerWrapper",
                "Scanning {0} path", this.mPath);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Logs the stored path, not the argument, and leaves the connection open until disconnect
        // is called.
        LoggerExt.getInstance().logDebug("MediaScannerWrapper",
                "Scan of {0} completed", this.mPath);
    }

}
