/*
 * Loads a bitmap off the UI thread and rescales it by a factor, then reports the outcome to a
 * callback on the UI thread. The bitmap comes from the resource cache when one is set, and
 * otherwise straight from the URL. setCache and setScale take effect only if called before the
 * task runs. Being offline, or getting a null bitmap from either source, ends in onFailUi.
 */
package com.rentavik.lib.network.request;

import android.graphics.Bitmap;

import com.rentavik.lib.component.networkcomponent.rentavik.IResourse;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public class ImageFetchTask extends SafeAsyncTask<Bitmap> {
    private static final String TAG = "ImageFetchTask";
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private final Utils.DebugWrapper mDebugger;
    private IResourse<Bitmap> mCache;
    private final IRequestCallback<Bitmap> mCallback;
    private float mScale = 1.0f;

    public ImageFetchTask(String imageUrl, IRequestCallback<Bitmap> callback) {
        setHost(imageUrl);
        mCallback = callback;
        mDebugger = Utils.DebugWrapper.getDebugger(TAG);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        super.doInBackground(params);

        // When offline, returns null without fetching, which onPostExecute reports as a failure.
        if (!RequestManager.isOnline()) {
            return null;
        }
        if (Constants.IS_DEBUG_MODE) {
            LOG.logDebug(TAG, "Memory state before loading image:");
            mDebugger.logAll();
        }
        if (mCache != null) {
            return scaleImage(mCache.getResource(getHost()));
        } else {
            return scaleImage(Utils.getBitmapByUrl(getHost()));
        }
    }

    private Bitmap scaleImage(Bitmap image) {
        if (image == null) {
            return null;
        } else {
            // The cast truncates: a scale of 0.5 on a 101-pixel-wide image gives a width of 50.
            int scaledWidth = (int)(mScale * image.getWidth());
            int scaledHeight = (int)(mScale * image.getHeight());

            return Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (Constants.IS_DEBUG_MODE) {
            LOG.logDebug(TAG, "Memory state after loading image:");
            mDebugger.logAll();
        }
        // With no callback the result is dropped; a null result calls onFailUi with no error
        // object.
        if (mCallback != null) {
            if (result != null) {
                mCallback.onSuccessUi(result);
            } else {
                mCallback.onFailUi(null);
            }
        }
    }

    public void setCache(IResourse<Bitmap> cache) {
        mCache = cache;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }
}
