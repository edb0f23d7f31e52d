/*
 * Plays a page's HTML5 video in a native VideoView that temporarily takes the WebView's place in
 * its parent. After each page load the view injects JavaScript helpers; when the injected play
 * function runs, it raises an alert carrying the video source, and the chrome client routes that
 * alert to dispatchAction. dispatchAction parses the URL, swaps in a VideoViewPane and starts
 * playback. Once prepared, a background loop posts progress once a second, rewriting a JavaScript
 * dummy object and firing synthetic timeupdate events; completion fires timeupdate and ended.
 * destroyVideoView tears playback down and restores the WebView, and the lifecycle callbacks and
 * back key call into it.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.NoForwardMediaController;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.ChromeClientWrapper;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;
import com.rentavik.lib.util.LoggerExt;

/**
 * This class provide functionality of HTML5 video.
 */
public class CustomHTML5VideoView extends WebView implements IActivityLifeCycleAware, OnPreparedListener, OnCompletionListener {

    final static LoggerExt LOG = LoggerExt.getInstance();
    final static String TAG = "CustomHTML5VideoView";
    /**
     * Separator between the "pVideo" prefix and a quoted source, so "pVideo=\"a.mp4\"" splits into
     * "pVideo" and "a.mp4\"".
     */
    private static final String SPLITTER = "=\"";
    private static final String PLAY = "pVideo";
    /**
     * Non-null only while a video is open; most methods use it as the "video showing" flag.
     */
    private VideoViewPane mVideoLayout;
    /**
     * Container the WebView sat in when the video opened; the video pane is added to it and the
     * WebView is put back into it.
     */
    private ViewGroup mParent;
    boolean mIsDestroyed;
    /**
     * Volatile because the progress thread reads it while the UI thread sets it; true ends that
     * thread's loop.
     */
    volatile boolean mStopped;
    /**
     * Duration in milliseconds, replaced by 1000 when the player reports 0, so later comparisons
     * and script values never use zero.
     */
    volatile int mDuration;

    /**
     * Full-size frame holding the VideoView with a centred spinner over it; createVideoLayout must
     * run before getVView returns a view.
     */
    private static class VideoViewPane extends FrameLayout {
        private volatile VideoView mVView;
        private FrameLayout mProgressDialog;
        NoForwardMediaController mController;

        VideoViewPane(Context context) {
            super(context);
        }

        private void createLoadingView() {
            Context context = getContext();
            mProgressDialog = new FrameLayout(context);
            ProgressBar pBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            FrameLayout.LayoutParams previewFLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            pBar.setLayoutParams(previewFLayoutParams);
            mProgressDialog.addView(pBar);
            pBar.willNotCacheDrawing();
        }

        /**
         * Create video view to start support.
         * 
         * @param onPrep
         *            {@link OnPreparedListener}.
         * @param onCompl
         *            {@link OnCompletionListener}.
         */
        void createVideoLayout(OnPreparedListener onPrep, OnCompletionListener onCompl) {
            Context context = getContext();
            // Hides the media controller on configuration changes such as rotation so it is not
            // left showing over the re-laid-out video.
            mVView = new VideoView(context) {

                @Override
                protected void onConfigurationChanged(Configuration newConfig) {
                    super.onConfigurationChanged(newConfig);
                    if (mController != null) {
                        mController.hide();
                    }
                }
            };
            mVView.setOnPreparedListener(onPrep);
            mController = new NoForwardMediaController(context);
            mVView.setMediaController(mController);
            mVView.setOnCompletionListener(onCompl);
            addView(mVView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER));
            // The spinner is added after the video so it draws on top until hideProgress removes
            // it once the player is prepared.
            createLoadingView();
            addView(mProgressDialog, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER));
        }

        VideoView getVView() {
            return mVView;
        }

        void hideProgress() {
            removeView(mProgressDialog);
        }
    }

    /**
     * Constructor of a view.
     * 
     * @param context
     *            view context.
     */
    public CustomHTML5VideoView(Context context) {
        super(context);
        // Both defaults go through the overridden setters below, so the wrappers are in place even
        // if the caller never sets a client.
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(new WebViewClient());
    }

    /** {@inheritDoc} */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Any client passed in, including later ones, is wrapped so that alerts still reach
        // dispatchAction.
        super.setWebChromeClient(new ChromeClientWrapper(client) {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts double as the page-to-native channel: a message starting with "pVideo"
                // opens the native player.
                dispatchAction(message);
                super.onJsAlert(view, url, message, result);
                // Confirming the JsResult releases the script blocked on alert(), and returning
                // true marks the alert as handled here.
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LOG.logDebug(TAG, "console.log({0}, line {1})", consoleMessage.message(), consoleMessage.lineNumber());
                super.onConsoleMessage(consoleMessage);
                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                LOG.logDebug(TAG, "console.log({0}, line {1})", message, lineNumber);
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new WebViewClientWrapper(client) {

            @Override
            public void onPageFinished(WebView view, String url) {

                // This code find video element and makes instead of it
                // dummy object with needed property like HTML5
                super.onPageFinished(view, url);
                // Defines the play function: it alerts "pVideo=" followed by whatever findVideoSrc
                // returns, which onJsAlert passes to dispatchAction.
                view.loadUrl("javascript:function rentavik_videoPlay() {alert("
                        + "\""
                        + PLAY
                        + "="
                        + "\"+ findVideoSrc()); return false; }");
                // These three helpers create and dispatch bubbling, cancelable play, timeupdate
                // and ended events on the element whose id is held in the page variable, so page
                // scripts react as if a real media element fired them.
                view.loadUrl("javascript:function rentavik_dispatchPlay() { var rentavik_evt = document.createEvent('Event'); rentavik_evt.initEvent('play', true, true); return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");
                view.loadUrl("javascript:function rentavik_dispatchTimeupdate() { var rentavik_evt = document.createEvent('Event'); rentavik_evt.initEvent('timeupdate', true, true); return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");
                view.loadUrl("javascript:function rentavik_dispatchEnded() { var rentavik_evt = document.createEvent('Event'); rentavik_evt.initEvent('ended', true, true); return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");

                // Creates the dummy object that the duration and currentTime getters below read;
                // it starts at zero until the player is prepared.
                updateDataObject(0, 0);

                view.loadUrl("javascript:function rentavik_videoDuration() { return rentavik_videoDummy.duration; }");
                view.loadUrl("javascript:function rentavik_videoCurrentTime() { return rentavik_videoDummy.currentTime; }");

                // Takes the source from the first src="..." inside the element's markup, quote
                // included, and falls back to the element's own src attribute when none is found.
                view.loadUrl("javascript:function findVideoSrc() {var rentavik_videoElementObject = document.getElementById(rentavik_videoElement);" 
                        + "if (rentavik_videoElementObject) {" 
                        + "var content = rentavik_videoElementObject.innerHTML," 
                        + "srcs = content.match(/src=(.+?\")/);" 
                        + "if (srcs == null || srcs.length < 2) {"
                            + "return rentavik_videoElementObject.src;" 
                          + "}" 
                        + "return srcs[1]; " 
                        + "}" + "}");
            }
        });
    }

    /**
     * Checking video play state.
     * 
     * @return true if plahing false another way.
     */
    public boolean isPlaying() {
        // False whenever no video pane is open, so callers need not check for one.
        return mVideoLayout != null && mVideoLayout.getVView().isPlaying();
    }

    private void showVideoView() {
        // Swaps views rather than overlaying them: the WebView leaves the container and the pane
        // fills it.
        mParent.removeView(this);
        mParent.addView(mVideoLayout, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER));
    }

    void hideVideoView() {
        if (mParent != null && mVideoLayout != null) {
            mParent.removeView(mVideoLayout);
            // Re-adds the WebView only if it is detached, so a repeat call does not add it twice.
            if (getParent() == null) {
                mParent.addView(this);
            }

        }
    }

    void updateDataObject(int duration, int currentTime) {
        // With duration 5000 and currentTime 1000 this loads: var ...Dummy = { "duration" : 5000,
        // "currentTime" : 1000}; values are in milliseconds as reported by the VideoView.
        String script = "javascript:var rentavik_videoDummy = { " + "\"duration\" : " + duration + ", \"currentTime\" : " + currentTime + "};";
        loadUrlOnUiThread(script);
    }
    /**
     * Parsing URL to start video playing.
     * 
     * @param data message from HTML page with needed data. It is contain video
     *            URL.
     */
    void dispatchAction(String data) {
        // Other alert texts are ignored here.
        if (data.startsWith(PLAY)) {
            String url = getVideoUrl(data);
            if (url != null) {
                mVideoLayout = new VideoViewPane(getContext());
                mVideoLayout.createVideoLayout(this, this);
                // The parent must be captured before showVideoView removes the WebView, after
                // which getParent() would no longer return this container.
                mParent = (ViewGroup) getParent();
                showVideoView();
                VideoView vv = mVideoLayout.getVView();
                vv.setVideoPath(url);
                vv.start();
            }

        }
    }

    private String getVideoUrl(String data) {
        // "pVideo=\"a.mp4\"" yields two parts, and the trailing quote is trimmed to give "a.mp4".
        // "pVideo=a.mp4" has no separator, so the text after the seven-character "pVideo=" prefix
        // is returned.
        String[] splittedData = data.split(SPLITTER);
        try {
            if (splittedData.length < 2) {
                return data.substring(PLAY.length() + 1);
            }
            if (splittedData.length >= 2 && splittedData[1].length() == 0) {
                // no action
            }
            return splittedData[1].substring(0, splittedData[1].length() - 1);
        } catch (Exception e) {
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reports the position as equal to the duration, so the page sees the video at its end
        // before ended fires.
        int tempDuration = mDuration == 0 ? 1000 : mDuration;
        updateDataObject(tempDuration, tempDuration);
        loadUrl("javascript:rentavik_dispatchTimeupdate();");
        loadUrl("javascript:rentavik_dispatchEnded();");
        mStopped = true;
        destroyVideoView();
    }


    /** {@inheritDoc} */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mVideoLayout.hideProgress();
        mStopped = false;
        mDuration = mVideoLayout.getVView().getDuration();
        // A zero duration would make the progress loop stop at once, because no position is below
        // zero.
        mDuration = mDuration == 0 ? 1000 : mDuration;
        updateDataObject(mDuration, 0);
        loadUrlOnUiThread("javascript:rentavik_dispatchPlay();");
        // The loop only sleeps and posts; each tick reads the player on the UI thread via post().
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!mStopped) {
                    post(new Runnable() {

                        @Override
                        public void run() {
                            // Re-checks state on the UI thread because the video may have been
                            // closed or the view destroyed after this tick was posted.
                            if (mStopped || mIsDestroyed || mVideoLayout == null) {
                                return;
                            }
                            VideoView video = mVideoLayout.getVView();
                            if (video == null) {
                                return;
                            }
                            int currentTime = video.getCurrentPosition();
                            if (currentTime < mDuration) {
                                updateDataObject(mDuration, currentTime);
                                loadUrl("javascript:rentavik_dispatchTimeupdate();");
                            } else {
                                // Reaching the duration ends the loop; the ended event itself
                                // comes from onCompletion.
                                mStopped = true;
                            }
                        }
                    });
                    sleep();
                }
            }
        }).start();

    }

    private void loadUrlOnUiThread(final String url) {
        post(new Runnable() {

            @Override
            public void run() {
                // Scripts posted before destroy() but run after it are dropped.
                if (!mIsDestroyed){
                    loadUrl(url);
                }                
            }
        });

    }
    static void sleep() {
        try {
            // One-second tick for the progress loop; an interrupt only shortens one wait.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    /**
     * Call destroyVideoView and originals method.
     */
    @Override
    public void destroy() {
        // Set first so that ticks and scripts still queued see the flag and skip work on the
        // destroyed view.
        mIsDestroyed = true;
        destroyVideoView();
        super.destroy();
    }

    /**
     * Inform view to prepare to destroy.
     */
    public void destroyVideoView() {
        // Stops the progress thread's loop within one tick; the later null check makes repeat
        // calls harmless.
        mStopped = true;
        hideVideoView();
        if (mVideoLayout != null) {
            VideoView vv = mVideoLayout.getVView();
            vv.stopPlayback();
            mVideoLayout.hideProgress();
        }
        mVideoLayout = null;
        VideoView mWebView = null;
    }

    /**
     * Calls onPause on WebView, and may call destroyVideoView.
     * 
     * @param curerntActivity
     *            current {@link Activity}
     */
    @Override
    public void onPause(Activity curerntActivity) {

        // WebView.onPause() and onResume() are public from API level 11 on, hence the version
        // check.
        if (Build.VERSION.SDK_INT > 10) {
            onPause();
        }
        // An open video is always closed on pause and is not reopened on resume.
        destroyVideoView();
    }

    /**
     * Calls destroy on WebView.
     * 
     * @param curerntActivity
     *            current {@link Activity}
     */
    @Override
    public void onDestroy(Activity curerntActivity) {
        destroy();
    }

    /**
     * Calls onResume on web view.
     * 
     * @param curerntActivity
     *            current {@link Activity}
     */
    @Override
    public void onResume(Activity curerntActivity) {
        if (Build.VERSION.SDK_INT > 10) {
            onResume();
        }
    }

    /**
     * Handles back button click events. If view is playing then stop playing,
     * else perform default operations.
     * @param activity
     *            current {@link Activity}
     * @param keyCode
     *            the keycode of the key to handle.
     * @param event
     *            {@link KeyEvent} to handle.
     * @return true if event was handled, if no then false.
     */
    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // Back closes the playing video and consumes the key; a paused or absent video leaves the
        // key to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPlaying()) {
            destroyVideoView();
            return true;
        }
        return false;
    }
}
