/*
 * Plays a fullscreen video ad inside a host activity that forwards lifecycle, touch and key events
 * to it through the IFullscreenView callbacks. onCreate reads the video URL from the intent
 * extras, takes that URL's VideoParams out of the shared configuration, and builds a FrameLayout
 * holding the VideoView and a bottom toolbar with an optional visit button and a skip button.
 * onResume sets the video path, and the MediaPlayer callbacks then drive playback, progress
 * tracking and the skip countdown. For a video that was not prepared beforehand, a loading dialog
 * and a load watchdog run until onPrepared; if the watchdog fires first, mIsTimedOut makes the
 * later player callbacks do nothing. Every timer is posted on one Handler bound to the main
 * looper.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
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
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.rentavik.AudioControlReciever;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenConfiguration;
import com.rentavik.lib.component.networkcomponent.rentavik.FullscreenParams;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.Reference;
import java.text.MessageFormat;

public final class VideoFullscreen implements RentavikFullscreenActivity.IFullscreenView, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

    private static final int TOOL_BAR_ID = 1;
    private static final int VISIT_BUTTON_ID = 2;
    private static final int SKIP_BUTTON_ID = 3;
    private static final int VIDEO_VIEW_ID = 4;
    private static final String SKIP_VIDEO_MESSAGE = "You can skip this video in {0} seconds";
    /**
     * Milliseconds left before skipping is allowed. The countdown lowers it by one second per tick
     * and sets it to 0 once the skip button is revealed, so a pause keeps the remaining time. Null
     * or a value of zero or less shows the skip button at once.
     */
    Integer mShowSkipButtonAfter;
    private TextView mWaitMessageView;
    private Runnable mCountdownRunnable;
    static final int SECOND_IN_MILLIS = 1000;
    private AudioControlReciever mAudioControl;

    public static final Integer IMPLEMENTATION_ID = Integer.valueOf(3);
    /**
     * Whether a video is currently being shown.
     */
    public static volatile boolean sIsShowingVideoNow = false;

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = VideoFullscreen.class.getSimpleName();
    
    static final String VIDEO_URL = "videoUrl";

    private String mUrl;
    private ProgressDialog mDialog;
    private RelativeLayout mToolbar;
    private ImageView mVisitButton;
    private ImageView mSkipButton;
    private int mHideToolbarAfter;

    /**
     * True from showToolbar until its delayed hide task runs. The button handlers use it so that a
     * tap on a hidden toolbar only brings the toolbar up instead of acting.
     */
    volatile boolean mIsToolbarShowing;

    Activity mActivity;
    private VideoView mVideo;
    Handler mHandler;
    /**
     * Cleared in onPause so that a pending hide task does not animate the toolbar while the
     * activity is paused.
     */
    volatile boolean mIsShowing;
    /**
     * Set only by the load watchdog. Once it is set, onPrepared, onCompletion and onError return
     * without acting.
     */
    volatile boolean mIsTimedOut;

    private VideoTracker mProgressWatcher;
    /**
     * Playback position in milliseconds, saved in onPause before playback stops and restored by
     * onPrepared after the path is set again on resume.
     */
    private int mPosition;
    private FullscreenParams.VideoParams mParams;
    private float mScaleFactor;
    private int mToolBarHeight;
    private FrameLayout mRoot;
    boolean mVisitWasClicked;

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // Returns false, so no key event is consumed here.
        return false;
    }

    @Override
    public View onCreate(Bundle savedInstanceState, Activity activity) {
        mActivity = activity;
        mRoot = new FrameLayout(activity);
        mVideo = new VideoView(activity);
        // The view objects are created before this check, but when it fails null is returned and
        // none of the setup below runs.
        if (!isValidActvityState()) {
            return null;
        }
        init();
        // init must run before watch, because watch reads mParams and posts on mHandler, and both
        // are set in init.
        watch();
        mIsShowing = true;
        if (!mParams.isPrepared()) {
            createLoadingDialog();
        }

        mAudioControl = new AudioControlReciever(activity);
        mVideo.setId(VIDEO_VIEW_ID);
        mVideo.setKeepScreenOn(true);
        mVideo.requestFocus();
        mVideo.setOnCompletionListener(this);
        mVideo.setOnPreparedListener(this);
        mVideo.setOnErrorListener(this);
        // The VideoView is added before the toolbar, so the toolbar is drawn above it.
        int fillparentVal = Utils.getFillparentValue();
        mRoot.addView(mVideo, new FrameLayout.LayoutParams(fillparentVal,fillparentVal, Gravity.CENTER));
        createToolBar();
        return mRoot;
    }

    private boolean isValidActvityState() {
        final Intent intent = mActivity.getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Only checks that VideoParams exist for the URL. init repeats the lookup and then
            // removes the entry, so this check has to come first.
            String url = intent.getExtras().getString(VIDEO_URL);
            if (RentavikFullscreenConfiguration.getFullscreenParams(url).getVideoParams() == null) {
                LOG.logWarning(TAG, "No video parameters for url: " + url);
                return false;
            }
        } else {
            LOG.logWarning(TAG, "Intent is NULL or extras are NULL");
            return false;
        }
        return true;

    }

    private void init() {
        mScaleFactor = Utils.getScale(mActivity);
        // Scales the base toolbar height to the screen and truncates it to whole pixels. For
        // example, a scale of 2 gives twice TOOLBAR_HEIGHT.
        mToolBarHeight = (int) (FullscreenParams.VideoParams.TOOLBAR_HEIGHT * mScaleFactor);
        mHandler = new Handler(mActivity.getMainLooper());
        mUrl = mActivity.getIntent().getExtras().getString(VIDEO_URL);
        mParams = RentavikFullscreenConfiguration.getFullscreenParams(mUrl).getVideoParams();
        mHideToolbarAfter = mParams.getHideToolbarAfter();
        mShowSkipButtonAfter = mParams.getShowSkipButtonAfter();
        mProgressWatcher = new VideoTracker(mVideo, mParams.getMiddleVideoCallback());
        // Removes the params from the shared configuration. From here on this instance relies only
        // on the copy held in mParams.
        RentavikFullscreenConfiguration.removeFullscreenParams(mUrl);
    }

    /**
     * Starts a 10-second watchdog for a video that is not prepared yet. If the
     * video has not been prepared when it fires, the video is closed.
     */
    private void watch() {
        if (!mParams.isPrepared()) {
            LOG.logInfo(TAG, "Starting video load watchdog...");
            // Posted only for a video that is not prepared yet. stopTimeoutWatching removes it
            // with the same condition, so the post and the removal always match.
            mHandler.postDelayed(mTimeout, FullscreenParams.VideoParams.TIMEOUT_TO_LOAD);
        }
    }

    private final Runnable mTimeout = new Runnable() {

        @Override
        public void run() {
            LOG.logDebug(TAG, "Video loading timed out! Closing video...");
            // Set before finishing, so that a prepare, completion or error callback arriving later
            // does nothing.
            mIsTimedOut = true;
            try {
                closeLoadingDialog();
                mActivity.finish();
            } catch (Exception e) {
                LOG.logError(TAG, Log.getStackTraceString(e));
            }
        }
    };

    private void createLoadingDialog() {
        mDialog = new ProgressDialog(mActivity, 16973840);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading video...");
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                // Removes the watchdog so it cannot run again after the activity has been finished
                // from here.
                stopTimeoutWatching();
                mActivity.finish();
            }
        });
        mDialog.setIndeterminate(true);
        mDialog.show();
    }
    
    private void createSkipButton() {
        mSkipButton = new ImageView(mActivity);
        mSkipButton.setId(SKIP_BUTTON_ID);
        mSkipButton.setPadding(0, 0, 0, 0);
        BitmapDrawable image = (BitmapDrawable) Utils.getSkipImage(mActivity);
        mSkipButton.setImageDrawable(image);
        // Starts hidden. showCloseButtonDelayMessage or the countdown makes it visible.
        mSkipButton.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = getLayoutParameters(image);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSkipButton.setLayoutParams(layoutParams);
        mSkipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View btn) {
                // When the toolbar is not marked as showing, a click only raises the toolbar and
                // does not finish the activity.
                if (mIsToolbarShowing) {
                    mActivity.finish();
                } else {
                    showToolbar();
                }
            }
        });
        
        showCloseButtonDelayMessage();
    }

    private void showCloseButtonDelayMessage() {
        // With no delay, the skip button is shown at once and no wait message is created.
        // startCountdownToAllowSkip then returns early on the same condition.
        if (mShowSkipButtonAfter == null || mShowSkipButtonAfter <= 0) {
            mSkipButton.setVisibility(View.VISIBLE);
            return;
        }
        
       mWaitMessageView = new TextView(mActivity);
       // Integer division gives whole seconds. For example, 3000 ms shows "3 seconds".
       String message = MessageFormat.format(SKIP_VIDEO_MESSAGE, mShowSkipButtonAfter / SECOND_IN_MILLIS);
       mWaitMessageView.setText(message);
       RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
       lParams.addRule(RelativeLayout.CENTER_VERTICAL);
       // The margin is in raw pixels and is not multiplied by mScaleFactor.
       lParams.rightMargin = 15;
       mWaitMessageView.setLayoutParams(lParams);
       mToolbar.addView(mWaitMessageView);
    }
    
    /**
     * Counts down once a second from mShowSkipButtonAfter. For 3000 ms the ticks set the value to
     * 2000 and then to 1000 and update the text. On the third tick, 1000 minus 1000 is not
     * positive, so the value becomes 0, the message is hidden and the skip button fades in. Called
     * from onPrepared, which also runs after each resume, so the countdown continues from the
     * value left at pause.
     */
    private void startCountdownToAllowSkip() {
        if (mShowSkipButtonAfter == null || mShowSkipButtonAfter <= 0) {
            return;
        }
        mCountdownRunnable = new Runnable() {
            
            @Override
            public void run() {
               Integer nextValue = mShowSkipButtonAfter - SECOND_IN_MILLIS;
                if (nextValue > 0 && mShowSkipButtonAfter > 0) {
                    mShowSkipButtonAfter = nextValue;
                    String message = MessageFormat.format(SKIP_VIDEO_MESSAGE, mShowSkipButtonAfter / SECOND_IN_MILLIS);
                    mWaitMessageView.setText(message);
                    mHandler.postDelayed(this, SECOND_IN_MILLIS);
                } else {
                    mShowSkipButtonAfter = 0;
                    mWaitMessageView.setVisibility(View.GONE);
                    Animation animFadeOut = AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
                            android.R.anim.fade_out);
                    mWaitMessageView.startAnimation(animFadeOut);
                    mSkipButton.setVisibility(View.VISIBLE);
                    Animation animFadeIn = AnimationUtils.loadAnimation(mActivity.getApplicationContext(),
                            android.R.anim.fade_in);
                    mSkipButton.startAnimation(animFadeIn);
                }
            }
        };
        // The first tick is one second after the call, so the initial text written by
        // showCloseButtonDelayMessage stays up for that first second.
        mHandler.postDelayed(mCountdownRunnable, SECOND_IN_MILLIS);
    }

    /**
     * Sizes a button to the toolbar height and keeps the image's aspect ratio. For example, with a
     * 60 px toolbar a 120x40 bitmap gives a factor of 1.5 and a 180x60 button.
     */
    private RelativeLayout.LayoutParams getLayoutParameters(BitmapDrawable image) {
        int width = image.getBitmap().getWidth();
        int height = image.getBitmap().getHeight();
        float heightFactor = getImageHeightFactor(height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (heightFactor * width), mToolBarHeight);
        return layoutParams;
    }

    private float getImageHeightFactor(float imageHeight) {
        // Float division, because imageHeight is a float. An image height of zero would give an
        // infinite factor.
        return mToolBarHeight / imageHeight;
    }

    private void createToolBar() {
        createToolBarLayout();
        if (mParams.isShowVisitButton()) {
            createVisitButton();
            mToolbar.addView(mVisitButton);
        }
        createSkipButton();
        mToolbar.addView(mSkipButton);
        mRoot.addView(mToolbar);
        // Brings the toolbar to the front of mRoot so it stays drawn over the video.
        mRoot.bringChildToFront(mToolbar);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void createToolBarLayout() {
        mToolbar = new RelativeLayout(mActivity);
        mToolbar.setId(TOOL_BAR_ID);
        // INVISIBLE rather than GONE, so the toolbar keeps its layout size and showToolbar only
        // needs to change its visibility.
        mToolbar.setVisibility(View.INVISIBLE);
        // setBackground exists only from Jelly Bean; older platforms use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mToolbar.setBackground(Utils.getToolbarImage(mActivity));
        } else {
            mToolbar.setBackgroundDrawable(Utils.getToolbarImage(mActivity));
        }
        mToolbar.setLayoutParams(new FrameLayout.LayoutParams(Utils.getFillparentValue(), mToolBarHeight, Gravity.BOTTOM));
    }

    private void createVisitButton() {
        mVisitButton = new ImageView(mActivity);
        mVisitButton.setId(VISIT_BUTTON_ID);
        mVisitButton.setAdjustViewBounds(true);
        mVisitButton.setPadding(0, 0, 0, 0);
        BitmapDrawable image = (BitmapDrawable) Utils.getVisitSiteImage(mActivity);
        mVisitButton.setImageDrawable(image);
        RelativeLayout.LayoutParams layoutParams = getLayoutParameters(image);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mVisitButton.setLayoutParams(layoutParams);
        mVisitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View btn) {
                if (mIsToolbarShowing) {
                    // The adaptor is held through a Reference. If the reference or its target is
                    // gone, the click is dropped and mVisitWasClicked stays false.
                    Reference<RentavikVideoAdaptor> videoComponent = mParams.getVideoComponent();
                    RentavikVideoAdaptor videoViewAdaptor = videoComponent != null ? videoComponent.get() : null;
                    if (videoViewAdaptor != null) {
                        videoViewAdaptor.getAdaptorListener().adWasClicked("VideoInterstitial", true);
                        // This flag makes onPause finish the activity and keeps onDestroy from
                        // reporting a dismissal.
                        mVisitWasClicked = true;
                    }
                } else {
                    showToolbar();
                }
            }
        });
    }

    /**
     * Fades the panel in while sliding it up from one of its own heights below its place.
     * fillAfter keeps the final state once the 500 ms run ends.
     */
    private static void setPopupToolbar(ViewGroup panel) {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.00f, 1.00f);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        set.addAnimation(animation);

        set.setDuration(500);
        set.setFillAfter(true);
        panel.startAnimation(set);
    }

    /**
     * Mirror of setPopupToolbar: fades out while sliding down by its own height over 500 ms.
     */
    private static void setPullDownToolbar(ViewGroup panel) {
        AnimationSet animationSet = new AnimationSet(true);

        Animation animation = new AlphaAnimation(1.00f, 0.00f);
        animationSet.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animationSet.addAnimation(animation);

        animationSet.setDuration(500);
        animationSet.setFillAfter(true);
        panel.startAnimation(animationSet);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Skipped once the watchdog has fired, so the end callback is not tracked for a video that
        // already timed out.
        if (!mIsTimedOut) {
            LOG.logInfo(TAG, "Completed playing video file: {0}", mUrl);
            LOG.logInfo(TAG, "Sending watch-to-the-end track request...");
            VideoTracker.trackVideoEnd(mParams.getEndVideoCallback());
            mActivity.finish();
        }
    }

    @Override
    public boolean onTouchEvent(Activity activity, MotionEvent event) {
        if (!mIsToolbarShowing) {
            showToolbar();
        }
        // Always consumes the touch. Any touch while the toolbar is hidden raises it.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onPause(Activity activity) {
        mIsShowing = false;
        
        // Read before stopPlayback, because the position is no longer available once playback
        // stops. onPrepared seeks back to it.
        mPosition = mVideo.getCurrentPosition();
        
        mVideo.stopPlayback();

        mProgressWatcher.pause();
        mAudioControl.unRegisterReciever();
        closeLoadingDialog();
        
        // Stop countdown timer on pause
        if (mCountdownRunnable != null) {
            // Stops the skip countdown. mShowSkipButtonAfter keeps its remaining value, and
            // onPrepared restarts the countdown from it.
            mHandler.removeCallbacks(mCountdownRunnable);
        }
        
        // After a visit click the ad does not resume; leaving the activity finishes it.
        if (mVisitWasClicked) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        sIsShowingVideoNow = false;
        if (mProgressWatcher != null) {
            mProgressWatcher.cancel();
            mProgressWatcher = null;
        }
        
        // Stop countdown timer
        if (mCountdownRunnable != null) {
            mHandler.removeCallbacks(mCountdownRunnable);
        }
        
        // A dismissal is reported only when the ad was not left through the visit button.
        if (!mVisitWasClicked && RentavikVideoAdaptor.sCurrentInstance != null) {
            RentavikVideoAdaptor.sCurrentInstance.getAdaptorListener().dismissedFullscreen(
                    RentavikVideoAdaptor.FULLSCREEN_INFO);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onResume(Activity activity) {
        mIsShowing = true;
        resumeOrStartWatcher();
        // Playback starts only here, including the first time, so a new prepare follows each
        // resume and leads into onPrepared.
        mVideo.setVideoPath(mUrl);
    }

    private void resumeOrStartWatcher() {
        // For an unprepared video, middle-point tracking is first started from onPrepared. Here an
        // already started watcher is resumed. A precached video starts tracking at once.
        if (!mParams.isPrepared()) {
            mProgressWatcher.resume();
        } else {
            LOG.logDebug(TAG, "Starting video progress watcher on precached video...");
            mProgressWatcher.startMiddlepointTracking();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (!mIsTimedOut) {
            mVideo.start();
            mAudioControl.setMediaPlayer(mediaPlayer);
            mAudioControl.registerReciever();
            // onSeekComplete starts playback again after the seek to the saved position.
            mediaPlayer.setOnSeekCompleteListener(this);
            // A position of 0 means a first start, or a pause at the very beginning, and no seek
            // is done.
            if (mPosition != 0) {
                mVideo.seekTo(mPosition);
            }
            stopTimeoutWatching();
            if (!mParams.isPrepared()) {
                LOG.logDebug(TAG, "Starting video progress watcher on unprecached video...");
                mProgressWatcher.startMiddlepointTracking();
            }
            adjustLayout();
            // Re-layout once more and show the toolbar a second later
            if (!mIsToolbarShowing) {
                // The layout pass is repeated and the toolbar is raised one second after playback
                // starts.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        adjustLayout();
                        showToolbar();
                    }
                }, SECOND_IN_MILLIS);
            }

            closeLoadingDialog();
            // Starts the countdown only while time remains. After the skip button has been
            // revealed the value is 0, so a later prepare does not restart it.
            if (mShowSkipButtonAfter != null && mShowSkipButtonAfter > 0) {
                startCountdownToAllowSkip();
            }
        }
    }

    void adjustLayout() {
        mRoot.invalidate();
        mRoot.requestLayout();
        mToolbar.invalidate();
        mToolbar.requestLayout();
    }

    private void closeLoadingDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void showToolbar() {
        
        mToolbar.setVisibility(View.VISIBLE);
        setPopupToolbar(mToolbar);
        mIsToolbarShowing = true;
        // Each call posts its own hide task after mHideToolbarAfter ms. The task leaves the
        // toolbar up if the view is paused by then.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mIsShowing) {
                    setPullDownToolbar(mToolbar);
                    mToolbar.setVisibility(View.INVISIBLE);
                    mIsToolbarShowing = false;
                }
            }
        }, mHideToolbarAfter);

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
        if (!mIsTimedOut) {
            stopTimeoutWatching();
            mProgressWatcher.cancel();
            LOG.logWarning(TAG, "Error while playing video file: {0}", mUrl);
            mActivity.finish();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        return true;
    }


    private void stopTimeoutWatching() {
        // Uses the same condition as watch, because the watchdog is posted only for unprepared
        // videos.
        if (!mParams.isPrepared()) {
            LOG.logInfo(TAG, "Video watchdog stopped.");
            mHandler.removeCallbacks(mTimeout);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer arg0, int arg1, int arg2) {
        LOG.logWarning(TAG, "Info playing video file: {0}", mUrl);
        // Returns false, so the info event is not treated as handled.
        return false;
    }

    @Override
    public ViewGroup.LayoutParams getAttachParameters() {
        // Returns null: no attach parameters are given for this view.
        return null;
    }

    @Override
    public boolean showDefaultCloseButton() {
        // disable default close button for video content
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Restarts playback once the seek made in onPrepared has finished.
        mVideo.start();
    } 
}
