/*
 * Loads one bitmap in the background, scales it and reports it on the UI thread. The image comes
 * from the cache when one is set, otherwise it is downloaded from the URL that the constructor
 * stores as the host. setCache and setScale only take effect if they are called before the task
 * runs. Any null result, including being offline, ends in onFailUi.
 */
package com.rentavik.lib.network.request;

import android.graphics.Bitmap;

import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.persistance.IResourse;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Task for fetching images from internet or from cache.
 *
 */
public class ImageFetchTask extends SafeAsyncTask<Bitmap> {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "ImageFetchTask";



    /**
     * Optional source that is looked up by URL; when it is null the image is downloaded directly.
     */
    private IResourse<Bitmap> mCache;



    private final IRequestCallback<Bitmap> mCallback;

    /**
     * Multiplier applied to both sides; the default of 1 keeps the original size.
     */
    private float mScale = 1f;

    private final Utils.DebugWrapper mDebugger;


    @Override
    protected Bitmap performInBackground() {
        super.performInBackground();

        // When offline, the task returns null before touching the cache or the network, so the
        // callback receives onFailUi.
        if (!RequestManager.isOnline()) {
            return null;
        }

        if (Constants.IS_DEBUG_MODE) {
            LOG.logDebug(TAG, "Memory state before loading image:");
            mDebugger.logAll();
        }
        // When a cache is set it is the only source, so a null from it ends as a failure.
        if (mCache != null) {
            return scaleImage(mCache.getResource(getHost()));
        }
        return scaleImage(Utils.getBitmapByUrl(getHost()));
    }

    private Bitmap scaleImage(Bitmap image) {

        if (image == null) {
            return null;
        }
        // Each side is scaled and then truncated, so scale 0.5 turns a 101x60 image into 50x30.
        // The scale must keep both sides at least 1 pixel for createScaledBitmap.
        int scaledWidth = (int) (mScale * image.getWidth());
        int scaledHeight = (int) (mScale * image.getHeight());

        return Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        if (Constants.IS_DEBUG_MODE) {
            LOG.logDebug(TAG, "Memory state after loading image:");
            mDebugger.logAll();
        }

        if (mCallback != null) {
            if (result != null) {
                mCallback.onSuccessUi(result);
            } else {
                // Failure carries no detail; the callback gets null whether the device was offline
                // or the image failed to load.
                mCallback.onFailUi(null);
            }
        }
    }

    public ImageFetchTask(final String imageUrl, final IRequestCallback<Bitmap> callback) {
        super();
        setHost(imageUrl);
        mCallback = callback;
        mDebugger = Utils.DebugWrapper.getDebugger(TAG);
    }

    public void setCache(IResourse<Bitmap> cache) {
        mCache = cache;
    }


    /**
     * @return the scale
     */
    public float getScale() {
        return mScale;
    }

    /**
     * @param scale the scale to set
     */
    public void setScale(float scale) {
        mScale = scale;
    }

}
