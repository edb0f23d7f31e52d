/*
 * Builds and configures the WebView that shows one ad response. createImplementation records the
 * fullscreen flag and the required callback, then doCreate picks an ORMMA, MRAID, rewards or plain
 * UiSafeWebView from the response data's ad type, data type and destination type. It hands the new
 * view to the matching callback method, then applies shared settings: background color from the
 * full response, clickable, interstitial flag, no scrolling or zoom, JavaScript and plugins on, no
 * saved passwords or form data.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.OrmmaView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.rewards.RewardsView;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.UiSafeWebView;
import com.rentavik.lib.util.Utils;

public class WebViewFactory2 {

    /** common tag for logging */
    private static final String TAG = WebViewFactory2.class.getSimpleName();

    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Provides ability to configure the implementation
     *
     */
    interface IFactoryCallback {
        /**
         * Updates {@link RewardsView} with a specific implementation
         */
        void rewardsViewCreated(final RewardsView view);
        /**
         * Updates {@link OrmmaView} with a specific implementation
         */
        void ormmaViewCreated(final OrmmaView view);
        /**
         * Updates {@link MraidView} with a specific implementation
         */
        void mraidViewCreated(final MraidView view);
        /**
         * Updates the default {@link UiSafeWebView} with a specific implementation
         * 
         * @param wview default view for current webView
         */
        void defaultViewCreated(final UiSafeWebView wview);
    }

    private final ResponseData mRdata;
    private final ResponseBean mFullResponse;
    private final Context mContext;
    /**
     * Set at the start of doCreate and nulled at its end, so the create methods see a callback
     * only while one creation runs.
     */
    private IFactoryCallback mVisitor;
    /**
     * Assigned by exactly one create method per creation and then configured by doCreate; a later
     * creation replaces it.
     */
    private UiSafeWebView mWebView;
    /**
     * Read by isRewards, so it must hold the current call's value before createImplementation
     * runs.
     */
    private boolean mCreateForFullscreen;

    public WebViewFactory2(Context context, ResponseData rData, ResponseBean rFullResponse) {
        mContext = context;
        mRdata = rData;
        mFullResponse = rFullResponse;
    }

    public void createImplementation(IFactoryCallback callback, boolean fullscreenCreative) {
        Utils.checkNotNull(callback, "factory callback must not be null");
        // Stored before doCreate because the choice of view type depends on it.
        mCreateForFullscreen = fullscreenCreative;
        doCreate(callback);
    }

    /**
     * Creates a web view for specific ad type
     * 
     * @param visitor an implementation of callback that may alter the creation process
     */
    private void doCreate(IFactoryCallback visitor) {
        mVisitor = visitor;
        createImplementation();

        // Follows createImplementation because mWebView has no view for this creation until a
        // create method assigns one.
        setBackgroundColor(mWebView);
        mWebView.setClickable(true);
        /**
         * tells the created view whether it is used as an interstitial
         */
        mWebView.setInterstitial(mCreateForFullscreen);
        mWebView.setScrollContainer(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings ws = mWebView.getSettings();

        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        ws.setJavaScriptEnabled(true);
        ws.setPluginsEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);

        mVisitor = null;
    }

    private void createImplementation() {
        // Order decides ties: an ad type that passes both checks gets an OrmmaView, and rewards is
        // tested only when neither matches.
        if (Utils.isOrmma(mRdata.getAdType())) {
            createOrmma();
        } else if (Utils.isMraid(mRdata.getAdType())) {
            createMraid();
        } else if (isRewards()) {
            createRewards();
        } else {
            createDefault();
        }
    }

    private void createDefault() {
        UiSafeWebView wview = new UiSafeWebView(mContext);
        if (mVisitor != null) {
            mVisitor.defaultViewCreated(wview);
        }
        // The default and MRAID paths assign mWebView after the callback, so during their callback
        // mWebView still holds any earlier view; rewards and ORMMA assign it first.
        mWebView = wview;
    }

    private void createMraid() {
        MraidView mview = new MraidView(mContext);

        // A null value leaves MraidView's own close-button delay; a value of 5 becomes 5000.
        Integer skipTime = mRdata.getSkipButtonActivationTime();
        if (skipTime != null) {
            // it should be in ms
            mview.setCloseButtonShowDelay(skipTime * 1000);
        }

        if (mVisitor != null) {
            mVisitor.mraidViewCreated(mview);
        }

        mWebView = mview;
    }

    private void createRewards() {
        RewardsView rView = new RewardsView(mContext);
        mWebView = rView;

        if (mVisitor != null) {
            mVisitor.rewardsViewCreated(rView);
        }
    }

    private void createOrmma() {
        OrmmaView ormmaView = new OrmmaView(mContext);
        mWebView = ormmaView;
        
        if (mVisitor != null) {
            mVisitor.ormmaViewCreated((OrmmaView) mWebView);
        }
    }

    private boolean isRewards() {
        Integer dataType = mRdata.getDataType();
        boolean result = Utils.isRewards(dataType);

        // A non-fullscreen creative counts as rewards only through its data type. A fullscreen one
        // also counts when its destination type equals one of six Offer values. A null destType
        // matches none of the equals calls and so stays false.
        if (!result && mCreateForFullscreen) {
            Integer destType = mRdata.getDestType();
            result = DestinationType.OfferCustom.getValue().equals(destType) ||
                    DestinationType.OfferDownload.getValue().equals(destType) ||
                    DestinationType.OfferFlipbook.getValue().equals(destType) ||
                    DestinationType.OfferPromotion.getValue().equals(destType) ||
                    DestinationType.OfferShare.getValue().equals(destType) ||
                    DestinationType.OfferWatch.getValue().equals(destType);
        }

        return result;
    }

    private void setBackgroundColor(WebView view) {
        ResponseBean.Color response = mFullResponse.getColor();
        if (response != null) {
            // If the color map has no usable "bg" hex, getColorFromHex returns null in the checked
            // case and the view keeps its default background.
            String colorHex = response.get("bg");
            Integer bgColor = Utils.getColorFromHex(colorHex);
            if (bgColor != null) {
                LOG.logDebug(TAG, "Setting {0} background color to a web view", colorHex);
                view.setBackgroundColor(bgColor);
            }
        }
    }
}
