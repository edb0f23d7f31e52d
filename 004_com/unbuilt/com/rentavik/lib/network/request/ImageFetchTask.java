package com.rentavik.lib.network.request;

import android.graphics.Bitmap;

import com.rentavik.lib.component.networkcomponent.rentavik.IResourse;
import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * This class is responsible for loading images from server and then call ui callback. For each
 * image new object of this class should be created
 */
public class ImageFetchTask extends SafeAsyncTask<Bitmap> {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "ImageFetchTask";
    private final IRequestCallback<Bitmap> mCallback;
    private IResourse<Bitmap> mCache;
    private float mScale = 1.0f;
    private final Utils.DebugWrapper mDebugger;

    /**
     * Constructor. Constructs new object for getting image from server.
     * 
     * @param imageUrl
     *            url on target image on server
     * @param callback
     *            Callback witch will be called when fetch finished.
     */
    public ImageFetchTask(String imageUrl, IRequestCallback<Bitmap> callback) {
        setHost(imageUrl);
        mCallback = callback;
        mDebugger = Utils.DebugWrapper.getDebugger(TAG);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        super.doInBackground(params);
        if (!RequestManager.isOnline()) {
            return null;
        }
        // Logging memory state before and after loading image if debug mode is on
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
        }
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
                mCallback.onFailUi(result);
            }
        }
    }

    public void setCache(IResourse<Bitmap> cache) {
        this.mCache = cache;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }
}
