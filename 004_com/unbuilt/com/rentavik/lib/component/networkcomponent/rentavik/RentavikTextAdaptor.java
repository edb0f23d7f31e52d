/*
 * Builds a text banner ad. It is a horizontal layout with a grey-to-black gradient, holding an
 * optional left tile image, the ad text and an optional right icon picked by destination type, all
 * wrapped in a click-aware container. Loading is counted: getNewAd starts with one loaded and one
 * to load, which stand for the text. Each image fetch adds one to load, and each successful image
 * adds one loaded. notifyIfLoaded reports didLoad once the two match, and a delayed check covers
 * ads with no images. Any image failure cancels both fetches and reports a failed load.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.ImageFetchTask;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

final class RentavikTextAdaptor extends AbstractRentavikAdaptor {

    /**
     * The name of network
     */
    private static final String	NETWORK_NAME				= "rentavikText";
    
    /**
     * Used only to give each created view a random id.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private TextViewMultilineEllipse mText;

    private ImageView		mImageRight;
    private ImageView		mImageLeft;

    private LinearLayout 	mLayout ;

    // color of gradient "#cccccc"
    private static final int PARSED_COLOR = Color.parseColor("#cccccc");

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

    /**
     * Holds the adaptor and target view weakly, so a pending fetch keeps neither alive, and drops
     * results that arrive after the adaptor is destroyed.
     */
    private static class ImageCallback extends DefaultRequestCallback<Bitmap> {
        private final WeakReference<RentavikTextAdaptor> mAdaptor;
        private final WeakReference<ImageView> mImageView;

        ImageCallback(RentavikTextAdaptor adaptor, ImageView view) {
            mAdaptor = new WeakReference<RentavikTextAdaptor>(adaptor);
            mImageView = new WeakReference<ImageView>(view);
        }

        @Override
        public void onSuccessUi(Bitmap param) {
            RentavikTextAdaptor adaptor = mAdaptor.get();
            ImageView imageView = mImageView.get();
            if (imageView == null || adaptor == null || adaptor.isDestroyed()) {
                return;
            }

            imageView.setImageBitmap(param);
            LOG.logInfo(adaptor.mTag, "Type image fetched by url came from rentavik.");
            // Counts this image as done, then checks whether every requested part is now loaded.
            adaptor.mLoadedComponentsCount++;
            adaptor.notifyIfLoaded();

        }

        @Override
        public void onFailUi(Bitmap param) {
            RentavikTextAdaptor adaptor = mAdaptor.get();

            if (adaptor == null || adaptor.isDestroyed()) {
                return;
            }
            LOG.logError(adaptor.mTag, "Failed to load type image from url {0}", adaptor.mImageUrl);
            // One failed image fails the whole ad, even if the text and the other image are fine.
            adaptor.failed();
        }

    }

    RentavikTextAdaptor(Context context, String viewId) {
        super(context, viewId);
        mTag = viewId + " RentavikTextAdaptor";
        // The image cache and the SD card watcher are started here so that they exist before any
        // fetch uses ImageCache.getInstance().
        ImageCache.initCache(context);
        SdCardWatchingService.startWatching(context);
    }

    private void createRightImage(Context context) {
        mImageRight = new ImageView(context);
        mImageRight.setId(SECURE_RANDOM.nextInt());
        LayoutParams ip = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);
        ip.rightMargin = 5;
        ip.bottomMargin = 5;
        ip.topMargin = 5;
        // Added after the text field, so this icon sits at the right end of the row.
        ip.gravity = Gravity.RIGHT;

        mLayout.addView(mImageRight, ip);

    }

    private void createLeftImage(Context context) {
        mImageLeft = new ImageView(context);
        mImageLeft.setId(SECURE_RANDOM.nextInt());

        LayoutParams ip = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);

        ip.leftMargin = 5;
        ip.bottomMargin = 5;
        ip.topMargin = 5;
        ip.gravity = Gravity.LEFT;

        // Added before the text field, so the tile sits at the left end of the row.
        mLayout.addView(mImageLeft, ip);
    }

    private void createTextField(Context context) {
        mText = new TextViewMultilineEllipse(context);
        mText.setId(SECURE_RANDOM.nextInt());

        // A weight of 1 lets the text take whatever width the two images leave.
        LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);

        lp.rightMargin = 5;
        lp.leftMargin = 5;
        lp.topMargin = 5;
        lp.gravity = Gravity.CENTER;

        mLayout.addView(mText, lp);

    }

    private void createLayout(Context context) {
        mLayout = new LinearLayout(context);

        // Being clickable lets the layout take touches for the click-aware wrapper around it.
        mLayout.setClickable(true);

        mLayout.setGravity(Gravity.CENTER);

        GradientDrawable mDrawable =
                new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {PARSED_COLOR, Color.BLACK});
        mLayout.setBackgroundDrawable(mDrawable);

        getResponseData().setAdType(null);        
        mLayout.setLayoutParams(getLayoutParamsResolver().resolveParameters());


    }

    /**
     * Hides carriage returns by way of the transformation method; mLayout and mText must already
     * exist.
     */
    public void setText(String text) {

        TransformationMethod method = HideReturnsTransformationMethod.getInstance();
        CharSequence src = method.getTransformation(text, mLayout);
        String newText = src.toString();

        mText.setText(newText);
    }

    String adText;

    private String mImageUrl;


    private ImageFetchTask mTypeTask;
    private ImageFetchTask mTileTask;

    /**
     * Cancels both image fetches so a late result cannot count toward a load that has already
     * failed.
     */
    void failed() {
        Utils.cancelTask(mTileTask);
        Utils.cancelTask(mTypeTask);
        getAdaptorListener().failedToLoad(NETWORK_NAME, false, "");
    }

    private void getTypeIcon(String imageURL) {
        if (imageURL != null) {
            mComponentsToLoad++;
            LOG.logInfo(mTag,"Server passed a rentavik type image...");
            createRightImage(getContext());
            mTypeTask = new ImageFetchTask(imageURL, new ImageCallback(this, mImageRight));
            mTypeTask.setCache(ImageCache.getInstance());
            mTypeTask.setScale(Utils.getScale(getContext()));
            mTypeTask.execute();
        }
    }


    private void getTileIcon(String imageURL){
        if(imageURL != null){
            mComponentsToLoad++;
            LOG.logInfo(mTag,"Server passed a rentavik tile image...");
            createLeftImage(getContext());
            mTileTask = new ImageFetchTask(imageURL, new ImageCallback(this, mImageLeft));
            mTileTask.setCache(ImageCache.getInstance());
            mTileTask.setScale(Utils.getScale(getContext()));
            mTileTask.execute();
        }
    }

    /**
     * Volatile because image callbacks and the delayed check both read and update the counters.
     */
    volatile int mLoadedComponentsCount;

    private volatile boolean mLoadNotified;

    void notifyIfLoaded(){
        // The flag makes didLoad fire at most once per getNewAd, even when both a callback and the
        // delayed check see the counts match.
        if(!mLoadNotified && mLoadedComponentsCount == mComponentsToLoad){
            mLoadNotified = true;
            LOG.logInfo(mTag, "Tracking show...");
            getAdaptorListener().didLoad(NETWORK_NAME, false);
        }
    }

    private void setInitValues() {
        // Starts at 1 because the text is ready at once; step 312 raises the target to 1 to match.
        // With both images, the target becomes 3 and two successes bring the loaded count from 1
        // to 3.
        mLoadedComponentsCount = 1;
        mComponentsToLoad = 0;
        mLoadNotified = false;
    }

    private volatile int mComponentsToLoad; 

    @Override
    public View getNewAd() {
        setInitValues();

        mComponentsToLoad++;

        Context context = getContext();
        // layout initialization
        createLayout(context);
        // The order of calls sets the order of children: tile, then text, then type icon.
        getTileIcon(getResponseData().getImageUrl());
        createTextField(context);

        String adText = getResponseData().getAdText();

        // Carriage returns are dropped and a missing text becomes empty, so setText never gets
        // null.
        this.adText = (adText != null) ? adText.replace("\r", "") : "";
        setText(this.adText);


        loadType();

        // When no image was requested the counts already match (1 == 1), and only this delayed
        // check reports the load.
        new DelayedCallbackExecutor(100, new Runnable() {

            @Override
            public void run() {
                notifyIfLoaded();
            }
        }).execute();

        return wrap(mLayout);
    }

    private ViewGroup wrap(View view) {
        ViewGroup wrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
        wrapper.addView(view);
        return wrapper;
    }

    private void loadType() {
        // A missing type, or one matching none of the listed values, shows no type icon and adds
        // no component.
        Integer type = getResponseData().getDestType();
        if (type == null) {
            return;
        } else if(type.equals(DestinationType.DestinationType_rss.getValue())){
            getTypeIcon(RSS_TYPE);
        } else if(type.equals(DestinationType.DestinationType_twitter.getValue())){
            getTypeIcon(TWITTER_TYPE);
        } else if (type.equals(DestinationType.DestinationType_webSite.getValue())){
            getTypeIcon(WEB_TYPE);
        } else if (type.equals(DestinationType.DestinationType_audio.getValue())){
            getTypeIcon(AUDIO_TYPE);
        } else if (type.equals(DestinationType.DestinationType_video.getValue())){
            getTypeIcon(VIDEO_TYPE);
        } else if (type.equals(DestinationType.DestinationType_appStore.getValue())){
            getTypeIcon(APPSTORE_TYPE);
        } else if (type.equals(DestinationType.DestinationType_call.getValue())){
            getTypeIcon(CALL_TYPE);
        } else if (type.equals(DestinationType.DestinationType_iTunes.getValue())){
            getTypeIcon(ITUNES_TYPE);
        } else if(type.equals(DestinationType.DestinationType_custom.getValue())){
            getTypeIcon(CUSTOM_TYPE);
        } else if (type.equals(DestinationType.DestinationType_inAppPurchase.getValue())) {
            getTypeIcon(INAPP_TYPE);
        }
    }

    @Override
    public View precacheAd() {
        // Precaching builds the full view at once, fetches included.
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
        // Claims every action.
        return true;
    }

}
