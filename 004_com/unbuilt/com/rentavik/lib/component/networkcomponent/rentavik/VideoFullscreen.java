package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * The Rentavik video view activity.
 */
final class VideoFullscreen implements RentavikFullscreenActivity.IFullscreenView,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, 
        MediaPlayer.OnInfoListener {
    
    static final Integer IMPLEMENTATION_ID = 3;
    /**
     * The timeout to wait for video load to start.
     */
    private static final int TIMEOUT_TO_LOAD = 10000;
    /**
     * The toolbar height in dp.
     */
    private static final int TOOLBAR_HEIGHT = 48;

    /**
     * The params name for when to hide the toolbar.
     */
    static final String HIDE_CLOSE_AFTER = "hideCloseAfter";

    /**
     * Tag to put video link to intent.
     */
    static final String VIDEO_URL = "videoUrl";
    /**
     * Logger of class.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * Tag for log information.
     */
    private static final String TAG = "VideoPlayerActivity";

    /**
     * The id to use in the toolbar.
     */
    private static final int TOOLBAR_ID = 1;
    /**
     * The id to use in the visit site button.
     */
    private static final int VISIT_SITE_ID = 2;
    /**
     * The id to use in the close button.
     */
    private static final int CLOSE_BTN_ID = 3;
    /**
     * The id to use in the video interstitial view.
     */
    private static final int VIDEO_INTERSTITIAL_ID = 4;
    
    /**
     * Flag to indicate when video is playing now. To control one video on
     * screen at a time.
     * <br>operated by UI thread
     */
    static volatile boolean sIsShowingVideoNow;

    /**
     * Link to activity instance.
     */
    Activity mActivity;

    /**
     * The root which has two sub-views:
     * the videoview and the toolbar.
     */
    private FrameLayout mRoot;

    /**
     * The layout in the bottom of the screen.
     * Layout is RelativeLayout with two pictures in the left and in the right.
     */
    private RelativeLayout mToolbar;

    /**
     * The button that binded to video site.
     */
    private ImageView mMoreButton;
    /**
     * The button to go back to publisher.
     */
    private ImageView mCloseButton;

    /**
     * The video with video interstitial.
     */
    private VideoView mVideo;
    
    /**
     * The hander to hide toolbar.
     */
    private Handler mHandler;
    /**
     * Default show duration of toolbar.
     */
    private int mHideCloseAfter = 7000;
    /**
     * Helper object, mutually exclusive with progress dialog.
     * It is watchdogs for video interstitial shown approach.
     */
    private VideoTracker mProgressWatcher;
    /**
     * The volatile flag to check for Toolbar visibility on the screen.
     */
    volatile boolean mIsToolbarShowing;
    /**
     * The volatile flag to check if current activity is visible.
     */
    volatile boolean mIsShowing;

    /**
     * The volatile flag to check if load timed out.
     */
    volatile boolean mIsTimedOut;
    /**
     * The dialog to show during loading video.
     */
    private ProgressDialog mDialog;
    /**
     * Runs on the main looper TIMEOUT_TO_LOAD ms after onCreate unless onPrepared, onError or a
     * cancelled dialog removes it first. Exceptions are logged so they don't escape the handler.
     */
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            LOG.logDebug(TAG, "Video loading timed out! Closing video...");
            // The flag is set before finishing so that onPrepared, onCompletion and onError
            // arriving late from the player do nothing once the load has timed out.
            mIsTimedOut = true;
            try {
                closeLoadingDialog();
                mActivity.finish();
            } catch (Exception e) { // NOPMD
                LOG.logError(TAG, Log.getStackTraceString(e));
            }
        }
    };
    /**
     * The display scale factor.
     */
    private float mScaleFactor;
    /**
     * The toolbar height in px.
     */
    private int mToolBarHeight;
    /**
     * Url to download video from.
     */
    private String mUrl;
    /**
     * Container for video interstitial parameters, given by adaptor.
     * <br>only in UI thread
     */
    private VideoPlayerParams mParams;

    @Override
    public View onCreate(Bundle savedInstanceState, Activity activity) {
        mActivity = activity;
        mRoot = new FrameLayout(activity);
        
        mVideo = new VideoView(activity);
        
        // init needs mVideo already built, because the tracker wraps it, and it must run before
        // watch() and the mIsPrepared check below, which both read mParams.
        init();
        watch();

        mIsShowing = true;
        
        if (!mParams.mIsPrepared) {
            createLoadingDialog();
        }
        
        mVideo.setId(VIDEO_INTERSTITIAL_ID);
        // Stops the screen from dimming during playback.
        mVideo.setKeepScreenOn(true);
        mVideo.requestFocus();
        mVideo.setOnCompletionListener(this);
        mVideo.setOnPreparedListener(this);
        mVideo.setVideoPath(mUrl);
        mVideo.setOnErrorListener(this);
                
        mRoot.addView(mVideo, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
                Gravity.CENTER));
        
        createToolBar();
        
        return mRoot;
    }

    /**
     * Initialize members from bundle.
     */
    private void init() {
        mScaleFactor = Utils.getScale(mActivity);
        // For example, at scale 1.5 the 48 dp toolbar becomes 72 px. The cast truncates any
        // fraction.
        mToolBarHeight = (int) (TOOLBAR_HEIGHT * mScaleFactor);
        mHandler = new Handler(mActivity.getMainLooper());

        // The intent must carry extras with the video URL; init reads them without a null check.
        Bundle extras = mActivity.getIntent().getExtras();

        // getting url
        mUrl = extras.getString(VIDEO_URL);

        // The 7000 ms default stays when the intent has no such extra.
        mHideCloseAfter 
                = extras.getInt(HIDE_CLOSE_AFTER, mHideCloseAfter);

        mParams = RentavikVideoPlayerConfiguration.getVideoPlayerParams(mUrl);
        
        mProgressWatcher = new VideoTracker(mVideo,
                mParams.mMiddleVideoCallback);
        
        // The params are read once and then removed from the shared configuration, so mParams is
        // the copy this screen keeps for its whole life.
        RentavikVideoPlayerConfiguration.removeVideoPlayerParams(mUrl);
    }
    
    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // No key is consumed, so the activity handles keys such as back in its usual way.
        return false;
    }
    
    /**
     * Called from onCreate. Used to close if the video is not loaded quickly.
     */
    private void watch() {
        // A precached video gets no watchdog, so stopTimeoutWatching skips removeCallbacks under
        // the same condition.
        if (!mParams.mIsPrepared) {
            LOG.logInfo(TAG, "Starting video load watchdog...");
            mHandler.postDelayed(mTimeout, TIMEOUT_TO_LOAD);
        }
    }

    /**
     * Creates progress dialog for video interstitial loading.
     */
    private void createLoadingDialog() {
        mDialog = new ProgressDialog(mActivity, 16973840);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading video...");
        // Cancelling also removes the watchdog, so mTimeout cannot fire against a finishing
        // activity.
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
     * Creates BackToPublisher button on the right side of toolbar.
     */
    private void createSkipButton() {
        mCloseButton = new ImageView(mActivity);
        mCloseButton.setId(CLOSE_BTN_ID);
        mCloseButton.setPadding(0, 0, 0, 0);
        
        BitmapDrawable skipImage = (BitmapDrawable) Utils.getSkipImage(mActivity);
            
        mCloseButton.setImageDrawable(skipImage);
        RelativeLayout.LayoutParams layoutParams = 
                getLayoutParameters(skipImage);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCloseButton.setLayoutParams(layoutParams);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While the toolbar is hidden, a tap only reveals it. Closing needs a tap while it
                // is shown.
                if (mIsToolbarShowing) {
                    mActivity.finish();
                } else {
                    showToolbar();
                }
            }
        });
    }

    /**
     * Create the layout parameters according to the image size. 
     * @param buttonImage The image button drawable.
     * @return The appropriate layout parameters.
     */
    private RelativeLayout.LayoutParams getLayoutParameters(
            BitmapDrawable buttonImage) {
        // Width keeps the bitmap's aspect ratio at toolbar height. For example, a 100x40 bitmap
        // with a 72 px toolbar gives a factor of 1.8, so the button is 180x72.
        int width = buttonImage.getBitmap().getWidth();
        int height = buttonImage.getBitmap().getHeight();
        RelativeLayout.LayoutParams layoutParams = 
                new RelativeLayout.LayoutParams(
                        (int) (width * getImageHeightFactor(height)),
                        mToolBarHeight);
        return layoutParams;
    }

    /**
     * Calculate the image height factor: the real image will scale so that
     * the height of the image will be equal to the toolbar height. 
     * @param imageHeight The image bitmap height.
     * @return The factor to multiply the image bitmap size in pixels.
     */
    private float getImageHeightFactor(float imageHeight) {
        // Float division, so the factor keeps its fraction. A zero-height bitmap gives an infinite
        // factor.
        return mToolBarHeight / imageHeight;
    }

    /**
     * Create the toolbar.
     */
    private void createToolBar() {
        createToolBarLayout();
        createVisitButton();
        createSkipButton();
        
        mToolbar.addView(mMoreButton);
        mToolbar.addView(mCloseButton);
        
        mRoot.addView(mToolbar);
        // Keeps the toolbar drawn over the video, which was added first.
        mRoot.bringChildToFront(mToolbar);
    }

    /**
     * Create the toolbar layout.
     */
    private void createToolBarLayout() {
        mToolbar = new RelativeLayout(mActivity);
        mToolbar.setId(TOOLBAR_ID);
        // Hidden at first. It appears one second after preparation or on the first touch.
        mToolbar.setVisibility(View.INVISIBLE);
        mToolbar.setBackgroundDrawable(Utils.getToolbarImage(mActivity));
        
        mToolbar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                mToolBarHeight, Gravity.BOTTOM));
    }
    /**
     * Creates VisitSite button on the left side of toolbar. 
     */
    private void createVisitButton() {
        mMoreButton = new ImageView(mActivity);
        mMoreButton.setId(VISIT_SITE_ID);
        mMoreButton.setAdjustViewBounds(true);

        mMoreButton.setPadding(0, 0, 0, 0);
        
        BitmapDrawable visitSiteImage = (BitmapDrawable) Utils.getVisitSiteImage(mActivity);
        mMoreButton.setImageDrawable(visitSiteImage);
        RelativeLayout.LayoutParams layoutParams = getLayoutParameters(
                visitSiteImage);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mMoreButton.setLayoutParams(layoutParams);
        
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As with the close button, a click is only reported while the toolbar is shown. A
                // null adaptor means the click is dropped silently.
                if (mIsToolbarShowing) {
                    RentavikVideoAdaptor videoViewAdaptor 
                            = mParams.mComponent.get();
                    // send a click action
                    if (null != videoViewAdaptor) {
                        videoViewAdaptor.getAdaptorListener().adWasClicked(
                                "VideoInterstitial", true);
                    }
                } else {
                    showToolbar();
                }

            }
        });
    }
    
    /**
     * Sets pop-up animation for toolbar view.
     * @param toolbar Target frame layout.
     */
    private static void setPopupToolbar(ViewGroup toolbar) {
        AnimationSet anim = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        TranslateAnimation translate = 
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
        anim.addAnimation(alpha);
        anim.addAnimation(translate);
        anim.setDuration(500);
        // Keeps the end state after the 500 ms animation instead of snapping back.
        anim.setFillAfter(true);
        toolbar.startAnimation(anim);
    }
        
    /**
     * Sets pull-down animation for toolbar view.
     * @param toolbar Target frame layout.
     */
    private static void setPullDownToolbar(ViewGroup toolbar) {
        AnimationSet anim = new AnimationSet(true);
        Animation alpha = new AlphaAnimation(1.0f, 0.0f);
        TranslateAnimation translate = 
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
        anim.addAnimation(alpha);
        anim.addAnimation(translate);
        anim.setDuration(500);
        anim.setFillAfter(true);
        toolbar.startAnimation(anim);
    }
        
    @Override
    public void onCompletion(MediaPlayer mp) {
        // After a timeout the activity is already finishing, so no end track is sent.
        if (!mIsTimedOut) {
            LOG.logInfo(TAG, "Completed playing video file: {0}", mUrl);
            LOG.logInfo(TAG, "Sending watch-to-the-end track request...");
            VideoTracker.trackVideoEnd(mParams.mEndVideoCallback);
            
            mActivity.finish();
        }
    }


    @Override
    public boolean onTouchEvent(Activity activity, MotionEvent event) {
        if (!mIsToolbarShowing) {
            showToolbar();
        }

        // All touches are consumed, so nothing under the root receives them.
        return true;
    }

    @Override
    public void onPause(Activity activity) {
        mIsShowing = false;
        mVideo.pause();
        mProgressWatcher.pause();
        closeLoadingDialog();
    }

    @Override
    public void onDestroy(Activity activity) {
        // Clearing the shared flag lets another video be shown.
        sIsShowingVideoNow = false;
        // clean progress tracker
        if (mProgressWatcher != null) {
            mProgressWatcher.cancel();
            // Nulled after cancel, so later lifecycle calls must not run after destroy.
            mProgressWatcher = null;
        }
    }

    @Override
    public void onResume(Activity activity) {
        mIsShowing = true;
        mVideo.start();
        resumeOrStartWatcher();
    }
    
    /**
     * Resumes the watcher if the video was not precached, otherwise starts
     * middlepoint tracking.
     */
    private void resumeOrStartWatcher() {
        // An unprecached video starts middle-point tracking in onPrepared, so here it only
        // resumes. A precached video gets no onPrepared-driven start, so tracking begins on
        // resume.
        if (!mParams.mIsPrepared) {
            mProgressWatcher.resume();
        } else {
            LOG.logDebug(TAG, "Starting video progress watcher on "
                    + "precached video...");
            mProgressWatcher.startMiddlepointTracking();
        }
    }
    

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!mIsTimedOut) {
            // Preparation arrived in time, so the pending timeout must not close the video.
            stopTimeoutWatching();
            if (!mParams.mIsPrepared) {
                LOG.logDebug(TAG, "Starting video progress watcher on "
                        + "unprecached video...");
                mProgressWatcher.startMiddlepointTracking();
            }
            
            adjustLayout();
            // adjust the layout once more after a delay and show the toolbar
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    adjustLayout();
                    showToolbar();
                }
                
            }, 1000);
            // Reached only when loading did not time out. The dialog may also have been closed by
            // onPause.
            closeLoadingDialog();
            RentavikVideoAdaptor videoViewAdaptor 
                    = mParams.mComponent.get();
            if (videoViewAdaptor != null) {
                videoViewAdaptor.getAdaptorListener().didLoad(
                        "rentavikImage", true);
            }
        }
    }
    
    /**
     * Forces the root and toolbar views to lay out again.
     */
    void adjustLayout() {
        mRoot.invalidate();
        mRoot.requestLayout();
        mToolbar.invalidate();
        mToolbar.requestLayout();
    }
    
    /**
     * Closes loading dialog if it is shown right now.
     */
    private void closeLoadingDialog() {
        // Safe for all callers: the dialog is null when the video was precached, and it may
        // already be dismissed by cancel or timeout.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Shows toolbar with a duration.
     */
    private void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
        setPopupToolbar(mToolbar);
        mIsToolbarShowing = true;
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // While the screen is paused the hide step is skipped, so the toolbar stays
                // visible and mIsToolbarShowing stays true until a later show/hide cycle.
                if (mIsShowing) {
                    setPullDownToolbar(mToolbar);
                    mToolbar.setVisibility(View.INVISIBLE);
                    mIsToolbarShowing = false;
                }
            }
        }, mHideCloseAfter);
    
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!mIsTimedOut) {
            stopTimeoutWatching();
            mProgressWatcher.cancel();
            LOG.logWarning(TAG, "Error while playing video file: {0}", mUrl);
            // The activity finishes before the adaptor listener is told of the failure.
            mActivity.finish();
            RentavikVideoAdaptor videoViewAdaptor 
                    = mParams.mComponent.get();
            if (videoViewAdaptor != null) {
                videoViewAdaptor.getAdaptorListener().failedToLoad(
                        "rentavikImage", true, "");
            }
        }
        // Returning true marks the error as handled, so the media player does not go on to call
        // onCompletion and the end-of-video track request is not sent for a failed video.
        return true;
    }

    /**
     * Stops the video load watchdog if the video was not precached.
     */
    private void stopTimeoutWatching() {
        if (!mParams.mIsPrepared) {
            LOG.logInfo(TAG, "Video watchdog stopped.");
            mHandler.removeCallbacks(mTimeout);
        }
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LOG.logWarning(TAG, "Info playing video file: {0}", mUrl);
        // Info events are only logged and reported as not handled.
        return false;
    }

    @Override
    public ViewGroup.LayoutParams getAttachParameters() {
        return null;
    }
}
