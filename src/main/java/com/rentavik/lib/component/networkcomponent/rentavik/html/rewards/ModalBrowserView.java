/*
 * Shows a web page in a vertical layout: a RewardsView on top takes the spare height, above a
 * black bar of buttons. One constructor loads an HTML string against a base URL and shows only a
 * Close button; the other loads a URL and can add Back, Forward and Open external buttons. The
 * constructors must set the navigation flag, then call createButtons, then layout, because layout
 * adds the buttons that createButtons made. The view scales in when attached; Close scales it out
 * and calls the close listener; destroy waits for an attached animation to end before destroying
 * the web view.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

@SuppressLint("ViewConstructor")
final class ModalBrowserView extends LinearLayout implements View.OnClickListener {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private LinearLayout mButtonsContainer;
    private Button mBackButton;
    private Button mNextButton;
    private Button mCloseButton;
    private Button mOpenExternalButton;
    private OnClickListener mCloseListener;
    /**
     * Set by destroy when an animation is attached; onAnimationEnd runs it once and then clears
     * it.
     */
    private Runnable mDestroyCallback;
    /**
     * False unless the URL constructor sets it, so the HTML constructor never creates the
     * navigation buttons.
     */
    private boolean mShowNavigationControls;
    RewardsView mRewardsView;

    ModalBrowserView(Context context, String sourceString, String baseUrl) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        createButtons(context);
        layout(context);
        mRewardsView.loadDataWithBaseURL(baseUrl, sourceString, null, "utf-8", null);
    }

    ModalBrowserView(Context context, String url, boolean showNavigationControls) {
        super(context);

        // The flag must be set before createButtons and layout, because both read it to decide
        // which buttons exist and get added.
        mShowNavigationControls = showNavigationControls;
        setOrientation(LinearLayout.VERTICAL);
        createButtons(context);
        layout(context);
        mRewardsView.loadUrl(url);
    }

    @SuppressWarnings("deprecation")
    private void layout(Context context) {
        mButtonsContainer = new LinearLayout(context);
        int fillparentVal = Utils.getFillparentValue();
        mButtonsContainer.setLayoutParams(new LinearLayout.LayoutParams(fillparentVal,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);

        mRewardsView = new RewardsView(context);

        RewardsView webView = mRewardsView;
        webView.setWebViewClient(new WebViewClient());
        // Weight 1 lets the web view take all the height the button bar leaves.
        webView.setLayoutParams(new LinearLayout.LayoutParams(fillparentVal,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        addView(mRewardsView);

        if (mShowNavigationControls) {
            mButtonsContainer.addView(mBackButton);
            mButtonsContainer.addView(mNextButton);
            // Weight 1 makes Open external stretch over the width left by Back and Forward, which
            // pushes Close to the right end.
            mButtonsContainer.addView(mOpenExternalButton, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(mButtonsContainer);
        // Close is added last, so it always sits after any navigation buttons.
        mButtonsContainer.addView(mCloseButton);
        mButtonsContainer.setBackgroundColor(Color.BLACK);
    }

    private void createButtons(Context context) {
        mCloseButton = new Button(context);
        String closeText = "Close";
        mCloseButton.setText(closeText);
        mCloseButton.setOnClickListener(this);
        if (mShowNavigationControls) {
            mBackButton = new Button(context);
            mBackButton.setText("Back");
            mBackButton.setOnClickListener(this);

            mNextButton = new Button(context);
            mNextButton.setText("Forward");
            mNextButton.setOnClickListener(this);

            mOpenExternalButton = new Button(context);
            mOpenExternalButton.setText("Open external");
            mOpenExternalButton.setOnClickListener(this);
        }
        else {
            // With no other buttons in the bar, Close is stretched to the full width.
            int fillparentVal = Utils.getFillparentValue();
            mCloseButton.setLayoutParams(new LinearLayout.LayoutParams(fillparentVal,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public void onClick(View v) {
        if (v == mBackButton) {
            mRewardsView.goBack();
        } else if (v == mNextButton) {
            mRewardsView.goForward();
        } else if (v == mCloseButton && mCloseListener != null) {
            // Any running animation, such as the scale-in, is replaced by the shrink.
            this.clearAnimation();
            startAnimation(getFadeOutAnimation());
            mCloseListener.onClick(this);
        } else if (v == mOpenExternalButton) {
            try {
                // Opens the page the web view shows now, which may differ from the first URL after
                // navigation; if no app handles it, the error is only logged.
                Intent externalIntent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(mRewardsView.getUrl()));
                getContext().startActivity(externalIntent);
            } catch (ActivityNotFoundException anfe) {
                LOG.logError("ModalBrowserView", anfe.getMessage());
            }
        }
    }

    private static Animation getFadeOutAnimation() {
        // Shrinks from full size to nothing around the view's centre over 300 ms; the scale-in
        // below is the same in reverse.
        Animation modalFadeOutAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        modalFadeOutAnimation.setDuration(300);
        return modalFadeOutAnimation;
    }

    private static Animation getFadeInAnimation() {
        Animation modalFadeInAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        modalFadeInAnimation.setDuration(300);
        return modalFadeInAnimation;
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs on every attach, so each reattach scales the view in again.
        startAnimation(getFadeInAnimation());
        super.onAttachedToWindow();
    }

    void destroy() {
        // If an animation is attached, destroying the web view is deferred to onAnimationEnd so it
        // is not torn down mid-animation.
        if (getAnimation() != null) {
            mDestroyCallback = new Runnable() {
                public void run() {
                    mRewardsView.destroy();
                }
            };
            return;
        }
        mRewardsView.destroy();
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (mDestroyCallback != null) {
            mDestroyCallback.run();
            mDestroyCallback = null;
        }
    }

    void setCloseListener(OnClickListener listener) {
        this.mCloseListener = listener;
    }

    @SuppressWarnings("javadoc")
    RewardsView getRewardsView() {
        return this.mRewardsView;
    }
}
