/*
 * Builds a full-size ad screen: a vertical layout with a dark control bar on top, holding a Done
 * button at the left and a progress spinner at the right, above a JavaScript-enabled WebView that
 * fills the rest. The WebView's client intercepts every navigation. URLs whose file extension maps
 * to a video MIME type go to an external viewer, tel, mailto, geo and sms links go to other apps
 * through intents, and the rest load in the same WebView. Page starts, page finishes, link schemes
 * and Done clicks go to one optional listener set through setListener, and each callback checks it
 * for null first.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elmelia.client.android.ElmeliaUtils.ElmeliaLogger;

final class ElmeliaAdView extends LinearLayout {
    private WebView webView = null;
    private Activity activity = null;
    private RelativeLayout controlsLayout;
    private ProgressBar progressBar;
    private View loadingView;
    private View controlView;
    private Button doneButton;
    private ViewGroup.LayoutParams webLayoutParams;
    /**
     * Stays null until setListener is called, and every call site tests for null, so any event
     * raised before that is dropped.
     */
    private ElmeliaAdView.AdListener2 listener;
    
    public ElmeliaAdView(Activity act) {
        this(act, null, null, null);
    }
    
    private ElmeliaAdView(final Activity act, final View loadingView1, final View controlView1, final ViewGroup.LayoutParams webLayoutParams1) {
        super(act);

        activity = act;
        controlView =  null;
        loadingView =  null;
        // Fill-parent height lets the WebView, added after the wrap-content control bar, take all
        // of the remaining vertical space.
        this.webLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        
        
        this.webView = new WebView(act) {
        };
        // Passing true removes disk files too, and the WebView cache is shared by the whole app,
        // so every construction of this view empties it.
        webView.clearCache(true);
        webView.setBackgroundColor(Color.BLACK);
        webView.setId(0x100002);
        ElmeliaLogger.debug(this, "THIS IS MY BUSINESS");
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The MIME type is guessed from the URL's extension only. For example, a URL
                // ending in clip.mp4 gives mp4 and then video/mp4, while an unknown or missing
                // extension gives null.
                String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                
                ElmeliaLogger.debug(this, "URL = "+url+"\tMIMETYPE = "+mimeType);
                boolean launched = launchVideo(url, mimeType);
                // When no external player took the URL, the previous page's content is blanked
                // while the new one loads; the listener hears of the start in both cases.
                if (!launched) {
                    view.clearView();
                }
                if (listener != null)
                    listener.onPageStarted2(url);
            }
            
            // Returns true only when the MIME type starts with video/ and some activity accepted
            // the ACTION_VIEW intent; a non-video type or no handler gives false, so the caller
            // falls back to its own handling.
            private boolean launchVideo(String url, String mimeType) {
                if (mimeType != null && mimeType.startsWith("video/")) {
                    ElmeliaLogger.debug(this, "Launching VIEW for video URL...");
              
                    Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    myIntent.setDataAndType(Uri.parse(url), mimeType);
                    try {
                        activity.startActivity(myIntent);
                    } catch (ActivityNotFoundException e) {
                        ElmeliaLogger.debug(this, "No activity for video URL "+url);
                        return false;
                    }
              
                    return true;
                }
                return false;
            }

            @Override 
            public void onPageFinished(WebView view, String url) {
                
                if (listener != null)
                    listener.onPageFinished2(url);
            }
            
            // Always returns true, so the WebView never follows a link by itself: each case either
            // hands the URL to another app or, in the final branch, loads it explicitly. Prefixes
            // are tested in order and the first match wins.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ElmeliaLogger.debug(this, "LOADING URL = "+url);
                ElmeliaLogger.debug(this, "Listener = "+listener);
            
                if (url.startsWith("replay:")) {
                    // Replay links are only reported to the listener.
                } else if (url.startsWith("tel:")) {
                    ElmeliaLogger.debug(this, "Launching dialer for "+url);
            
                    Intent intent = Intent.createChooser(new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url)), "Choose Dialer");
                    activity.startActivity(intent);
            
                } else if (url.startsWith("mailto:")) {
                    ElmeliaLogger.debug(this, "Launching mailer for "+url);
            
                    Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                            Uri.parse(url)), "Send Message");
                    activity.startActivity(intent);
                }
            
                else if (url.startsWith("geo:0,0?q=")) {
                    // Only geo links starting with the 0,0?q= prefix reach this branch; other geo
                    // URLs fall through to the last branch and are loaded in the WebView.
                    ElmeliaLogger.debug(this, "Launching app for "+url);
                    Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url)), "Choose Viewer");
                    activity.startActivity(intent);
                } else if (url.startsWith("sms")) {
                    // The prefix test also matches smsto: and similar schemes. The address is
                    // everything after the first colon, e.g. sms:12345 gives 12345, and a missing
                    // SMS app is only logged.
                    ElmeliaLogger.debug(this, "Launching sms app for "+url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Get address
                    intent.putExtra("address", url.substring(url.indexOf(":") + 1));
                    intent.setType("vnd.android-dir/mms-sms");
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ElmeliaLogger.debug(this, "No sms app for "+url);
                    }
                } else {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    
                    ElmeliaLogger.debug(this, "URL = "+url+"\tMIMETYPE = "+mimeType);
                    // A video URL is launched externally and never loaded here; anything else is
                    // loaded, which then runs onPageStarted and its own video check again.
                    boolean launched = launchVideo(url, mimeType);
                    if (!launched) {
                        view.loadUrl(url);
                    }
                }
                // The scheme is the text up to and including the first colon, e.g. tel:12345 gives
                // tel:. A URL without a colon gives an empty string, since indexOf returns -1.
                // Every intercepted URL is reported, replay: links included.
                if (listener != null)
                    listener.onSchemeUrl(url.substring(0, url.indexOf(":") + 1));
                return true;
            }
        });
        
        this.webView.setWebChromeClient(new WebChromeClient() {

            // Acts only when the loading view is a ProgressBar, which the constructor always makes
            // it. Any progress below 100 shows the control bar again, so hideControls lasts only
            // until the next load reports progress.
            public void onProgressChanged(WebView view, int progress) {
                if (loadingView instanceof ProgressBar) {
                    if (progress == 100) {
                        (loadingView).setVisibility(View.INVISIBLE);
                    } else {
                        controlsLayout.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);

        progressBar = new ProgressBar(activity);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(30, 30));
        progressBar.setIndeterminate(true);
        progressBar.setClickable(false);
        progressBar.setVisibility(View.INVISIBLE);

        doneButton = new Button(activity);
        doneButton.setText("Done");
        {
            // The pressed state uses the same two colours in reverse order, giving an inverted
            // gradient while the button is held.
            final int[] gradientColors = { 0xAA7A9DEA, 0xAA2463DE };
            final GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    gradientColors);
            grad.setCornerRadius(10);
            final GradientDrawable current = grad;
            final int[] gradientColorsHot = { 0xAA2463DE, 0xAA7A9DEA };
            final GradientDrawable gradHot = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    gradientColorsHot);
            gradHot.setCornerRadius(10);
            final GradientDrawable hot = gradHot;
            StateListDrawable sld = new StateListDrawable();
            int[] pressed = { android.R.attr.state_pressed };
            int[] focused = {};
            // The empty state set matches every state, so the pressed entry must be added first;
            // StateListDrawable uses the first entry that matches.
            sld.addState(pressed, hot);
            sld.addState(focused, current);
            doneButton.setBackgroundDrawable(sld);
        }
        doneButton.setPadding(10, 0, 10, 0);
        doneButton.setTextColor(0xffffffff);
        doneButton.setClickable(true);
        doneButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onDoneClicked();
            }
        });
        
        this.controlsLayout = new RelativeLayout(activity);
        
        // Both fields are null at this point, so these defaults apply: the spinner becomes the
        // loading view and the Done button becomes the control view.
        if (loadingView == null) {
            this.loadingView = progressBar;
        }
        if (controlView == null) {
            this.controlView = doneButton;
        }
        
        {
            final int[] darkGradientColors = { 0xFF5A5A5A, 0xFF020202 };
            final GradientDrawable darkGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    darkGradientColors);
            controlsLayout.setBackgroundDrawable(darkGradient);
        }
        
        RelativeLayout.LayoutParams controlViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        controlViewParams.setMargins(10, 4, 0, 4);
        // Added with no alignment rules, so the control view sits at the bar's left edge, offset
        // by the 10 px left margin.
        controlsLayout.addView(this.controlView, controlViewParams);

        {
            // Copies the loading view's own size, the 30 by 30 set on the progress bar earlier,
            // and pins it to the bar's right edge.
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(this.loadingView.getLayoutParams());
            progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            controlsLayout.addView(this.loadingView, progressParams);
        }
        
        this.setOrientation(VERTICAL);
        // The order of the addView calls gives the vertical stacking: the bar first, then the
        // WebView below it.
        addView(controlsLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        addView(webView, webLayoutParams);
        
        this.setId(1232);
    }
    
    public final void setListener(final ElmeliaAdView.AdListener2 listener) {
        this.listener = listener;
    }
    
    public final void loadUrl(final String url) {
        webView.loadUrl(url);
    }
    
    public final WebView getWebView() {
        return webView;
    }
    
    /**
     * GONE takes the bar out of the layout, so the WebView grows into its space until
     * onProgressChanged shows the bar again.
     */
    public final void hideControls() {
        controlsLayout.setVisibility(View.GONE);
    }
    
    /**
     * Also restores the control view, which hideControlView may have made invisible.
     */
    public final void showControls() {
        controlsLayout.setVisibility(View.VISIBLE);
        controlView.setVisibility(View.VISIBLE);
    }
    
    /**
     * INVISIBLE keeps the view's space, so the bar keeps its height and only the control view
     * disappears.
     */
    public final void hideControlView(final int ms) {
        controlView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * onSchemeUrl receives only the scheme prefix with its colon, while the two page callbacks
     * receive the full URL.
     */
    interface AdListener2 {
        void onPageStarted2(String url);
        
        void onDoneClicked();
        
        void onSchemeUrl(String scheme);
        
        void onPageFinished2(String url);
    }
    
    /**
     * Exposes the object to page JavaScript under the given name; the constructor enables
     * JavaScript, and the WebView applies the interface to pages loaded after this call.
     */
    public final void addJsInterface(final Object object, final String name) {
        webView.addJavascriptInterface(object, name);
    }
}
