/*
 * Builds and runs a fullscreen video page for the hosting activity. onCreate reads the video URL
 * from the intent extras, then looks up and removes its video parameters from the shared
 * configuration. It places a VideoView under a bottom toolbar in a FrameLayout, and onResume
 * starts playback. When the video is not already prepared, a loading dialog is shown and a
 * watchdog is posted on the main-looper handler; onPrepared, onError and cancelling the dialog
 * remove that watchdog. Once the watchdog has fired, the mIsTimedOut flag makes the completion,
 * prepare and error callbacks do nothing. A VideoTracker follows the activity's pause and resume
 * to report the midpoint, and onCompletion sends the end-tracking requests before finishing.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Fullscreen video page hosted by RentavikFullscreenActivity. Completion, a playback error, the
 * load timeout and cancelling the loading dialog each finish the hosting activity.
 */
public final class VideoFullscreen implements RentavikFullscreenActivity.IFullscreenView, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {
    
    public static final Integer IMPLEMENTATION_ID = 3;
    
    private static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * Intent extra key for the video URL; the same URL is the key for the parameter lookup in
     * RentavikFullscreenConfiguration.
     */
    static final String VIDEO_URL = "videoUrl";
    private static final String TAG = "VideoPlayerActivity";
    /**
     * Distinct view ids, assigned to the toolbar, the visit button, the skip button and the video
     * view.
     */
    private static final int TOOL_BAR_ID = 1;
    private static final int HIDE_VISIT_BUTTON_ID = 2;
    private static final int HIDE_SKIP_BUTTON_ID = 3;
    private static final int VIDEO_ID = 4;
    /**
     * Toolbar height before scaling; init multiplies it by the Utils.getScale factor and
     * truncates, e.g. 48 × 1.5 gives 72 pixels.
     */
    private static final int DEFAULT_TOOL_BAR_HEIGHT = 48;
    /**
     * How long the watchdog waits for onPrepared; it is armed only for videos that are not already
     * prepared.
     */
    private static final int VIDEO_LOAD_TIMEOUT_MILLIS = 10000;
    /**
     * Delay after onPrepared before a second layout pass and the first automatic toolbar show.
     */
    private static final int INTERFACE_DELAY = 1000;
    
    private FrameLayout mRoot;
    private RelativeLayout mToolbar;
    private ImageView mVisitButton;
    private ImageView mSkipButton;
    
    private float mScaleFactor;
    private int mToolBarHeight;
    
    /**
     * Milliseconds the toolbar stays up after each showToolbar call before it slides away.
     */
    private int mHideToolbarAfter;
    /**
     * Delay in milliseconds before the skip button appears; it is unboxed in postDelayed, so init
     * must set it before createSkipButton runs.
     */
    private Integer mShowSkipButtonAfter;
    
    Activity mActivity;

    /**
     * True while the toolbar is up; both buttons read it so that the first tap only reveals the
     * toolbar and a second tap acts.
     */
    volatile boolean mIsToolbarShowing;
    
    private VideoView mVideo;
    private String mUrl;
    /**
     * True from onCreate or onResume until onPause; the delayed hide in showToolbar acts only
     * while it is set.
     */
    volatile boolean mIsShowing;
    
    private Handler mHandler;
    private VideoTracker mProgressWatcher;
    /**
     * Set by the watchdog; once true, onPrepared, onCompletion and onError ignore their callbacks
     * because the activity is already finishing.
     */
    volatile boolean mIsTimedOut;
    
    private ProgressDialog mDialog;
    
    private FullscreenParams.VideoParams mParams;
    
    /**
     * Watchdog posted by watch(). If it runs, loading did not finish within
     * VIDEO_LOAD_TIMEOUT_MILLIS, so it marks the timeout, dismisses the dialog and finishes the
     * activity, logging any exception rather than rethrowing it.
     */
    private final Runnable mTimeout = new Runnable() {
        public void run() {
            LOG.logDebug(TAG, "Video loading timed out! Closing video...");
            mIsTimedOut = true;
            try {
                closeLoadingDialog();
                mActivity.finish();
            } catch (Exception e) {
                LOG.logError(TAG, Log.getStackTraceString(e));
            }
        }
    };
    
    
    @Override
    public ViewGroup.LayoutParams getAttachParameters() {
        return null;
    }

    /**
     * Returns false for every key, leaving key handling to the caller.
     */
    @Override
    public boolean onKey(Activity currentActivity, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Builds the page. The root and the video view are created before validation, so mVideo is
     * non-null even when null is returned for a bad intent. init must run before watch, the dialog
     * and the toolbar, because they read mParams, mHandler and mToolBarHeight.
     */
    @Override
    public View onCreate(Bundle savedInstanceState, Activity currentActivity) {
        mActivity = currentActivity;
        mRoot = new FrameLayout(currentActivity);
        mVideo = new VideoView(currentActivity);
        
        // Returns no view when the intent has no extras or no video parameters exist for its URL.
        if (!isValidActvityState()) {
            return null;
        }
        
        init();
                watch();
        
        mIsShowing = true;
        
        // A prepared video gets neither a loading dialog nor a watchdog.
        if (!mParams.isPrepared()) {
            createLoadingDialog();        
        }
        
        mVideo.setId(VIDEO_ID);
        mVideo.setKeepScreenOn(true);
        mVideo.requestFocus();
        mVideo.setOnCompletionListener(this);
        mVideo.setOnPreparedListener(this);
        // Setting the path starts loading; onPrepared then stops the watchdog and closes the
        // dialog.
        mVideo.setVideoPath(mUrl);
        mVideo.setOnErrorListener(this);
        mRoot.addView(mVideo, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
        
        // The toolbar is added after the video so that it draws above it.
        createToolBar();
        return mRoot;
    }
    
    /**
     * Returns false, logging a warning, when the intent or its extras are missing or the
     * configuration has no video parameters for the URL extra. It only reads the configuration and
     * leaves the entry in place for init.
     */
    private boolean isValidActvityState() {
        Intent intent = mActivity.getIntent();
        boolean isValid = true;
        if (intent == null || intent.getExtras() == null) {
            LOG.logWarning(TAG, "Intent is NULL or extras are NULL");
            return false;
        }
        String url = intent.getExtras().getString(VIDEO_URL);
        FullscreenParams.VideoParams params = RentavikFullscreenConfiguration.getFullscreenParams(url).getVideoParams();
        if (params == null) {
            LOG.logWarning(TAG, "No video parameters for url: " + url);
            isValid = false;
        }
        return isValid;
    }
    
    /**
     * Reads the URL and parameters again, copies the timing values and builds the tracker with the
     * midpoint URLs. The parameters are removed from the configuration only after every value
     * needed has been read into fields.
     */
    private void init() {        
        mScaleFactor = Utils.getScale(mActivity);
        mToolBarHeight = (int) (DEFAULT_TOOL_BAR_HEIGHT * mScaleFactor);
        // A handler on the main looper, so the watchdog, the delayed layout and the toolbar hide
        // all run on the UI thread.
        mHandler = new Handler(mActivity.getMainLooper());
        mUrl = mActivity.getIntent().getExtras().getString(VIDEO_URL);
        mParams = RentavikFullscreenConfiguration.getFullscreenParams(mUrl).getVideoParams();
        mHideToolbarAfter = mParams.getHideToolbarAfter();
        mShowSkipButtonAfter = mParams.getShowSkipButtonAfter();
        mProgressWatcher = new VideoTracker(mVideo, mParams.getMiddleVideoCallback());
        RentavikFullscreenConfiguration.removeFullscreenParams(mUrl);
    }
    
    /**
     * Arms the load-timeout watchdog only for unprepared videos; stopTimeoutWatching removes it
     * under the same condition.
     */
    private void watch() {
        if (!mParams.isPrepared()) {
            LOG.logInfo(TAG, "Starting video load watchdog...");
            mHandler.postDelayed(mTimeout, VIDEO_LOAD_TIMEOUT_MILLIS);
        }
    }
    
    /**
     * Shows an indeterminate, cancellable dialog; cancelling it removes the watchdog and finishes
     * the activity.
     */
    private void createLoadingDialog() {
        mDialog = new ProgressDialog(mActivity, 16973840);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading video...");
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                stopTimeoutWatching();
                mActivity.finish();
            }
        });
        mDialog.setIndeterminate(true);
        mDialog.show();
    }
    
    /**
     * Builds the right-aligned skip button, which starts GONE. A tap while the toolbar is hidden
     * only shows the toolbar; a tap while it is up finishes the activity.
     */
    private void createSkipButton() {
        mSkipButton = new ImageView(mActivity);
        mSkipButton.setId(HIDE_SKIP_BUTTON_ID);
        mSkipButton.setPadding(0, 0, 0, 0);
        final BitmapDrawable skipImage = (BitmapDrawable) Utils.getSkipImage(mActivity);
        mSkipButton.setImageDrawable(skipImage);
        mSkipButton.setVisibility(View.GONE);
        final RelativeLayout.LayoutParams layoutParams = getLayoutParameters(skipImage);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSkipButton.setLayoutParams(layoutParams);
        postVisibleState();
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                if (mIsToolbarShowing) {
                    mActivity.finish();
                } else {
                    showToolbar();
                }
            }
        });
    }
    
    /**
     * Changes only the button's own visibility; it still cannot be seen while its toolbar parent
     * is INVISIBLE.
     */
    private void postVisibleState() {
        mSkipButton.postDelayed(new Runnable() {
            public void run() {
                mSkipButton.setVisibility(View.VISIBLE);
            }
        }, mShowSkipButtonAfter);
    }
    
    /**
     * Scales the image to the toolbar height and keeps its aspect ratio. For example, a 200×64
     * bitmap with a 72-pixel toolbar gives a factor of 1.125 and a 225×72 layout.
     */
    private RelativeLayout.LayoutParams getLayoutParameters(BitmapDrawable image) {
        final int width = image.getBitmap().getWidth();
        final int height = image.getBitmap().getHeight();
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) (width * getImageHeightFactor(height)), mToolBarHeight);
        return layoutParams;
    }
    
    private float getImageHeightFactor(float imageHeight) {
        return mToolBarHeight / (float) imageHeight;
    }
    
    /**
     * The visit button is added only when the parameters ask for it; the skip button is always
     * added.
     */
    private void createToolBar() {
        createToolBarLayout();
        if (mParams.isShowVisitButton()) {
            createVisitButton();
            mToolbar.addView(mVisitButton);
        }
        createSkipButton();
        mToolbar.addView(mSkipButton);
        mRoot.addView(mToolbar);
        mRoot.bringChildToFront(mToolbar);
    }
    
    /**
     * The toolbar starts INVISIBLE, full width and mToolBarHeight tall, pinned to the bottom of
     * the root.
     */
    private void createToolBarLayout() {
        mToolbar = new RelativeLayout(mActivity);
        mToolbar.setId(TOOL_BAR_ID);
        mToolbar.setVisibility(View.INVISIBLE);
        mToolbar.setBackgroundDrawable(Utils.getToolbarImage(mActivity));
        mToolbar.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, mToolBarHeight, Gravity.BOTTOM));
    }
    
    /**
     * Left-aligned visit button. While the toolbar is up, a tap reports a click to the listener of
     * the adaptor held by the video component reference; otherwise the tap only shows the toolbar.
     */
    private void createVisitButton() {
        mVisitButton = new ImageView(mActivity);
        mVisitButton.setId(HIDE_VISIT_BUTTON_ID);
        mVisitButton.setAdjustViewBounds(true);
        mVisitButton.setPadding(0, 0, 0, 0);
        final BitmapDrawable visitSiteImage = (BitmapDrawable) Utils.getVisitSiteImage(mActivity);
        mVisitButton.setImageDrawable(visitSiteImage);
        RelativeLayout.LayoutParams layoutParams = getLayoutParameters(visitSiteImage);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mVisitButton.setLayoutParams(layoutParams);
        mVisitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                if (mIsToolbarShowing) {
                    // get() may return null, and that case is skipped without reporting.
                    final RentavikVideoAdaptor videoViewAdaptor = (RentavikVideoAdaptor) mParams.getVideoComponent().get();
                    if (videoViewAdaptor != null) {
                        videoViewAdaptor.getAdaptorListener()
                            .adWasClicked("VideoInterstitial", true);
                    }
                } else {
                    showToolbar();
                }
            }
        });
    }
    
    /**
     * Slide-up with fade-in over 500 ms: the panel starts one of its own heights below its place,
     * fully transparent, and fill-after keeps the end state.
     */
    private static void setPopupToolbar(ViewGroup panel) {
        final AnimationSet set = new AnimationSet(true);
        final Animation animation = new AlphaAnimation(0.0f, 1.0f);
        set.addAnimation(animation);
        set.addAnimation(new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        ));
        set.setDuration(500);
        set.setFillAfter(true);
        panel.startAnimation(set);
    }
    
    /**
     * The reverse animation: the panel fades out while moving down one of its own heights, and
     * fill-after keeps it there after the 500 ms.
     */
    private static void setPullDownToolbar(ViewGroup panel) {
        final AnimationSet set = new AnimationSet(true);
        final Animation animation = new AlphaAnimation(1.0f, 0.0f);
        set.addAnimation(animation);
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1));
        set.setDuration(500);
        set.setFillAfter(true);
        panel.startAnimation(set);
    }
    
    /**
     * Sends the end-tracking requests and finishes, unless the watchdog already fired.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (!mIsTimedOut) {
            LOG.logInfo(TAG, "Completed playing video file: {0}", mUrl);
            LOG.logInfo(TAG, "Sending watch-to-the-end track request...");
            VideoTracker.trackVideoEnd(mParams.getEndVideoCallback());
            mActivity.finish();
        }
    }

    /**
     * Any touch shows a hidden toolbar, and the event is always reported as consumed.
     */
    @Override
    public boolean onTouchEvent(Activity currentActivity, MotionEvent event) {
        if (!mIsToolbarShowing) {
            showToolbar();
        }
        return true;
    }

    /**
     * Pauses playback and midpoint polling and closes the dialog; clearing mIsShowing makes a
     * pending hide do nothing.
     */
    @Override
    public void onPause(Activity currentActivity) {
        mIsShowing = false;
        mVideo.pause();
        mProgressWatcher.pause();
        closeLoadingDialog();
    }

    /**
     * The null check covers an onCreate that returned early before init built the tracker.
     */
    @Override
    public void onDestroy(Activity currentActivity) {
        sIsShowingVideoNow = false;
        if (mProgressWatcher != null) {
            mProgressWatcher.cancel();
            mProgressWatcher = null;
        }
    }

    @Override
    public void onResume(Activity currentActivity) {
        mIsShowing = true;
        mVideo.start();
        resumeOrStartWatcher();
    }
    
    /**
     * For unprepared videos tracking starts in onPrepared, so resuming only unpauses it. For
     * prepared videos each call to startMiddlepointTracking starts a new tracking thread.
     */
    private void resumeOrStartWatcher() {
        if (!mParams.isPrepared()) {
            mProgressWatcher.resume();            
        } else {
            LOG.logDebug(TAG, "Starting video progress watcher on precached video...");
            mProgressWatcher.startMiddlepointTracking();
        }        
    }
    
    /**
     * Ignored after a timeout. Otherwise it stops the watchdog and starts midpoint tracking for
     * unprepared videos. It then lays out now, and again after INTERFACE_DELAY together with the
     * first toolbar show, and closes the dialog.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (!mIsTimedOut) {
            stopTimeoutWatching();

            if (!mParams.isPrepared()) {
                LOG.logDebug(TAG, "Starting video progress watcher on unprecached video...");
                mProgressWatcher.startMiddlepointTracking();
            }

            adjustLayout();            
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    adjustLayout();
                    showToolbar();
                }
            }, INTERFACE_DELAY);

            closeLoadingDialog();
        }
    }
    
    /**
     * Invalidates and requests layout on both the root and the toolbar, so they are measured again
     * after the video is prepared.
     */
    void adjustLayout() {
        mRoot.invalidate();
        mRoot.requestLayout();
        mToolbar.invalidate();
        mToolbar.requestLayout();
    }
    
    /**
     * Does nothing when no dialog was created or it is already dismissed; called on pause, on
     * timeout and on prepare.
     */
    private void closeLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    
    /**
     * Shows the toolbar with the slide-up animation and posts its hide after mHideToolbarAfter
     * milliseconds.
     */
    private void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
        setPopupToolbar(mToolbar);
        mIsToolbarShowing = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While paused the hide is skipped and the toolbar stays up.
                if (mIsShowing) {
                    setPullDownToolbar(mToolbar);
                    mToolbar.setVisibility(View.INVISIBLE);     
                    mIsToolbarShowing = false;
                }
            }
        }, mHideToolbarAfter);
    }

    /**
     * Unless timed out, stops the watchdog, cancels tracking and finishes. Returning true marks
     * the error as handled, so MediaPlayer does not go on to call onCompletion, and no end
     * tracking is sent.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
        if (!mIsTimedOut) {
            stopTimeoutWatching();
            mProgressWatcher.cancel();
            LOG.logWarning(TAG, "Error while playing video file: {0}", mUrl);
            mActivity.finish();
        }
        return true;
    }
    
    /**
     * Removes the watchdog only under the same not-prepared condition that watch() used to post
     * it.
     */
    private void stopTimeoutWatching() {
        if (!mParams.isPrepared()) {
            LOG.logInfo(TAG, "Video watchdog stopped.");
            mHandler.removeCallbacks(mTimeout);
        }
    }

    /**
     * Logs every info event and reports it as unhandled.
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int j) {
        LOG.logWarning(TAG, "Info playing video file: {0}", mUrl);
        return false;
    }
    
    /**
     * Static flag shared by all instances; onDestroy clears it.
     */
    public static volatile boolean sIsShowingVideoNow;

}
