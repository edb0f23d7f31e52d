/*
 * Builds a text banner ad: a clickable LinearLayout with a grey-to-black gradient that holds an
 * optional left tile image, the ad text, and an optional right icon picked from the ad's
 * destination type. The layout is wrapped in a ClickAwareWrapper. Images are fetched
 * asynchronously, and two counters track how many parts must load and how many have. When the
 * counts meet, the listener's didLoad is called. The text counts as a part already loaded, so a
 * text-only ad reports after a short delay. An image failure stops the adaptor and reports
 * failedToLoad.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.ImageFetchTask;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.Utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;

final class RentavikTextAdaptor extends AbstractRentavikAdaptor {

    /**
     * Supplies the random ids given to the image and text views.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private static final String NETWORK_NAME = "rentavikText";

    private static final int PARSED_COLOR = Color.parseColor("#cccccc");

    /**
     * Icon URLs per destination type; loadType maps the ad's type to one of these.
     */
    private static final String ITUNES_TYPE = "http://img.appads.com/icons/dest_itunes.png";

    private static final String CALL_TYPE = "http://img.appads.com/icons/dest_call.png";

    private static final String APPSTORE_TYPE = "http://img.appads.com/icons/dest_appstore.png";

    private static final String VIDEO_TYPE = "http://img.appads.com/icons/dest_video.png";

    private static final String AUDIO_TYPE = "http://img.appads.com/icons/dest_audio.png";

    private static final String WEB_TYPE = "http://img.appads.com/icons/dest_website.png";

    private static final String TWITTER_TYPE = "http://img.appads.com/icons/dest_twitter.png";

    private static final String RSS_TYPE = "http://img.appads.com/icons/dest_rss.png";

    private static final String CUSTOM_TYPE = "http://img.appads.com/icons/dest_custom.png";

    private static final String INAPP_TYPE = "http://img.appads.com/icons/dest_inapp.png";

    private TextViewMultilineEllipse mText;

    private ImageView mImageRight;

    private ImageView mImageLeft;

    private LinearLayout mLayout;

    /**
     * Pending fetches kept so stop can cancel them; null when none was started or after stop.
     */
    private ImageFetchTask mTypeTask;

    private ImageFetchTask mTileTask;

    /**
     * Parts the ad needs: 1 for the text plus 1 for each image fetch started.
     */
    private volatile int mComponentsToLoad;

    /**
     * Parts already loaded; starts at 1 because the text is set synchronously before any image
     * arrives.
     */
    volatile int mLoadedComponentsCount;

    String mAdText;

    RentavikTextAdaptor(Context context, String id) {
        super(context, id);
        mTag = id + " RentavikTextAdaptor";
        // Every construction initialises the shared image cache and starts SD card watching with
        // this context.
        ImageCache.initCache(context);
        SdCardWatchingService.startWatching(context);
    }

    @Override
    public View precacheAd() {
        return getNewAd();
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public boolean supports(String action) {
        // Accepts any action.
        return true;
    }

    private void createRightImage(Context context) {
        mImageRight = new ImageView(context);
        mImageRight.setId(SECURE_RANDOM.nextInt());
        // Margins are raw pixel values, the same on every screen density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getFillparentValue());
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        lp.gravity = Gravity.RIGHT;
        // Children line up in the order added: doGetNewAd adds the tile first, then the text, then
        // this type icon, which lands on the right.
        mLayout.addView(mImageRight, lp);
    }

    private void createLeftImage(Context context) {
        mImageLeft = new ImageView(context);
        mImageLeft.setId(SECURE_RANDOM.nextInt());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getFillparentValue());
        lp.leftMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        lp.gravity = Gravity.LEFT;
        mLayout.addView(mImageLeft, lp);
    }

    private void createTextField(Context context) {
        mText = new TextViewMultilineEllipse(context);
        mText.setId(SECURE_RANDOM.nextInt());
        int fillparentVal = Utils.getFillparentValue();
        // Weight 1 lets the text take whatever width the two images leave.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(fillparentVal, fillparentVal, 1f);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.gravity = Gravity.CENTER;
        mLayout.addView(mText, lp);
    }

    private void createLayout(Context context) {
        mLayout = new LinearLayout(context);
        mLayout.setClickable(true);
        mLayout.setGravity(Gravity.CENTER);
        GradientDrawable mDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { PARSED_COLOR, Color.BLACK });
        Utils.setBackgroundDrawable(mLayout, mDrawable);
        mLayout.setFocusable(true);
        getResponseData().setAdType(null);
        mLayout.setLayoutParams(getLayoutParamsResolver().resolveParameters());
    }

    public void setText(String newText) {
        // Requires createLayout and createTextField to have run, since it reads mLayout and writes
        // mText.
        String filtered = HideReturnsTransformationMethod.getInstance().getTransformation(newText, mLayout).toString();
        mText.setText(filtered);
    }

    @Override
    protected View doGetNewAd() {
        // Counters are reset for each build, then the text adds 1 to the parts to load.
        setInitValues();
        mComponentsToLoad++;
        Context context = getContext();
        createLayout(context);
        // The tile fetch starts before the text field is created, so the left image is the
        // layout's first child.
        getTileIcon(getResponseData().getImageUrl());
        createTextField(context);
        String text = getResponseData().getAdText();
        // Null text becomes empty, and carriage returns are stripped.
        mAdText = text != null ? text.replace("\r", "") : "";
        setText(mAdText);
        loadType();

        // Trace: with both tile and type present, to load is 3 and loaded is 1, and each
        // successful image adds 1 until both reach 3. With neither, the counts are already equal
        // and no image callback will come, so this delayed call reports after 100 ms.
        if (mComponentsToLoad == 1) { // means that only textview inserted (no type or tile was found for given url)
            new DelayedCallbackExecutor(100L).execute(new Runnable() {
                @Override
                public void run() {
                    notifyIfLoaded();
                }
            });
        }
        // The caller gets the wrapper, not mLayout.
        return wrap(mLayout);
    }

    private ViewGroup wrap(View view) {
        ViewGroup clickAwareWrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), RentavikTextAdaptor.NETWORK_NAME);
        clickAwareWrapper.addView(view);
        return clickAwareWrapper;
    }

    /**
     * Picks the right-hand icon from the destination type. A missing or unmatched type starts no
     * fetch, so the ad shows without a type icon.
     */
    private void loadType() {
        Integer destType = getResponseData().getDestType();
        if (destType == null) {
            return;
        }
        else if (destType.equals(DestinationType.DestinationType_rss.getValue())) {
            getTypeIcon(RSS_TYPE);
        }
        else if (destType.equals(DestinationType.DestinationType_twitter.getValue())) {
            getTypeIcon(TWITTER_TYPE);
        }
        else if (destType.equals(DestinationType.DestinationType_webSite.getValue())) {
            getTypeIcon(WEB_TYPE);
        }
        else if (destType.equals(DestinationType.DestinationType_audio.getValue())) {
            getTypeIcon(AUDIO_TYPE);
        }
        else if (destType.equals(DestinationType.DestinationType_video.getValue())) {
            getTypeIcon(VIDEO_TYPE);
        }
        else if (destType.equals(DestinationType.DestinationType_appStore.getValue())) {
            getTypeIcon(APPSTORE_TYPE);
        }
        else if (destType.equals(DestinationType.DestinationType_call.getValue())) {
            getTypeIcon(CALL_TYPE);
        }
        else if (destType.equals(DestinationType.DestinationType_iTunes.getValue())) {
            getTypeIcon(ITUNES_TYPE);
        }
        else if (destType.equals(DestinationType.DestinationType_custom.getValue())) {
            getTypeIcon(CUSTOM_TYPE);
        }
        else if (destType.equals(DestinationType.DestinationType_inAppPurchase.getValue())) {
            getTypeIcon(INAPP_TYPE);
        }
    }

    private static class ImageCallback extends DefaultRequestCallback<Bitmap> {

        /**
         * Weak references let a pending fetch finish without keeping the adaptor or its view
         * alive; if either is gone or the adaptor is destroyed, the result is dropped and nothing
         * is counted.
         */
        private final Reference<RentavikTextAdaptor> mAdaptor;

        private final Reference<ImageView> mImageView;

        ImageCallback(RentavikTextAdaptor adaptor, ImageView targetImageView) {
            mAdaptor = new WeakReference<RentavikTextAdaptor>(adaptor);
            mImageView = new WeakReference<ImageView>(targetImageView);
        }

        @Override
        public void onSuccessUi(Bitmap bitmap) {
            RentavikTextAdaptor adaptor = mAdaptor.get();
            ImageView targetImage = mImageView.get();
            if (targetImage != null && adaptor != null && !adaptor.isDestroyed()) {
                targetImage.setAdjustViewBounds(true);
                targetImage.setImageBitmap(bitmap);
                LOG.logInfo(adaptor.mTag, "Type image fetched by url came from rentavik.");
                // Counts this image as loaded, then checks whether every part is in.
                adaptor.mLoadedComponentsCount++;
                adaptor.notifyIfLoaded();
            }
        }

        @Override
        public void onFailUi(Bitmap bitmap) {
            RentavikTextAdaptor adaptor = mAdaptor.get();
            if (adaptor != null && !adaptor.isDestroyed()) {
                LOG.logError(adaptor.mTag, "Failed to load type image from url");
                // A failed image, whether the tile or the type icon, fails the whole ad.
                adaptor.failed();
            }
        }
    }

    void failed() {
        // Stops first, which passes any still-pending fetch to Utils.cancelTask, before the
        // listener hears of the failure.
        stop();
        getAdaptorListener().failedToLoad(NETWORK_NAME, false, "");
    }

    @Override
    public void stop() {
        super.stop();
        Utils.cancelTask(mTileTask);
        Utils.cancelTask(mTypeTask);
        mTileTask = null;
        mTypeTask = null;
    }

    private void getTypeIcon(String url) {
        if (url != null) {
            // Counted before execute, so this fetch's own callback always sees itself included in
            // the total.
            mComponentsToLoad++;
            LOG.logInfo(mTag, "Server passed a rentavik type image...");
            // The image view is created first because the callback holds a reference to it.
            createRightImage(getContext());

            mTypeTask = new ImageFetchTask(url, new ImageCallback(this, mImageRight));
            mTypeTask.setCache(ImageCache.getInstance());
            mTypeTask.setScale(Utils.getScale(getContext()));
            mTypeTask.execute();
        }
    }

    private void getTileIcon(String url) {
        if (url != null) {
            mComponentsToLoad++;
            LOG.logInfo(mTag, "Server passed a rentavik tile image...");
            createLeftImage(getContext());

            mTileTask = new ImageFetchTask(url, new ImageCallback(this, mImageLeft));
            mTileTask.setCache(ImageCache.getInstance());
            mTileTask.setScale(Utils.getScale(getContext()));
            mTileTask.execute();
        }
    }

    void notifyIfLoaded() {
        // Equality check: didLoad fires on the call where the loaded count meets the total.
        if (mLoadedComponentsCount == mComponentsToLoad) {
            LOG.logInfo(mTag, "Tracking show...");
            getAdaptorListener().didLoad(NETWORK_NAME, false);
        }
    }

    private void setInitValues() {
        // Runs at the start of every build, so counts from an earlier ad don't carry over.
        mLoadedComponentsCount = 1;
        mComponentsToLoad = 0;
    }

}
