package com.rentavik.lib.component.networkcomponent.rentavik.html.ormma;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.rentavik.html.IRichMediaAdListener;
import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingAwareWebView;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.SafeRunnable;
import com.rentavik.lib.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Web view for ORMMA ads. Inline content is wrapped with the ORMMA scripts by
 * {@link OrmmaAssetController}; the scripts call this view through the JavaScript interface
 * {@value #BRIDGE_NAME} (open, expand, resize, close, show, hide, playAudio, playVideo) and the
 * asset controller through {@value #ASSET_BRIDGE_NAME}. Native changes reach the page as
 * {@code ormmaview.fireChangeEvent({...})} and {@code ormmaview.fireReadyEvent()}.
 * Expand and resize change the size of this view in place (an expand URL is loaded into it);
 * close returns it to its default size and content, or hides it when it already has that size.
 */
public class OrmmaView extends LoadingAwareWebView {

    /**
     * Actions the view starts {@link OrmmaActionHandler} for.
     */
    public enum ACTION {
        PLAY_AUDIO, PLAY_VIDEO
    }

    private enum State {
        DEFAULT, RESIZED, EXPANDED, HIDDEN
    }

    /**
     * The ORMMA scripts look up these names, so renaming one breaks the script side.
     */
    static final String BRIDGE_NAME = "rentavikBridge";
    static final String ASSET_BRIDGE_NAME = "rentavikAssetBridge";
    private static final String JS_BRIDGE = "ormmaview";

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = OrmmaView.class.getSimpleName();

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final OrmmaAssetController mAssetController;
    private IRichMediaAdListener mListener;
    private State mState = State.DEFAULT;
    /**
     * Events reach the page only while this is true. Calls made while a page loads are dropped,
     * not queued.
     */
    private volatile boolean mPageLoaded;
    private int mDefaultWidth;
    private int mDefaultHeight;
    /**
     * The ad's own content, loaded again on close when an expand showed a URL in its place.
     */
    private String mBaseUrl;
    private String mContent;
    /**
     * True while an expand URL has replaced the ad's content. close then reloads mBaseUrl and
     * mContent.
     */
    private boolean mShowsExpandUrl;

    private class OrmmaWebClient extends WebViewClientWrapper {
        OrmmaWebClient(final WebViewClient origClient) {
            super(origClient);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Events stay off until the new page, including an expand URL, has finished loading.
            mPageLoaded = false;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            mPageLoaded = true;
            // The state is sent before the ready event, so ready handlers already see the current
            // state, e.g. 'expanded' after an expand URL loads.
            fireEvent("fireChangeEvent({state:'" + stateName() + "'});");
            fireEvent("fireReadyEvent();");
            if (mListener != null) {
                mListener.onReady();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // With a listener, every navigation goes to it and the web view never loads the URL
            // itself.
            if (mListener != null) {
                mListener.onClick(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    public OrmmaView(final Context context) {
        super(context);
        mAssetController = new OrmmaAssetController(this, context);
        setScrollContainer(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Methods marked JavascriptInterface are called on a WebView background thread, not the UI
        // thread. That is why each bridge method posts its work to mUiHandler.
        addJavascriptInterface(this, BRIDGE_NAME);
        addJavascriptInterface(mAssetController, ASSET_BRIDGE_NAME);
    }

    public IRichMediaAdListener getListener() {
        return mListener;
    }

    public void setListener(final IRichMediaAdListener listener) {
        mListener = listener;
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        // Any client, including the first one, is wrapped so that the page-loaded flag and the
        // ready events always work.
        super.setWebViewClient(new OrmmaWebClient(client));
    }

    @Override
    public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType,
            final String encoding, final String historyUrl) {
        // The unwrapped content is kept so close can load it again. The ORMMA wrap is added anew
        // on every load.
        mBaseUrl = baseUrl;
        mContent = data;
        final String wrapped = mAssetController.prepareWrappedContentString(data, null);
        super.loadDataWithBaseURL(baseUrl, wrapped, mimeType, encoding, historyUrl);
    }

    @Override
    public void onDestroy(final Activity activity) {
        // Runs only once. Exceptions are logged, not rethrown, so a failing teardown does not
        // crash the caller.
        if (!wasDestroyed()) {
            try {
                super.onDestroy(activity);
                mAssetController.stopAllListeners();
                destroy();
            } catch (Exception e) {
                LOG.logThrowable(TAG, e);
            }
        }
    }

    @JavascriptInterface
    public void open(final String url) {
        mUiHandler.post(new SafeRunnable(this) {
            @Override
            public void doRun() {
                LOG.logDebug(TAG, "Executing 'open' {0}", url);
                if (mListener != null) {
                    mListener.onClick(url);
                } else {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        LOG.logError(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void expand(final String dimensions, final String url, final String properties) {
        mUiHandler.post(new SafeRunnable(this) {
            @Override
            public void doRun() {
                LOG.logDebug(TAG, "Executing 'expand' {0}", dimensions);
                // Expand is allowed only from DEFAULT. A second expand, or an expand while resized
                // or hidden, gets an error event and changes nothing.
                if (mState != State.DEFAULT) {
                    fireError("expand", "Can expand only from the default state");
                    return;
                }
                // Dimensions arrive in density independent pixels and come back scaled. Missing or
                // invalid JSON gives 0 by 0, which fills the parent.
                final OrmmaController.Dimensions d = parseDimensions(dimensions);
                changeSize(d == null ? 0 : d.width, d == null ? 0 : d.height);
                // The state is set even when no URL is given; the view then just grows around the
                // current content.
                if (url != null && url.length() > 0) {
                    mShowsExpandUrl = true;
                    loadUrl(url);
                }
                setState(State.EXPANDED);
                if (mListener != null) {
                    mListener.onExpand();
                }
            }
        });
    }

    @JavascriptInterface
    public void resize(final int width, final int height) {
        mUiHandler.post(new SafeRunnable(this) {
            @Override
            public void doRun() {
                LOG.logDebug(TAG, "Executing 'resize' {0}x{1}", width, height);
                if (mState != State.DEFAULT && mState != State.RESIZED) {
                    fireError("resize", "Can resize only from the default or resized state");
                    return;
                }
                // Resize can repeat from RESIZED. changeSize keeps the size saved on leaving
                // DEFAULT, so close restores the original size.
                changeSize((int) Utils.scale(width), (int) Utils.scale(height));
                setState(State.RESIZED);
                if (mListener != null) {
                    mListener.onResize();
                }
            }
        });
    }

    @JavascriptInterface
    public void close() {
        mUiHandler.post(new SafeRunnable(this) {
            @Override
            public void doRun() {
                LOG.logDebug(TAG, "Executing 'close' in state {0}", stateName());
                // Close steps back one level: EXPANDED or RESIZED returns to DEFAULT, DEFAULT
                // hides the view, and HIDDEN ignores the call.
                switch (mState) {
                case EXPANDED:
                    restoreSize();
                    if (mShowsExpandUrl) {
                        mShowsExpandUrl = false;
                        // Goes through the overriding loadDataWithBaseURL, so the content is
                        // wrapped again with the ORMMA scripts.
                        loadDataWithBaseURL(mBaseUrl, mContent, null, "utf-8", null);
                    }
                    setState(State.DEFAULT);
                    if (mListener != null) {
                        mListener.onExpandClose();
                    }
                    break;
                case RESIZED:
                    restoreSize();
                    setState(State.DEFAULT);
                    if (mListener != null) {
                        mListener.onResizeClose();
                    }
                    break;
                case DEFAULT:
                    doHide();
                    break;
                default:
                    break;
                }
            }
        });
    }

    @JavascriptInterface
    public void show() {
        mUiHandler.post(new SafeRunnable(this) {
            @Override
            public void doRun() {
                // Show acts only from HIDDEN and always returns to DEFAULT, not to a former
                // expanded or resized size.
                if (mState == State.HIDDEN) {
                    setVisibility(View.VISIBLE);
                    setState(State.DEFAULT);
                    if (mListener != null) {
                        mListener.onShow();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void hide() {
        mUiHandler.post(new SafeRunnable(this) {
            @Override
            public void doRun() {
                // The size is restored before hiding, so a later show comes back at the default
                // size.
                if (mState == State.EXPANDED || mState == State.RESIZED) {
                    restoreSize();
                }
                if (mState != State.HIDDEN) {
                    doHide();
                }
            }
        });
    }

    @JavascriptInterface
    public void playAudio(final String url, final String properties) {
        startAction(ACTION.PLAY_AUDIO, url, properties, null);
    }

    @JavascriptInterface
    public void playVideo(final String url, final String properties, final String position) {
        startAction(ACTION.PLAY_VIDEO, url, properties, position);
    }

    private void startAction(final ACTION action, final String url, final String properties,
            final String position) {
        mUiHandler.post(new SafeRunnable(this) {
            @Override
            public void doRun() {
                LOG.logDebug(TAG, "Executing {0} {1}", action, url);
                // player_properties is always present, with default values when the ad sent none.
                // expand_dimensions is present only when a position was given.
                final Intent intent = new Intent(getContext(), OrmmaActionHandler.class);
                intent.putExtra("action", action.name());
                intent.putExtra("expand_url", url);
                intent.putExtra("player_properties", parsePlayerProperties(properties));
                final OrmmaController.Dimensions d = parseDimensions(position);
                if (d != null) {
                    intent.putExtra("expand_dimensions", d);
                }
                try {
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LOG.logError(TAG, e.getMessage());
                    // The action name goes to the page in upper case, e.g. 'PLAY_VIDEO'.
                    fireError(action.name(), "Player activity is not available");
                }
            }
        });
    }

    private void doHide() {
        // INVISIBLE, not GONE, so the view keeps its place in the layout.
        setVisibility(View.INVISIBLE);
        setState(State.HIDDEN);
        if (mListener != null) {
            mListener.onHide();
        }
    }

    /**
     * Sets the view size in pixels; zero or less fills the parent.
     */
    private void changeSize(final int width, final int height) {
        final ViewGroup.LayoutParams lp = getLayoutParams();
        // With no layout params set, the size is left as it is.
        if (lp == null) {
            return;
        }
        // The default size is recorded only when leaving DEFAULT. Otherwise a second resize would
        // save the resized size as the default.
        if (mState == State.DEFAULT) {
            mDefaultWidth = lp.width;
            mDefaultHeight = lp.height;
        }
        // Example: changeSize(0, 250) makes the width fill the parent and sets the height to 250
        // pixels.
        lp.width = width > 0 ? width : Utils.getFillparentValue();
        lp.height = height > 0 ? height : Utils.getFillparentValue();
        setLayoutParams(lp);
    }

    private void restoreSize() {
        final ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.width = mDefaultWidth;
        lp.height = mDefaultHeight;
        setLayoutParams(lp);
    }

    private void setState(final State state) {
        mState = state;
        fireEvent("fireChangeEvent({state:'" + stateName() + "'});");
    }

    private String stateName() {
        // Locale.US keeps the names plain lower-case ASCII, e.g. 'expanded', whatever the device
        // locale.
        return mState.name().toLowerCase(Locale.US);
    }

    private void fireError(final String action, final String message) {
        // message and action are placed inside single-quoted script literals, so they must contain
        // no single quote.
        fireEvent("fireErrorEvent('" + message + "','" + action + "');");
    }

    private void fireEvent(final String call) {
        // The window check keeps the call harmless on a page that has no ORMMA script.
        if (mPageLoaded && !wasDestroyed()) {
            loadUrl("javascript:if (window." + JS_BRIDGE + ") " + JS_BRIDGE + "." + call);
        }
    }

    /**
     * Reads {x, y, width, height} in density independent pixels; null when there is no object.
     */
    static OrmmaController.Dimensions parseDimensions(final String json) {
        // A null or empty string gives null. Invalid JSON is logged and also gives null. Missing
        // keys read as 0.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            final JSONObject object = new JSONObject(json);
            final OrmmaController.Dimensions d = new OrmmaController.Dimensions();
            d.x = (int) Utils.scale(object.optInt("x"));
            d.y = (int) Utils.scale(object.optInt("y"));
            d.width = (int) Utils.scale(object.optInt("width"));
            d.height = (int) Utils.scale(object.optInt("height"));
            return d;
        } catch (JSONException e) {
            LOG.logError(TAG, "Wrong dimensions {0}", json);
            return null;
        }
    }

    /**
     * Reads the ORMMA player properties {autoplay, controls, loop, audio: 'muted'}.
     */
    static OrmmaController.PlayerProperties parsePlayerProperties(final String json) {
        // Invalid JSON leaves all defaults in place. Audio counts as muted only for the exact
        // value "muted".
        final OrmmaController.PlayerProperties props = new OrmmaController.PlayerProperties();
        if (json != null && json.length() > 0) {
            try {
                final JSONObject object = new JSONObject(json);
                props.autoPlay = object.optBoolean("autoplay", props.autoPlay);
                props.showControl = object.optBoolean("controls", props.showControl);
                props.doLoop = object.optBoolean("loop", props.doLoop);
                props.audioMuted = "muted".equals(object.optString("audio"));
            } catch (JSONException e) {
                LOG.logError(TAG, "Wrong player properties {0}", json);
            }
        }
        return props;
    }
}
