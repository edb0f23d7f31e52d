/*
 * Hosts an HTML rewards page in a WebView and registers this object as the page's JavaScript
 * interface, so page scripts can call native operations. Bridge calls arrive off the UI thread, so
 * most of them post their work to a main-looper Handler wrapped in SafeRunnable. After each page
 * finishes, the wrapped WebView client injects helper scripts, marks the page as loaded and
 * publishes the bridge-loaded and state events; no event reaches the page while it is not loaded.
 * A modal browser and a full-screen native player are mutually exclusive overlays that replace the
 * activity's content children, which are saved before and restored after. A separate inline player
 * is started by a page alert that carries a play message and reports progress to the page about
 * once per second from a worker thread.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.rentavik.html.IDestroyableActivityLifecycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IJsBridge;
import com.rentavik.lib.component.networkcomponent.rentavik.html.INativeControlListener;
import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingAwareWebView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.VideoViewPane;
import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoCache;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.ChromeClientWrapper;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.SafeRunnable;
import com.rentavik.lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener for lifecycle, bridge, video, cache and media-player callbacks, so
 * the same instance is passed to VideoViewPane.setListeners for all three player callbacks and to
 * VideoCache.
 */
public class RewardsView extends LoadingAwareWebView implements IDestroyableActivityLifecycleAware,
		JavaScriptCache.IResourceListener, View.OnClickListener, RewardsVideoView.IVideoEvents, IJsBridge,
		VideoCache.IVideoCacheListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	static final LoggerExt LOG = LoggerExt.getInstance();

	/**
	 * Delimiter that getVideoUrl splits on when the play message carries a quoted source.
	 */
	private static final String SPLITTER = "=\"";

    public static final String VERSION_2 = "1";
	/**
	 * Prefix that dispatchAction looks for in alert texts; the injected play helper sends it
	 * followed by '=' and the video source.
	 */
	private static final String PLAY = "pVideo";
	/**
	 * Run once per loaded page by publishBridgeLoaded; it calls the page's bridge-loaded callback
	 * only if the page defined one.
	 */
	static final String BRIDGE_LOADED = "console.log(\"firing window.rentavikBridgeLoaded if defined\"); if (window.rentavikBridgeLoaded != null) window.rentavikBridgeLoaded();";
	static final String TAG = "RewardsView";
	/**
	 * Returned by url() while no full-screen native player is open.
	 */
	private static final String NO_VIDEO_URL = "none";

	/**
	 * Taken from the VideoCache singleton on each precacheVideo call; destroyInner clears its
	 * listener so cache callbacks stop reaching this view.
	 */
	private VideoCache mVideoCache;

	/**
	 * Main-thread handler; WebView calls interface methods on a background thread, so every view
	 * or activity change is posted through it.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Modal browser overlay; non-null while it replaces the content children, and checked by onKey
	 * and onClick to decide what to close.
	 */
	ModalBrowserView mModalView;

	private RewardsContentProvider mContentProvider;

	/**
	 * Cleared on page start and set at the end of onPageFinished; while it is false, fireEvent and
	 * publishBridgeLoaded send nothing. It is volatile because bridge and worker threads read it.
	 */
	volatile boolean mPageLoaded;

	/**
	 * Keeps BRIDGE_LOADED to at most one run per page load; onPageStarted resets it.
	 */
	volatile boolean mPublishedBridgeLoaded;

	/**
	 * The activity's android.R.id.content frame, looked up on first attach; overlays are added
	 * here, and destroyInner drops it.
	 */
	ViewGroup mContentParent;

	/**
	 * Children of mContentParent captured before an overlay replaces them, then re-added in their
	 * original order when the overlay closes.
	 */
	private List<View> mChildren;

	/**
	 * Full-screen native player opened by playVideo; separate from mVideoLayout, which drives the
	 * inline player started by an alert.
	 */
	RewardsVideoView mVideoView;

	INativeControlListener mNativeControlListener;

	/**
	 * Set once by destroyInner so that later destroy or onDestroy calls return at once.
	 */
	volatile boolean mWasDestroyed;

	/**
	 * Stop flag for the progress thread started in onPrepared; set on completion, by
	 * destroyVideoView, and by the thread itself when the position reaches the duration.
	 */
	private volatile boolean mStopped;

	/**
	 * Duration of the inline video in milliseconds, as the progress loop and onCompletion publish
	 * it to the page.
	 */
	private volatile int mDuration;

	/**
	 * Inline player pane; volatile because the progress thread reads it while the UI thread may
	 * replace it or set it to null.
	 */
	private volatile VideoViewPane mVideoLayout;

	/**
	 * Base for posted video commands: doVideoRun runs only when the native player exists and
	 * reports itself prepared, otherwise the page gets videoNotLoaded, so subclasses can use
	 * mVideoView without a null check.
	 */
	private abstract class VideoRunnable extends SafeRunnable {
		protected VideoRunnable(IDestroyableActivityLifecycleAware lifecycleAware) {
			super(lifecycleAware);
		}

		@Override
		public final void doRun() {
			if (mVideoView != null && mVideoView.isPrepared()) {
				doVideoRun();
			} else {
				fireVideoEvent("videoNotLoaded");
			}
		}

		abstract void doVideoRun();
	}

	/**
	 * Last bridge state sent to the page; fireBridgeStateEvent compares against it so a state is
	 * sent only when it changes.
	 */
	private RewardsBridgeState mState = RewardsBridgeState.LOADING;

	public RewardsView(Context context) {
		super(context);
		// Registers this object under the bridge name the page scripts use; the interface methods
		// below become callable from JavaScript.
		addJavascriptInterface(this, "rentavikBridge");
		// Both default clients go through the overriding setters below, so the page hooks are
		// installed even with plain clients.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient());

		setScrollContainer(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Wraps whatever client is supplied, so the page-lifecycle hooks stay in place when a caller
	 * replaces the client.
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(new WebViewClientWrapper(client) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mPageLoaded = false;
				mPublishedBridgeLoaded = false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Acts only when the wrapped client declines the URL. URLs starting with http,
				// compared in lower case so https matches too, load in this view; any other scheme
				// is handed to the system as a view intent. Either way true is returned, so the
				// WebView never navigates by itself.
				if (!super.shouldOverrideUrlLoading(view, url)) {
					String lowerCase = url.toLowerCase();
					if (lowerCase.startsWith("http")) {
						LOG.logInfo(TAG, "Url to open in current window {0}", url);
						view.loadUrl(url);
						return true;
					} else {
						try {
							LOG.logInfo(TAG, "Url to open in new window {0}", url);
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							getContext().startActivity(intent);
						} catch (ActivityNotFoundException anfe) {
							LOG.logError(TAG, anfe.getMessage());
						}
					}
				}

				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				LOG.logDebug(TAG, "Loading {0}", url);
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			
				super.onPageFinished(view, url);
				// Each loadUrl here is the posting override, so these scripts run in order on
				// later main-loop turns. The play helper raises an alert whose text is the play
				// prefix plus the found source, and onJsAlert turns that alert into
				// dispatchAction.
				view.loadUrl("javascript:function rentavik_videoPlay() {"
						+ "alert(\"pVideo=\"+ findVideoSrc()); " + "return false; }");

				// These three helpers fire synthetic play, timeupdate and ended events on the
				// element whose id the page keeps in a global, so the page's own listeners react
				// to native playback.
				view.loadUrl("javascript:function rentavik_dispatchPlay() { "
						+ "var rentavik_evt = document.createEvent('Event'); "
						+ "rentavik_evt.initEvent('play', true, true); "
						+ "return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");

				view.loadUrl("javascript:function rentavik_dispatchTimeupdate() { "
						+ "var rentavik_evt = document.createEvent('Event'); "
						+ "rentavik_evt.initEvent('timeupdate', true, true); "
						+ "return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");
				
				view.loadUrl("javascript:function rentavik_dispatchEnded() { "
						+ "var rentavik_evt = document.createEvent('Event'); "
						+ "rentavik_evt.initEvent('ended', true, true); "
						+ "return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");
				
				// Resets the dummy data object that the duration and current-time helpers read, so
				// both return 0 until onPrepared publishes real values.
				updateDataObject(0, 0);

				view.loadUrl("javascript:function rentavik_videoDuration() { "
						+ "return rentavik_videoDummy.duration; }");

				view.loadUrl("javascript:function rentavik_videoCurrentTime() { "
						+ "return rentavik_videoDummy.currentTime; }");

				// findVideoSrc prefers a src attribute in the element's inner HTML, such as a
				// source child, and falls back to the element's own src when nothing matches. The
				// captured group keeps the surrounding quotes, which getVideoUrl strips.
				view.loadUrl("javascript:function findVideoSrc() {"
						+ "var rentavik_videoElementObject = "
						+ "document.getElementById(rentavik_videoElement);" +

						"if (rentavik_videoElementObject) {"
						+ "var content = rentavik_videoElementObject.innerHTML," +

						"srcs = content.match(/src=(.+?\")/);" +

						"if (srcs == null || srcs.length < 2) {return rentavik_videoElementObject.src;}"
						+

						"return srcs[1]; }" +

						"}");

				// Creates the page namespace with a rewards object and version getter only if they
				// are missing, keeping any object the page already defined.
				view.loadUrl("javascript:var rentavik = window.rentavik || { "
						+ "rewards: {getVersion : function() { return '0.1'; }} }; "
						+ "if (!rentavik.rewards){ rentavik.rewards = {getVersion : function() { return '0.1"
						+ "'; }}};window.rentavik = rentavik;");

				// Set only after the helper scripts are queued, so any event fired from here on is
				// posted after them.
				mPageLoaded = true;
				publishBridgeLoaded();
				fireBridgeStateEvent(getState(isShown()), false);
			}

		});
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		super.setWebChromeClient(new ChromeClientWrapper(client) {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Every alert goes to dispatchAction before the wrapped client sees it; confirming
				// the result and returning true suppresses the system dialog and unblocks the page
				// script.
				dispatchAction(message);
				super.onJsAlert(view, url, message, result);
				result.confirm();
				return true;
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				LOG.logDebug(TAG, "console.log({0}, line {1})", message, lineNumber);
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

		});
	}

	/**
	 * DEFAULT when shown, HIDDEN otherwise.
	 */
	static RewardsBridgeState getState(boolean isVisible) {
		return isVisible ? RewardsBridgeState.DEFAULT : RewardsBridgeState.HIDDEN;
	}

	public void showNativeControls() {
		// The listener is read once before posting, so the posted task uses the value seen at call
		// time.
		final INativeControlListener listener = mNativeControlListener;
		if (listener != null) {
			mUiHandler.post(new SafeRunnable(this) {
				@Override
				public void doRun() {
					LOG.logDebug(TAG, "Executing 'showNativeControls'");
					listener.showNativeControlls();
				}
			});
		} else {
			LOG.logWarning(TAG, "Can not send 'show native control' event. "
					+ "Native control listener is null");
		}

	}

	public void hideNativeControls() {
		final INativeControlListener listener = mNativeControlListener;
		if (listener != null) {
			mUiHandler.post(new SafeRunnable(this) {
				@Override
				public void doRun() {
					LOG.logDebug(TAG, "Executing 'hideNativeControls'");
					listener.hideNativeControls();
				}
			});
		} else {
			LOG.logWarning(TAG, "Can not send 'hide native control' event. "
					+ "Native control listener is null");
		}
	}

	/**
	 * Answers synchronously on the calling thread by asking the package manager whether any
	 * activity handles a view intent for the URL; a null URL gives false.
	 */
	public boolean canOpenUrl(String url) {
		LOG.logDebug(TAG, "Executing 'canOpenUrl' {0}", url);
		return isIntentAvailable(getContext(), url);
	}

	public void openUrlExternal(final String url) {
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'openUrlExternal' {0}", url);
				// A null URL is ignored without an event; a start that fails, for example because
				// no activity matches, is reported as externalUrlCouldNotBeOpened.
				if (url != null) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(intent);
					} catch (Exception anfe) {
						LOG.logError(TAG, anfe.getMessage());
						fireCommonEvent("externalUrlCouldNotBeOpened");
					}
				}
			}
		});
	}

	public void openUrlModal(final String url, final boolean showNavigationControls) {
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'openUrlModal' {0}", url);
				// Opens only when the content frame is known and neither overlay is showing;
				// otherwise the page gets browserCouldNotBeOpened. The children are saved before
				// removal so doCloseModalBrowser can put them back.
				if (url != null && mContentParent != null && mModalView == null
						&& mVideoView == null) {
					mModalView = new ModalBrowserView(getContext(), url,
							showNavigationControls);
					// This view becomes the modal's click listener; onClick closes the modal when
					// the click comes from it.
					mModalView.setCloseListener(RewardsView.this);
					mModalView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
					saveOriginalViewsHierarchy();
					mContentParent.removeAllViews();
					mContentParent.addView(mModalView);
					fireCommonEvent("browserOpened");
				} else {
					fireCommonEvent("browserCouldNotBeOpened");
				}
			}
		});
	}

	public void closeWindow() {
		mUiHandler.post(new SafeRunnable(this) {

			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'closeWindow'");
				Context context = getContext();
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
	}

	public void closeModalBrowser() {
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'closeModalBrowser'");
				doCloseModalBrowser();
			}
		});
	}

	/**
	 * Reads the native player synchronously in milliseconds and returns -1 when no player is open.
	 */
	public int duration() {
		LOG.logDebug(TAG, "Executing 'duration'");
		if (mVideoView == null) {
			return -1;
		}
		return mVideoView.getVideoView().getDuration();
	}

	/**
	 * Same contract as duration: a position in milliseconds, or -1 without a player.
	 */
	public int currentTime() {
		LOG.logDebug(TAG, "Executing 'currentTime'");
		if (mVideoView == null) {
			return -1;
		}
		return mVideoView.getVideoView().getCurrentPosition();
	}

	public void showVideoControls() {
		final RewardsVideoView vView = mVideoView;
		if (vView != null) {
			mUiHandler.post(new SafeRunnable(this) {
				@Override
				public void doRun() {
					LOG.logDebug(TAG, "Executing 'showVideoControls'");
					vView.getController().setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void hideVideoControls() {
		final RewardsVideoView vView = mVideoView;
		if (vView != null) {
			mUiHandler.post(new SafeRunnable(this) {
				@Override
				public void doRun() {
					LOG.logDebug(TAG, "Executing 'hideVideoControls'");
					vView.getController().setVisibility(View.GONE);
				}
			});
		}
	}

	public void closePlayer() {
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'closePlayer'");
				doCloseVideoPlayer();
			}
		});
	}

	public void playVideo(final String url) {
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'playVideo' {0}", url);
				// Uses the same conditions as the modal browser. The no-limits window flag is
				// cleared first so the player fits the normal window; doCloseVideoPlayer sets the
				// flag again.
				if (mContentParent != null && mVideoView == null && mModalView == null) {
					Context context = getContext();
					((Activity) RewardsView.this.getContext()).getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

					mVideoView = new RewardsVideoView(context);
					mVideoView.setVideoEventsListener(RewardsView.this);

					mVideoView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
					saveOriginalViewsHierarchy();

					mContentParent.removeAllViews();
					mContentParent.addView(mVideoView);
					mVideoView.playVideo(url);

					fireCommonEvent("videoOpened");
				} else {
					fireVideoEvent("couldNotPlayVideo");
				}
			}
		});
	}

	/**
	 * Reports the source that the full-screen player was opened with.
	 */
	public String url() {
		LOG.logDebug(TAG, "Executing 'url'");
		if (mVideoView == null) {
			return NO_VIDEO_URL;
		}
		return mVideoView.getOriginalVideoUrl();
	}

	/**
	 * Maps the page's code to an activity orientation: 1 is portrait, 2 is reverse landscape from
	 * API 9 and landscape before, 4 is reverse portrait from API 9 and portrait before, and 8 is
	 * landscape. Any other code, such as 3, is logged and leaves the orientation unchanged.
	 */
	public void setOrientations(int orientation) {
		LOG.logDebug(TAG, "Executing 'setOrientations' {0}", orientation);
		int orientationCode = -1;
		switch (orientation) {

		case 1:
			orientationCode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 2:
			orientationCode = supportReverseLayout() ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case 4:
			orientationCode = supportReverseLayout() ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 8:
			orientationCode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;

		default:
			LOG.logDebug(TAG, "Unsupported orientation: {0}", orientation);
			break;
		}

		if (orientationCode != -1) {
			final int orient = orientationCode;
			mUiHandler.post(new SafeRunnable(this) {
				@Override
				public void doRun() {
					Context context = getContext();
					if (context instanceof Activity) {
						((Activity) context).setRequestedOrientation(orient);
					}
				}
			});
		}
	}

	/**
	 * Overload for a hex string from the page: parsing happens on the calling thread, and only a
	 * parsed value is posted to the View int overload.
	 */
	public void setBackgroundColor(String color) {
		final Integer bgColor = Utils.getColorFromHex(color);
		if (bgColor != null) {
			LOG.logDebug(TAG, "Setting {0} background color to Rewards view", color);
			mUiHandler.post(new SafeRunnable(this) {
				@Override
				public void doRun() {
					RewardsView.this.setBackgroundColor(bgColor.intValue());
				}
			});
		} else {
			LOG.logWarning(TAG, "Can not parse {0} background color", color);
		}
	}

	/**
	 * Each call fetches the cache singleton again and points its listener at this view;
	 * downloadFinished and downloadFailed then report precached or precachedFailed.
	 */
	public void precacheVideo(String url) {
		LOG.logDebug(TAG, "Executing 'precacheVideo' {0}", url);
		mVideoCache = VideoCache.getInstance(getContext());
		mVideoCache.setCacheListener(this);
		mVideoCache.cacheVideo(url);
	}

	public void setCurrentTime(final int time) {
		mUiHandler.post(new VideoRunnable(this) {
			@Override
			public void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'setCurrentTime' {0}", time);
				VideoView videoView = mVideoView.getVideoView();
				// Accepts 0 up to the duration inclusive. For a 30000 ms video, 45000 gives
				// couldNotSetTime, while 12000 seeks and echoes timeUpdate with 12000.
				if (time < 0 || time > videoView.getDuration()) {
					fireVideoEvent("couldNotSetTime");
				} else {
					videoView.seekTo(time);
					fireVideoEvent("timeUpdate", time);
				}
			}
		});				
	}

	public void play() {
		mUiHandler.post(new VideoRunnable(this) {
			@Override
			public void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'play'");
				VideoView videoView = mVideoView.getVideoView();

				// started is sent only at position 0, so resuming a paused video sends no event.
				if (videoView.getCurrentPosition() == 0) {
					fireVideoEvent("started");
				}

				videoView.start();

			}
		});

	}

	public void pause() {
		mUiHandler.post(new VideoRunnable(this) {
			@Override
			public void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'pause'");
				VideoView videoView = mVideoView.getVideoView();
				// Acts as a toggle: a player that is not playing is started, reporting started at
				// position 0 and unpaused elsewhere; a playing one reports paused and is then
				// paused.
				if (!videoView.isPlaying()) {
					if (videoView.getCurrentPosition() == 0) {
						fireVideoEvent("started");
					} else {
						fireVideoEvent("unpaused");
					}
					videoView.start();
				} else {
					fireVideoEvent("paused");
					videoView.pause();
				}
			}
		});
	}

	public void stop() {
		mUiHandler.post(new VideoRunnable(this) {
			@Override
			public void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'stop'");
				// Tells the page the video is unpaused at time 0, then restarts the native player
				// from the beginning.
				fireVideoEvent("unpaused");
				fireVideoEvent("timeUpdate", 0);
				mVideoView.restartVideo();
			}
		});
	}

	/**
	 * Reverse orientation constants exist from API level 9.
	 */
	private static boolean supportReverseLayout() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	private static boolean isIntentAvailable(Context context, String action) {
		if (action == null) {
			return false;
		}

		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
		// Only activities in the default category count, matching what a plain startActivity would
		// resolve.
		final List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// The content frame is looked up on first attach only, and the cast expects the activity
		// content to be a FrameLayout.
		if (mContentParent == null) {
			FrameLayout contentFrame = (FrameLayout) getRootView().findViewById(android.R.id.content);
			mContentParent = contentFrame;
		}

		// Attaching can make the view shown, so the bridge-loaded and state events are tried again
		// here.
		publishBridgeLoaded();
		fireBridgeStateEvent(getState(isShown()), false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A detached view reports HIDDEN to the page.
		fireBridgeStateEvent(RewardsBridgeState.HIDDEN, false);
	}

	@Override
	public void loadUrl(final String url) {
		// Every URL and script load is posted to the main thread, so bridge and worker threads may
		// call this; the load happens on a later main-loop turn.
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				RewardsView.super.loadUrl(url);
			}
		});
	}

	@Override
	public void destroy() {
		// Bridge teardown runs before the WebView is destroyed; destroyInner returns at once if
		// onDestroy already ran it.
		destroyInner();
		super.destroy();
	}

	public boolean isPlaying() {
		// Reflects only the inline pane, not the full-screen native player.
		return mVideoLayout != null && mVideoLayout.getVideoView().isPlaying();
	}

	private void showVideoView() {
		((Activity) RewardsView.this.getContext()).getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// Adds the pane centred over the current content without saving or removing children,
		// unlike the overlays; mContentParent must already be set.
		mContentParent.addView(mVideoLayout, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, Gravity.CENTER));
	}

	void hideVideoView() {
		// Does nothing when the frame or the pane is missing; otherwise it also sets the no-limits
		// flag that showVideoView cleared.
		if (mContentParent != null && mVideoLayout != null) {
			mContentParent.removeView(mVideoLayout);
			((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	void updateDataObject(int duration, int currentTime) {
		// Replaces the page's dummy object: (30000, 4000) gives duration 30000 and currentTime
		// 4000. It is posted like any loadUrl, so it runs before a dispatch script queued after
		// it.
		String script = "javascript:var rentavik_videoDummy = { \"duration\" : " + duration
				+ ", \"currentTime\" : " + currentTime + "};";

		loadUrl(script);
	}

	/**
	 * Handles events raised from JS.
	 * 
	 * @param message
	 *            to check.
	 */
	void dispatchAction(final String message) {
		// Alerts without the play prefix are ignored. Any previous inline pane is torn down before
		// a new one is made, so at most one pane plays.
		if (message.startsWith(PLAY)) {
			String url = getVideoUrl(message);
			if (url != null) {

				destroyVideoView();
				mVideoLayout = new VideoViewPane(getContext());
				mVideoLayout.setListeners(this, this, this);
				showVideoView();
				mVideoLayout.playVideo(url);
			}
		}
	}

	private String getVideoUrl(String message) {
		String[] data = message.split(SPLITTER);
		try {
			if (data.length < 2) {
				return message.substring(PLAY.length() + 1);
			}
			if (data.length >= 2 && data[1].length() == 0)
				;
			return data[1].substring(0, data[1].length() - 1);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Sends the end state: duration and current time both equal the stored duration, or 1000
		// when none was stored, followed by timeupdate and ended. The progress loop is then
		// stopped and the pane torn down.
		int duration = mDuration == 0 ? 1000 : mDuration;
		updateDataObject(duration, duration);
		loadUrl("javascript:rentavik_dispatchTimeupdate();");
		loadUrl("javascript:rentavik_dispatchEnded();");
		mStopped = true;
		destroyVideoView();
	}


	@Override
	public void onPrepared(MediaPlayer arg0) {
		// Expects the pane to still exist when the player becomes ready.
		mVideoLayout.hideProgress();
		Thread t;
		mStopped = false;

		// The worker publishes the duration, fires play once, then about once per second pushes
		// the position and a timeupdate. It stops when the position reaches the duration, the stop
		// flag is set or the pane is gone. A 3500 ms video gets updates near 0, 1000, 2000 and
		// 3000.
		t = new Thread(new Runnable() {
			@Override
			public void run() {
				Utils.lowerCurrentThreadPriority();
				VideoViewPane layout = mVideoLayout;
				if (layout == null) {
					return;
				}
				mDuration = layout.getVideoView().getDuration();

				// Zero becomes 1000 so the page never gets a zero duration, the same default
				// onCompletion uses.
				mDuration = mDuration == 0 ? 1000 : mDuration;
				updateDataObject(mDuration, 0);
				loadUrl("javascript:rentavik_dispatchPlay();");

				// mStopped is volatile, so a stop set on the UI thread is seen on the next pass,
				// at most about one second later.
				while (!mStopped) {
					VideoViewPane current = mVideoLayout;
					VideoView video = current != null ? current.getVideoView() : null;
					// If video view was destroyed we don't need to sleep;
					if (video == null) {
						break;
					}

					int currentPosition = video.getCurrentPosition();
					if (currentPosition < mDuration) {
						updateDataObject(mDuration, currentPosition);
						loadUrl("javascript:rentavik_dispatchTimeupdate();");
					} else {
						mStopped = true;
					}

					sleep();

				}
			}
		});
		t.start();
	}

	/**
	 * One-second pause for the progress loop; an interrupt only ends the wait early.
	 */
	static void sleep() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// Ignore
		}

	}

	public void destroyVideoView() {
		// The stop flag is set first so the progress loop exits. The method can be called again,
		// or with no pane, as onPause, onKey and destroyInner do.
		mStopped = true;
		hideVideoView();
		if (mVideoLayout != null) {
			VideoView mVView = mVideoLayout.getVideoView();
			mVView.stopPlayback();

			mVideoLayout.hideProgress();

		}
		mVideoLayout = null;
		VideoView mVView = null;

	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		// Returning false marks the error as unhandled, so the player's default error handling
		// stays in effect.
		return false;
	}

	void executeScriptUnSafe(String script) {
		// Runs the given script text in the page through the posting loadUrl; callers supply
		// complete script text.
		loadUrl("javascript:" + script);
	}

	/**
	 * Common and video events both go through fireEvent with single-quoted arguments.
	 */
	void fireCommonEvent(String event, Object... args) {
		fireEvent("rentavikRewardsBridge.fireCommonEvent('", event, true, false, args);
	}

	void fireVideoEvent(String videoEvent, Object... args) {
		fireEvent("rentavikRewardsBridge.fireVideoEvent('", videoEvent, true, false, args);
	}

	/**
	 * Builds a guarded call: fireVideoEvent("timeUpdate", 12000) becomes a typeof check on the
	 * page's bridge object followed by fireVideoEvent('timeUpdate','12000'); Nothing is sent
	 * before the page has loaded, so earlier events are dropped. Arguments are appended through
	 * toString as given. With inThisThread the script skips the posting loadUrl and must then run
	 * on the main thread.
	 */
	private void fireEvent(String eventPrefix, String event, boolean escapeParams,
			boolean inThisThread, Object... args) {
		if (mPageLoaded) {
			StringBuilder script = new StringBuilder(
					"if (typeof rentavikRewardsBridge != \"undefined\")").append(eventPrefix)
					.append(event).append("'");

			if (args != null && args.length > 0) {
				for (Object arg : args) {
					script.append(",");
					if (escapeParams) {
						script.append("'");
					}
					script.append(arg);
					if (escapeParams) {
						script.append("'");
					}
				}
			}
			script.append(");");
			if (inThisThread) {
				super.loadUrl("javascript:" + script.toString());
			} else {
				executeScriptUnSafe(script.toString());
			}
		}
	}

	@Override
	public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType,
			final String encoding, final String historyUrl) {
		// Posted like loadUrl, so content can be loaded from any thread.
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				RewardsView.super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			}
		});

	}

	/**
	 * WebView.onPause exists from API 11, hence the version check. The native player is suspended
	 * and the inline pane destroyed, so inline playback does not survive backgrounding.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPause(Activity curerntActivity) {
		if (Build.VERSION.SDK_INT > 10) {
			onPause();
			if (mModalView != null) {
				mModalView.getWebView().onPause();
			}
		}

		// VideoView.suspend and resume exist from API 8.
		if (mVideoView != null && Build.VERSION.SDK_INT >= 8) {
			mVideoView.getVideoView().suspend();
		}

		fireCommonEvent("backgrounded");
		destroyVideoView();
	}

	@Override
	public void onDestroy(Activity curerntActivity) {
		destroyInner();
	}

	/**
	 * Runs once. HIDDEN is sent first, while the page is still marked loaded; then playback,
	 * loading, the content provider and the cache listener are stopped, and references to the
	 * activity's views are dropped.
	 */
	private void destroyInner() {
		if (mWasDestroyed) {
			return;
		}
		fireBridgeStateEvent(RewardsBridgeState.HIDDEN, true);
		mWasDestroyed = true;
		destroyVideoView();
		stopLoading();

		if (mContentProvider != null) {
			mContentProvider.destroy();
		}

		if (mVideoCache != null) {
			mVideoCache.setCacheListener(null);
			mVideoCache = null;
		}

		mContentParent = null;
		mChildren = null;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume(Activity curerntActivity) {
		if (Build.VERSION.SDK_INT > 10) {
			onResume();
			if (mModalView != null) {
				mModalView.getWebView().onResume();
			}
		}

		if (mVideoView != null && Build.VERSION.SDK_INT >= 8) {
			mVideoView.getVideoView().resume();
		}

		fireCommonEvent("foregrounded");
	}

	@Override
	public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back closes one overlay, the modal browser before the native player, and separately
		// stops a playing inline pane; both can happen on one press. It returns true when anything
		// was closed.
		if (KeyEvent.KEYCODE_BACK == keyCode && mContentParent != null) {
			if (mModalView != null) {
				doCloseModalBrowser();
				handled = true;
			} else if (mVideoView != null) {
				doCloseVideoPlayer();
				handled = true;
			}
		}

		if (KeyEvent.KEYCODE_BACK == keyCode && isPlaying()) {
			destroyVideoView();
			handled = true;
		}
		
		return handled;
	}

	@Override
	public void onClick(View view) {
		// Only clicks from the modal view close it.
		if (mModalView == view) {
			doCloseModalBrowser();
		}
	}

	void doCloseModalBrowser() {
		// Removes the modal, detaches its click listener and restores the saved children; with no
		// modal open the page gets browserWasNotOpened.
		if (mModalView != null) {
			mContentParent.removeView(mModalView);
			mModalView.setCloseListener(null);
			mModalView = null;
			restoreOriginalViewsHierarchy();
			fireCommonEvent("browserClosed");
		} else {
			fireCommonEvent("browserWasNotOpened");
		}
	}

	private void restoreOriginalViewsHierarchy() {
		// Re-adds the saved children in saved order, then clears the list so a second call adds
		// nothing.
		if (mContentParent != null && mChildren != null) {
			for (View child : mChildren) {
				mContentParent.addView(child);
			}
			mChildren = null;
		}
	}

	void saveOriginalViewsHierarchy() {
		// Snapshots children by index, keeping their order and replacing any previous snapshot.
		if (mContentParent != null) {
			int childrenCount = mContentParent.getChildCount();
			mChildren = new ArrayList<View>(childrenCount);
			for (int i = 0; i < childrenCount; i++) {
				mChildren.add(mContentParent.getChildAt(i));
			}
		}
	}

	void doCloseVideoPlayer() {
		// Sets again the no-limits flag that playVideo cleared, removes and destroys the native
		// player and restores the children; with no player open the page gets videoNotLoaded.
		if (mVideoView != null) {
			((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			mContentParent.removeView(mVideoView);
			mVideoView.destroy();
			mVideoView = null;
			restoreOriginalViewsHierarchy();
			fireCommonEvent("videoClosed");
		} else {
			fireVideoEvent("videoNotLoaded");
		}
	}

	void publishBridgeLoaded() {
		// Needs all three: page loaded, not yet published for this page, and the view shown. Page
		// finish, attach and visibility changes all call it, so the last of them to happen
		// triggers it.
		if (mPageLoaded && !mPublishedBridgeLoaded && isShown()) {
			executeScriptUnSafe(BRIDGE_LOADED);
			mPublishedBridgeLoaded = true;
		}
	}

	void fireBridgeStateEvent(RewardsBridgeState newState, boolean inThisThread) {
		if (mPageLoaded && mState != newState) {
			mState = newState;
			// The state goes out as an unquoted object literal such as {bridgeState: "hidden"},
			// which is why argument quoting is off here.
			String arguments = "{bridgeState: \"" + mState.name().toLowerCase() + "\"}";
			fireEvent("rentavikRewardsBridge.fireCommonEvent('", "stateChanged", false,
					false, arguments);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		publishBridgeLoaded();
		// Uses the changed view's new visibility: VISIBLE gives DEFAULT, anything else HIDDEN.
		fireBridgeStateEvent(getState(visibility == VISIBLE), false);
	}

	@Override
	public void resourceLoaded(String resourceId, String resourceContent) {
		LOG.logDebug(TAG, "Loaded resource: id - {0},\ncontent: {1}", resourceId, resourceContent);
	}

	/**
	 * The native player callbacks below reach the page as video events of the same name, except
	 * error, which becomes couldNotPlayVideo.
	 */
	@Override
	public void timeUpdate(int time) {
		fireVideoEvent("timeUpdate", time);
	}

	@Override
	public void error() {
		fireVideoEvent("couldNotPlayVideo");
	}

	@Override
	public void started() {
		fireVideoEvent("started");
	}

	@Override
	public void ended() {
		fireVideoEvent("ended");
	}

	@Override
	public void paused() {
		fireVideoEvent("paused");
	}

	@Override
	public void unpaused() {
		fireVideoEvent("unpaused");
	}

	/**
	 * closeActivity, openExternalURL and getSdkVersion are the javascript
	 * interface methods.
	 */
	@Override
	public void closeActivity() {
		closeWindow();
	}

	@Override
	public void openExternalURL(String url) {
		openUrlExternal(url);
	}

	@Override
	public void getSdkVersion() {
		// Returns nothing to the caller; instead it calls the page's optional version callback
		// with the SDK version string.
		executeScriptUnSafe("if (window.rentavikSdkVersion != null) window.rentavikSdkVersion('"
				+ Constants.SDK_VERSION + "')");
	}

	/**
	 * Used by showNativeControls and hideNativeControls; without it those calls only log a
	 * warning.
	 */
	public void setNativeControlListener(INativeControlListener nativeControlListener) {
		this.mNativeControlListener = nativeControlListener;
	}

	@Override
	public void downloadStarted(String url) {
		LOG.logDebug(TAG, "Started caching of {0}...", url);
	}


	@Override
	public void downloadFinished(String url) {
		LOG.logDebug(TAG, "Finished caching of {0}.", url);		 
		fireVideoEvent("precached");
	}

	@Override
	public void downloadFailed(String url) {
		LOG.logDebug(TAG, "Failed to cache {0}.", url);		 
		fireVideoEvent("precachedFailed");
	}

	@Override
	public boolean wasDestroyed() {
		return mWasDestroyed;
	}

}
