/*
 * Builds a Rentavik text banner as a horizontal LinearLayout: an optional tile image on the left,
 * the ad text in the middle and an optional destination-type icon on the right, all wrapped in a
 * ClickAwareWrapper. doGetNewAd resets two counters, and each icon that has a URL raises
 * mComponentsToLoad and starts its own ImageFetchTask. Each successful icon callback raises
 * mLoadedComponentsCount and calls notifyIfLoaded, which reports didLoad once the counts match.
 * Any icon failure stops both tasks and reports a failure. The views are created in a fixed order
 * because LinearLayout places its children in the order they are added.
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

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;
import com.rentavik.lib.constants.RentavikProperties;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.ImageFetchTask;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.Utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;

/**
 * Adaptor that shows a Rentavik text banner with optional tile and destination type icons.
 */
final class RentavikTextAdaptor extends AbstractRentavikAdaptor {
    /**
     * Shared source of the random ids given to the icon and text views.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    private static final String NETWORK_NAME = "rentavikText";
    /**
     * Top colour of the background gradient, which runs down to black.
     */
    private static final int PARSED_COLOR = Color.parseColor("#cccccc");
    /**
     * Base for the destination-type icon URLs, read from the "connect.iconRoot" property when the
     * class loads. Each constant below appends a file name, e.g. ICON_ROOT + "/dest_rss.png".
     */
    private static final String ICON_ROOT = RentavikProperties.getString("connect.iconRoot");
    private static final String ITUNES_TYPE = ICON_ROOT + "/dest_itunes.png";
    private static final String CALL_TYPE = ICON_ROOT + "/dest_call.png";
    private static final String APPSTORE_TYPE = ICON_ROOT + "/dest_appstore.png";
    private static final String VIDEO_TYPE = ICON_ROOT + "/dest_video.png";
    private static final String AUDIO_TYPE = ICON_ROOT + "/dest_audio.png";
    private static final String WEB_TYPE = ICON_ROOT + "/dest_website.png";
    private static final String TWITTER_TYPE = ICON_ROOT + "/dest_twitter.png";
    private static final String RSS_TYPE = ICON_ROOT + "/dest_rss.png";
    private static final String CUSTOM_TYPE = ICON_ROOT + "/dest_custom.png";
    private static final String INAPP_TYPE = ICON_ROOT + "/dest_inapp.png";

    private TextViewMultilineEllipse mText;
    private ImageView mImageRight;
    private ImageView mImageLeft;
    /* package */ String mAdText;
    private LinearLayout mLayout;
    /**
     * Number of finished parts. It starts at 1 so the text, which needs no download, already
     * counts as loaded; the UI-thread callbacks raise it and notifyIfLoaded reads it.
     */
    volatile int mLoadedComponentsCount;
    /**
     * Number of parts the banner waits for: 1 for the text plus 1 for each icon that has a URL.
     */
    private volatile int mComponentsToLoad;
    /**
     * Kept so stop can cancel an icon download that is still running.
     */
    private ImageFetchTask mTileTask;
    private ImageFetchTask mTypeTask;



    /**
     * Constructor.
     * @param context Application's context.
     * @param viewId Rentavik's view identifier.
     */
    RentavikTextAdaptor(final Context context, final String viewId) {
        // Initialises the shared image cache and SD-card watching, which the icon downloads use
        // through ImageCache.getInstance().
        super(context, viewId);
        mTag = viewId + " RentavikTextAdaptor";
        ImageCache.initCache(context);
        SdCardWatchingService.startWatching(context);
    }

    /**
     * Appends the right icon with wrap-content width, height from Utils.getFillparentValue,
     * 5-pixel margins on the right, top and bottom, and right gravity. It must be called after
     * createTextField so the icon lands after the text.
     */
    private void createRightImage(final Context context) {
        mImageRight = new ImageView(context);
        mImageRight.setId(SECURE_RANDOM.nextInt());
        LinearLayout.LayoutParams lp =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getFillparentValue());
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        lp.gravity = Gravity.RIGHT;
        mLayout.addView(mImageRight, lp);
    }

    /**
     * Mirror of createRightImage with a left margin and left gravity. It is called before
     * createTextField so the tile becomes the first child.
     */
    private void createLeftImage(final Context context) {
        mImageLeft = new ImageView(context);
        mImageLeft.setId(SECURE_RANDOM.nextInt());
        LinearLayout.LayoutParams lp =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getFillparentValue());
        lp.leftMargin = 5;
        lp.topMargin = 5;
        lp.bottomMargin = 5;
        lp.gravity = Gravity.LEFT;
        mLayout.addView(mImageLeft, lp);
    }

    /**
     * The text gets layout weight 1, so it takes all the width the two wrap-content icons leave
     * free.
     */
    private void createTextField(final Context context) {
        mText = new TextViewMultilineEllipse(context);
        mText.setId(SECURE_RANDOM.nextInt());
        final int fillparentVal = Utils.getFillparentValue();
        LinearLayout.LayoutParams lp =
            new LinearLayout.LayoutParams(fillparentVal, fillparentVal, 1F);
        lp.leftMargin = 5;
        lp.rightMargin = 5;
        lp.topMargin = 5;
        lp.gravity = Gravity.CENTER;
        mLayout.addView(mText, lp);
    }

    /**
     * Must run first, because the other create methods add their children to mLayout. It also sets
     * the ad type in the shared response data to null and sizes the banner with the resolver's
     * layout parameters.
     */
    private void createLayout(final Context context) {
        mLayout = new LinearLayout(context);
        mLayout.setClickable(true);
        mLayout.setGravity(Gravity.CENTER);

        int[] color = new int[] {PARSED_COLOR, Color.BLACK};
        GradientDrawable mDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);

        Utils.setBackgroundDrawable(mLayout, mDrawable);
        mLayout.setFocusable(true);
        getResponseData().setAdType(null);
        mLayout.setLayoutParams(getLayoutParamsResolver().resolveParameters());
    }

    /**
     * @param newText The new text to place in the text box.
     */
    public void setText(final String newText) {
        // Requires createTextField to have run, since mText is set here. The text goes through
        // HideReturnsTransformationMethod with mLayout as the view and is set as a plain string,
        // so carriage returns in text passed in directly are hidden.
        final TransformationMethod transform = HideReturnsTransformationMethod.getInstance();
        final String filtered = transform.getTransformation(newText, mLayout).toString();
        mText.setText(filtered);
    }

    /**
     * Stops loading and notifies listeners that the ad failed to load.
     */
    void failed() {
        // stop cancels both icon tasks and clears their references before the listener hears
        // failedToLoad in banner mode with an empty message.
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

    private void getTypeIcon(final String imageUrl) {
        // A null URL adds nothing and leaves the count unchanged. Otherwise the count is raised
        // before the download starts, so notifyIfLoaded cannot see equal counts while this icon is
        // pending.
        if (imageUrl == null) {
            return;
        }
        mComponentsToLoad++;
        LOG.logInfo(mTag, "Server passed a rentavik type image...");

        createRightImage(getContext());
        final ImageCallback callbackTypeImage = new ImageCallback(this, mImageRight);
        mTypeTask = new ImageFetchTask(imageUrl, callbackTypeImage);
        mTypeTask.setCache(ImageCache.getInstance());
        mTypeTask.setScale(Utils.getScale(getContext()));
        mTypeTask.execute();

    }

    private void getTileIcon(final String imageUrl) {
        // Same steps as getTypeIcon, applied to the left tile image; its URL is the response's
        // image URL.
        if (imageUrl == null) {
            return;
        }
        mComponentsToLoad++;
        LOG.logInfo(mTag, "Server passed a rentavik tile image...");

        createLeftImage(getContext());
        final ImageCallback callbackTileImage = new ImageCallback(this, mImageLeft);
        mTileTask = new ImageFetchTask(imageUrl, callbackTileImage);
        mTileTask.setCache(ImageCache.getInstance());
        mTileTask.setScale(Utils.getScale(getContext()));
        mTileTask.execute();

    }

    /**
     * Notifies listeners if all requests to servers are complete,
     * otherwise does nothing.
     */
    void notifyIfLoaded() {
        // With both icons the counts start at 1 loaded of 3. The first icon makes it 2 of 3 and
        // nothing happens; the second makes 3 of 3 and didLoad fires. With no icons it is 1 of 1,
        // so the delayed call from doGetNewAd reports it.
        if (mLoadedComponentsCount == mComponentsToLoad) {
            LOG.logInfo(mTag, "Tracking show...");
            getAdaptorListener().didLoad(NETWORK_NAME, false);
        }
    }

    /**
     * One instance per icon download. The adaptor and the target view are both held weakly, and a
     * success is dropped if either is gone or the adaptor is stopped.
     */
    private static class ImageCallback extends DefaultRequestCallback<Bitmap> {

        private final Reference<RentavikTextAdaptor> mAdaptor;
        private final Reference<ImageView> mImageView;

        ImageCallback(final RentavikTextAdaptor adaptor, final ImageView targetImageView) {
            mAdaptor = new WeakReference<RentavikTextAdaptor>(adaptor);
            mImageView = new WeakReference<ImageView>(targetImageView);
        }

        @Override
        public void onSuccessUi(final Bitmap bitmap) {
            final RentavikTextAdaptor adaptor = mAdaptor.get();
            final ImageView targetImage = mImageView.get();
            if (adaptor == null || targetImage == null || adaptor.isStopped()) {
                return;
            }
            targetImage.setAdjustViewBounds(true);
            targetImage.setImageBitmap(bitmap);
            LOG.logInfo(adaptor.mTag, "Type image fetched by url came from rentavik.");
            adaptor.mLoadedComponentsCount++;
            adaptor.notifyIfLoaded();
        }

        @Override
        public void onFailUi(final Bitmap bitmap) {
            final RentavikTextAdaptor adaptor = mAdaptor.get();
            if (adaptor == null || adaptor.isStopped()) {
                return;
            }
            LOG.logError(adaptor.mTag, "Failed to load type image from url");
            adaptor.failed();
        }
    }

    private void setInitValues() {
        // Called at the start of each doGetNewAd so counts from an earlier ad do not carry over.
        mLoadedComponentsCount = 1;
        mComponentsToLoad = 0;
    }

    @Override
    protected View doGetNewAd() {
        setInitValues();

        // Counts the text as one part; because the loaded count already starts at 1, the text
        // alone satisfies the check.
        mComponentsToLoad++;
        final Context context = getContext();
        createLayout(context);
        // The tile download starts after the layout exists and before the text field is added,
        // which keeps the tile to the left of the text.
        getTileIcon(getResponseData().getImageUrl());
        createTextField(context);
        // strip carriage returns from the ad text
        final String text = getResponseData().getAdText();
        // For example, "Big\r\nsale" becomes "Big\nsale", and a missing text shows an empty field.
        mAdText = (text == null) ? "" : text.replace("\r", "");
        setText(mAdText);
        loadType();
        // When only the text is counted, no callback will ever call notifyIfLoaded. The check is
        // therefore posted after a 100 ms delay instead of running inside doGetNewAd.
        if (mComponentsToLoad == 1) { // no tile or type image to load
            new DelayedCallbackExecutor(100L).execute(new Runnable() {
                @Override
                public void run() {
                    notifyIfLoaded();
                }
            });
        }

        return wrap(mLayout);
    }

    /**
     * Text view wrapping method.
     * @param view view to wrap.
     * @return wrapped view.
     */
    private ViewGroup wrap(final View view) {
        final ViewGroup viewGroup =
            new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
        viewGroup.addView(view);
        return viewGroup;
    }

    private void loadType() {
        // Runs after createTextField, so any icon is added to the right of the text. The matched
        // value picks one icon URL under ICON_ROOT; for example, the RSS value loads ICON_ROOT +
        // "/dest_rss.png".
        final Integer destType = getResponseData().getDestType();
        // A missing or unknown destination type adds no right icon.
        if (destType == null) {
            return;
        } else if (destType.equals(DestinationType.DestinationType_rss.getValue())) {
            getTypeIcon(RSS_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_twitter.getValue())) {
            getTypeIcon(TWITTER_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_webSite.getValue())) {
            getTypeIcon(WEB_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_audio.getValue())) {
            getTypeIcon(AUDIO_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_video.getValue())) {
            getTypeIcon(VIDEO_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_appStore.getValue())) {
            getTypeIcon(APPSTORE_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_call.getValue())) {
            getTypeIcon(CALL_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_iTunes.getValue())) {
            getTypeIcon(ITUNES_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_custom.getValue())) {
            getTypeIcon(CUSTOM_TYPE);
        } else if (destType.equals(DestinationType.DestinationType_inAppPurchase.getValue())) {
            getTypeIcon(INAPP_TYPE);
        }
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        // Always a banner; this adaptor has no interstitial mode.
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

	@Override
	public boolean supports(String action) {
		return true;
	}

	@Override
	public View precacheAd() {
		return getNewAd();
	}
}
