/*
 * Hosts an HTML rewards creative in a WebView and gives the page a JavaScript bridge. Through that
 * bridge the page can open one overlay at a time (a modal browser, an MRAID container or a native
 * video player), drive playback and query device state. Native events travel back to the page as
 * injected script calls. Every page load clears the loaded flags, and onPageFinished injects
 * helper functions before setting them again. Bridge methods post their view work to a main-thread
 * handler. A second video path begins when the page raises a JavaScript alert that carries a video
 * marker; that video plays in a pane whose progress a background thread polls once a second.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.annotation.SuppressLint;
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
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.CloseableContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ICloseControl;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IDestroyableActivityLifecycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IJsBridge;
import com.rentavik.lib.component.networkcomponent.rentavik.html.INativeControlListener;
import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingAwareWebView;
import com.rentavik.lib.component.networkcomponent.rentavik.html.VideoViewPane;
import com.rentavik.lib.component.networkcomponent.rentavik.html.mraid.MraidView;
import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoCache;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.ChromeClientWrapper;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.SafeRunnable;
import com.rentavik.lib.util.Utils;

import java.util.List;
import java.util.Locale;

/**
 * The page reaches this object as its JavaScript interface. Activity lifecycle, close-button
 * clicks, video-view events, cache progress and MediaPlayer callbacks all enter through the
 * interfaces listed here and end as script events sent to the page.
 */
@SuppressLint("DefaultLocale")
public class RewardsView extends LoadingAwareWebView implements IDestroyableActivityLifecycleAware, View.OnClickListener,
		RewardsVideoView.IVideoEvents, IJsBridge, VideoCache.IVideoCacheListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	static final LoggerExt LOG = LoggerExt.getInstance();

	/**
	 * The script logs to the console and then calls the page's loaded callback only if the page
	 * has defined one, so a page without the hook does not throw.
	 */
	static final String BRIDGE_LOADED = "console.log(\"firing window.rentavikBridgeLoaded if defined\"); " +
			"if (window.rentavikBridgeLoaded != null) window.rentavikBridgeLoaded();";

	/**
	 * Posted to the main handler by the player commands. The body runs only when the playVideo
	 * player exists and reports that it is prepared. Otherwise the page receives videoNotLoaded,
	 * so commands sent before preparation are dropped and reported rather than queued.
	 */
	private abstract class VideoRunnable extends SafeRunnable {

		protected VideoRunnable() {
			super(RewardsView.this);
		}

		@Override
		public final void doRun() {
			if (mVideoView != null && mVideoView.isPrepared()) {
				doVideoRun();
			}
			else {
				fireVideoEvent("videoNotLoaded");
			}
		}

		abstract void doVideoRun();
	}

	/**
	 * Separates the play marker from a quoted source in alert messages. The page's source finder
	 * returns a src match with its quotes still attached, for example pVideo="a.mp4".
	 */
	private static final String SPLITTER = "=\"";
	public static final String VERSION_2 = "2";

	static final String TAG = "RewardsView";
	private static final String PLAY = "pVideo";
	/**
	 * url() returns this value when no player is open, so the page always receives a string.
	 */
	private static final String NO_VIDEO_URL = "none";

	/**
	 * JavascriptInterface methods run on a WebView background thread, so any work that touches
	 * views is posted through this main-looper handler.
	 */
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());

	// to avoid redundant bridge state events 
	private RewardsBridgeState mState = RewardsBridgeState.LOADING;

	/**
	 * These flags are volatile because the JavaScript thread, the UI thread and the
	 * progress-polling thread all read and write them. The published flag limits the loaded
	 * callback to one call per page load. The page flag blocks every script event until the
	 * helpers have been injected.
	 */
	volatile boolean mPublishedBridgeLoaded;
	volatile boolean mPageLoaded;
	/**
	 * The polling loop checks this stop flag on each pass. mDuration holds the pane video's length
	 * in milliseconds and falls back to 1000 when the player reports 0.
	 */
	private volatile boolean mStopped;
	private volatile int mDuration;

	/**
	 * Only one of the player, the modal browser and the MRAID container may be open at once. Each
	 * open method refuses to run unless all three fields are null, and each close method sets its
	 * own field back to null.
	 */
	RewardsVideoView mVideoView;
	CloseableContainer<RewardsVideoView> mVideoViewContainer;
	ModalBrowserView mModalView;
	CloseableContainer<MraidView> mMraidViewContainer;
	/**
	 * Overlays are added to this parent. By default it is the activity's decor view; with a
	 * hosting overlay it is that overlay's container layout. destroyInner sets it to null, after
	 * which every open request fails.
	 */
	ViewGroup mContentParent;
	INativeControlListener mNativeControlListener;
	/**
	 * The polling thread re-reads this field on every pass, which is why it is volatile. Setting
	 * it to null ends the loop.
	 */
	private volatile VideoViewPane mVideoLayout;
	private CloseableContainer<VideoViewPane> mVideoViewPaneContainer;
	
	/**
	 * precacheVideo sets this field. destroyInner clears the cache's listener so that no later
	 * download callbacks reach a destroyed view.
	 */
	private VideoCache mVideoCache; 

	/**
	 * The context must be an Activity, because the decor view is taken from its window. The
	 * default clients go through the overridden setters below, so the wrapping behaviour is in
	 * place from the start.
	 */
	public RewardsView(Context context) {
		super(context);
		addJavascriptInterface(this, "rentavikBridge");
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient());
		setScrollContainer(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		mContentParent = (ViewGroup) ((Activity) context).getWindow().getDecorView();
	}

	/**
	 * Whatever client a caller passes is wrapped, so the injection and navigation rules below
	 * apply to every client.
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		super.setWebViewClient(new WebViewClientWrapper(client) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// A new page has none of the injected helpers yet, so events and the loaded signal
				// stay off until onPageFinished runs.
				mPageLoaded = false;
				mPublishedBridgeLoaded = false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!super.shouldOverrideUrlLoading(view, url)) {
					final String lowerCase = url.toLowerCase();
					if (lowerCase.startsWith("http")) {
						LOG.logInfo(TAG, "Url to open in current window {0}", url);
						view.loadUrl(url);
						return true;
					}
					try {
						LOG.logInfo(TAG, "Url to open in new window {0}", url);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(intent);
					}
					catch (ActivityNotFoundException anfe) {
						LOG.logError(TAG, anfe.getMessage());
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
				// The play helper raises an alert that carries the marker and the video source.
				// onJsAlert passes that message to dispatchAction, which is how the page starts
				// the native pane player.
				view.loadUrl("javascript:function rentavik_videoPlay() " + "{alert(\"" + PLAY
						+ "=\"+ findVideoSrc()); return false; }");
				// These helpers fire synthetic play, timeupdate and ended DOM events on the
				// element whose id the page keeps in its video-element variable. The native
				// polling thread and onCompletion call them.
				view.loadUrl("javascript:function rentavik_dispatchPlay() { var rentavik_evt = document.createEvent('Event'); "
						+ "rentavik_evt.initEvent('play', true, true); "
						+ "return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");
				view.loadUrl("javascript:function rentavik_dispatchTimeupdate() { var rentavik_evt = document.createEvent('Event'); "
						+ "rentavik_evt.initEvent('timeupdate', true, true); "
						+ "return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");
				view.loadUrl("javascript:function rentavik_dispatchEnded() { var rentavik_evt = document.createEvent('Event'); "
						+ "rentavik_evt.initEvent('ended', true, true); "
						+ "return document.getElementById(rentavik_videoElement).dispatchEvent(rentavik_evt); }");
				// This defines the dummy video object with zero values before the duration and
				// current-time getters that read it are injected.
				updateDataObject(0, 0);
				view.loadUrl("javascript:function rentavik_videoDuration() { return rentavik_videoDummy.duration; }");
				view.loadUrl("javascript:function rentavik_videoCurrentTime() { return rentavik_videoDummy.currentTime; }");
				// The source finder first looks for a src="..." match inside the element's inner
				// HTML, keeping the quotes, and falls back to the element's own src attribute.
				view.loadUrl("javascript:function findVideoSrc() {"
						+ "var rentavik_videoElementObject = document.getElementById(rentavik_videoElement);"
						+ "if (rentavik_videoElementObject) {" + "var content = rentavik_videoElementObject.innerHTML,"
						+ "srcs = content.match(/src=(.+?\")/);"
						+ "if (srcs == null || srcs.length < 2) {return rentavik_videoElementObject.src;}"
						+ "return srcs[1]; }}");
				// This creates the namespace object with a rewards.getVersion stub only where the
				// page has not already defined one, so page-defined versions survive.
				view.loadUrl("javascript:var rentavik = window.rentavik || { rewards: {getVersion : function() { return '0.1'; }} }; "
						+ "if (!rentavik.rewards){ rentavik.rewards = {getVersion : function() { return '0.1'; }}};"
						+ "window.rentavik = rentavik;");
				// The flag is set only after every injection has been queued. Then the loaded
				// signal and the current visibility state go to the page.
				mPageLoaded = true;
				publishBridgeLoaded();
				fireBridgeStateEvent(getState(isShown()), false);
			}
		});
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// Every alert goes to dispatchAction first. confirm() plus a true return closes the alert
		// without showing a dialog. The wrapped client's onJsAlert is called, but its return value
		// is ignored.
		super.setWebChromeClient(new ChromeClientWrapper(client) {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				dispatchAction(message);
				super.onJsAlert(view, url, message, result);
				result.confirm();
				return true;
			}

			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				LOG.logDebug(TAG, "console.log({0}, line {1})", message, lineNumber);
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
		});
	}

	/**
	 * A page can finish loading while the view is detached, when isShown() is false. Repeating the
	 * publish here covers the load-before-attach order.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		publishBridgeLoaded();
		fireBridgeStateEvent(getState(isShown()), false);
	}
	
	/**
	 * The bridge is reported only as visible (DEFAULT) or hidden; no other state is derived from
	 * visibility.
	 */
	static RewardsBridgeState getState(boolean visible) {
		return visible ? RewardsBridgeState.DEFAULT : RewardsBridgeState.HIDDEN;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		fireBridgeStateEvent(RewardsBridgeState.HIDDEN, false);
	}

	/**
	 * destroyInner runs before super.destroy() so that the hidden-state event can still reach the
	 * page. Its wasDestroyed check makes a second destroy path a no-op.
	 */
	@Override
	public void destroy() {
		destroyInner();
		super.destroy();
	}

	@JavascriptInterface
	public void showNativeControls() {
		// The field is copied to a local so the posted task uses the listener that was set when
		// the page called, even if the field changes before the task runs.
		final INativeControlListener listener = this.mNativeControlListener;
		if (listener != null) {
			mUiHandler.post(new SafeRunnable(this) {
				@Override
				public void doRun() {
					LOG.logDebug(TAG, "Executing 'showNativeControls'");
					listener.showNativeControlls();
				}
			});
		}
		else {
			LOG.logWarning(TAG, "Can not send 'show native control' event. Native control listener is null");
		}
	}

	@JavascriptInterface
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
		}
		else {
			LOG.logWarning(TAG, "Can not send 'hide native control' event. Native control listener is null");
		}
	}

	@JavascriptInterface
	public boolean canOpenUrl(final String url) {
		LOG.logDebug(TAG, "Executing 'canOpenUrl' {0}", url);
		return isIntentAvailable(getContext(), url);
	}

	@JavascriptInterface
	public void openUrlExternal(final String url) {
		// make opening of other url in separate browser
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'openUrlExternal' {0}", url);
				try {		
					if (url != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getContext().startActivity(intent);
					}
				} catch (Exception anfe) {
					LOG.logError(TAG, anfe.getMessage());
					fireCommonEvent("externalUrlCouldNotBeOpened");
				}
			}
		});
	}

	@JavascriptInterface
	public void openUrlModal(final String url, final boolean showNavigationControls) {
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'openUrlModal' {0}", url);
				// The browser opens only when the URL is present, a parent exists and no other
				// overlay is open. Otherwise the page receives browserCouldNotBeOpened.
				if (url != null && mContentParent != null && mModalView == null
						&& mVideoView == null && mMraidViewContainer == null) {
					mModalView = new ModalBrowserView(getContext(), url, showNavigationControls);
					mModalView.setCloseListener(RewardsView.this);
					// The nested bridge view shares this view's hosting overlay, so a closeWindow
					// call from inside the modal page closes the same overlay.
					mModalView.getRewardsView().setHostingOverlay(RewardsView.this.getHostingOverlay());
					int fillparentVal = Utils.getFillparentValue();
					mModalView.setLayoutParams(new FrameLayout.LayoutParams(
									fillparentVal, fillparentVal));
					mContentParent.addView(mModalView);
					fireCommonEvent("browserOpened");
				}
				else {
					fireCommonEvent("browserCouldNotBeOpened");
				}
			}
		});
	}

	@JavascriptInterface
	public void openMraid(final String html) {
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'openMraid' {0}", html);
				// This uses the same one-overlay rule as the modal browser. The markup loads with
				// a null base URL as an interstitial, and the container's close button sends
				// clicks to onClick.
				if (html != null && mContentParent != null && mModalView == null
						&& mVideoView == null && mMraidViewContainer == null) {
					mMraidViewContainer = new CloseableContainer<MraidView>(getContext());
					MraidView mraid = new MraidView(getContext());
					mraid.setInterstitial(true);
					mraid.loadDataWithBaseURL(null, html, null, "utf8", null);
					mMraidViewContainer.putIntoContainer(mraid);
					mMraidViewContainer.setCloseClickListener(RewardsView.this);
					int fillparentVal = Utils.getFillparentValue();
					mMraidViewContainer.setLayoutParams(new FrameLayout.LayoutParams(
									fillparentVal, fillparentVal));
					mContentParent.addView(mMraidViewContainer);
					fireCommonEvent("mraidContainerOpened");
				}
				else {
					fireCommonEvent("mraidContainerCouldNotBeOpened");
				}
			}
		});
	}

	@JavascriptInterface
	public void closeMraid() {
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'closeMraid'");
				doCloseMraidContainer();
			}
		});
	}

	@JavascriptInterface
	public void closeWindow() {
		// The overlay is read on the calling thread. Without one, the call is only logged and the
		// page gets no event.
		final OverlayContainer<?> hostingOverlay = getHostingOverlay();
		if (hostingOverlay == null) {
			LOG.logDebug(TAG, "Failed to execute 'Close Window' due the view is not opened as an interstitial");
			return;
		}
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'closeWindow'");
				hostingOverlay.hideOverlayed();
			}
		});
	}

	@JavascriptInterface
	public void closeModalBrowser() {
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'closeModalBrowser'");
				doCloseModalBrowser();
			}
		});
	}

	@JavascriptInterface
	public int duration() {
		LOG.logDebug(TAG, "Executing 'duration'");
		if (mVideoView == null) {
			return -1;
		}
		return mVideoView.getVideoView().getDuration();
	}

	@JavascriptInterface
	public int currentTime() {
		LOG.logDebug(TAG, "Executing 'currentTime'");
		if (mVideoView == null) {
			return -1;
		}
		return mVideoView.getVideoView().getCurrentPosition();
	}

	@JavascriptInterface
	public void showVideoControls() {
		// The player is captured on the calling thread. If none is open, the call does nothing and
		// sends no event; hideVideoControls behaves the same way.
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
	@JavascriptInterface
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

	/**
	 * This method has no JavascriptInterface annotation, so the page cannot call it; it exists for
	 * native callers and posts the same close as the player's close button.
	 */
	public void closePlayer() {
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'closePlayer'");
				doCloseVideoPlayer();
			}
		});
	}

	@JavascriptInterface
	public void playVideo(final String vpaidVideoUrl) {
		mUiHandler.post(new SafeRunnable(this) {
			@Override
			public void doRun() {
				LOG.logDebug(TAG, "Executing 'playVideo' {0}", vpaidVideoUrl);
				// Subject to the one-overlay rule, and failure is reported as the video event
				// couldNotPlayVideo. The close button appears only after a 3000 ms delay.
				// videoOpened is sent right after playback is requested, before the video is
				// prepared.
				if (mContentParent != null && mVideoView == null && mModalView == null 
						&& mMraidViewContainer == null) {
					Context context = getContext();
					mVideoViewContainer = new CloseableContainer<RewardsVideoView>(context);
					mVideoView = new RewardsVideoView(context);
					mVideoViewContainer.putIntoContainer(mVideoView);
					mVideoViewContainer.setCloseClickListener(RewardsView.this);
					mVideoViewContainer.setShowCloseButtonDelay(3000);
					mVideoView.setVideoEventsListener(RewardsView.this);
					int fillparentVal = Utils.getFillparentValue();
					mVideoView.setLayoutParams(new FrameLayout.LayoutParams(
									fillparentVal, fillparentVal));
					mContentParent.addView(mVideoViewContainer);
					mVideoView.playVideo(vpaidVideoUrl);
					fireCommonEvent("videoOpened");
				}
				else {
					fireVideoEvent("couldNotPlayVideo");
				}
			}
		});
	}

	@JavascriptInterface
	public String url() {
		LOG.logDebug(TAG, "Executing 'url'");
		if (mVideoView == null) {
			return NO_VIDEO_URL;
		}
		return mVideoView.getOriginalVideoUrl();
	}

	@JavascriptInterface
	@TargetApi(9)
	public void setOrientations(int orientation) {
		// The page's values map as follows: 1 becomes portrait and 8 becomes landscape. On API 9
		// and later, 2 becomes reverse landscape and 4 becomes reverse portrait; on older versions
		// they become plain landscape and plain portrait. Any other value is logged and ignored.
		// The change is applied only when the context is an Activity.
		LOG.logDebug(TAG, "Executing 'setOrientations' {0}", orientation);
		int orient = -1;
		switch (orientation) {
		case 1:
			orient = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 2:
			orient = supportReverseLayout() ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case 4:
			orient = supportReverseLayout() ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 8:
			orient = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		default:
			LOG.logDebug(TAG, "Unsupported orientation: {0}", orientation);
		}
		if (orient != -1) {
			final int or = orient;
			mUiHandler.post(new SafeRunnable(this) {
				@Override
				public void doRun() {
					Context context = getContext();
					if (context instanceof Activity) {
						((Activity) context).setRequestedOrientation(or);
					}
				}
			});
		}
	}

	/**
	 * The reverse orientation constants exist from API level 9, GINGERBREAD.
	 */
	private static boolean supportReverseLayout() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * New overlays are added to the hosting overlay's container layout. Passing null returns to
	 * the activity's decor view, which again requires an Activity context.
	 */
	public void setHostingOverlay(OverlayContainer<?> hostingOverlay) {
		super.setHostingOverlay(hostingOverlay);
		if (hostingOverlay != null) {
			mContentParent = hostingOverlay.getContainerLayout();
		}
		else {
			mContentParent = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
		}
	}

	@JavascriptInterface
	public void setBackgroundColor(String value) {
		final Integer bgColor = Utils.getColorFromHex(value);
		if (bgColor != null) {
			LOG.logDebug(TAG, "Setting {0} background color to Rewards view", value);
			mUiHandler.post(new SafeRunnable(this) {
				@Override
				public void doRun() {
					RewardsView.this.setBackgroundColor(bgColor.intValue());
				}
			});
		}
		else {
			LOG.logWarning(TAG, "Can not parse {0} background color", value);
		}
	}

	@JavascriptInterface
	public void precacheVideo(String videoUrl) {
		LOG.logDebug(TAG, "Executing 'precacheVideo' {0}", videoUrl);
		mVideoCache = VideoCache.getInstance(getContext());
		mVideoCache.setCacheListener(this);
		mVideoCache.cacheVideo(videoUrl);
	}

	@JavascriptInterface
	public void setCurrentTime(final int time) {
		mUiHandler.post(new VideoRunnable() {
			public void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'setCurrentTime' {0}", time);
				VideoView videoView = mVideoView.getVideoView();
				if (time >= 0 && time <= videoView.getDuration()) {
					videoView.seekTo(time);
					fireVideoEvent("timeUpdate", time);
				} else {
					fireVideoEvent("couldNotSetTime");
				}
			}
		});
	}

	@JavascriptInterface
	public void play() {
		mUiHandler.post(new VideoRunnable() {
			public void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'play'");
				VideoView vv = mVideoView.getVideoView();
				// started is sent only from position 0, so resuming later in the video does not
				// send it again.
				if (vv.getCurrentPosition() == 0) {
					fireVideoEvent("started");
				}
				vv.start();
			}
		});
	}

	@JavascriptInterface
	public void pause() {
		mUiHandler.post(new VideoRunnable() {
			public void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'pause'");
				VideoView vv = mVideoView.getVideoView();
				if (!vv.isPlaying()) {
					if (vv.getCurrentPosition() == 0) {
						fireVideoEvent("started");
					} else {
						fireVideoEvent("unpaused");
					}
					vv.start();
				} else {
					fireVideoEvent("paused");
					vv.pause();
				}
			}
		});
	}
	@JavascriptInterface
	public void stop() {
		mUiHandler.post(new VideoRunnable() {
			public void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'stop'");
				// The page is told that playback is running and the time is 0 before the player
				// restarts, so its UI resets at once.
				fireVideoEvent("unpaused");
				fireVideoEvent("timeUpdate", 0);
				mVideoView.restartVideo();
			}
		});
	}


	/**
	 * The parameter is a URL, not an action. MATCH_DEFAULT_ONLY counts only activities that accept
	 * CATEGORY_DEFAULT, which are the ones startActivity with a plain intent can reach.
	 */
	private static boolean isIntentAvailable(Context context, String action) {
		if (action == null) {
			return false;
		}
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	@JavascriptInterface
	public boolean isPlaying() {
		return mVideoLayout != null && mVideoLayout.getVideoView().isPlaying();
	}

	/**
	 * The pane is centred and fills the parent. This requires mContentParent to be non-null.
	 */
	private void showVideoView() {
		int fillparentVal = Utils.getFillparentValue();
		mContentParent.addView(mVideoViewPaneContainer, new FrameLayout.LayoutParams(
				fillparentVal, fillparentVal, Gravity.CENTER));
	}

	void hideVideoView() {
		if (mContentParent != null && mVideoViewPaneContainer != null) {
			mContentParent.removeView(mVideoViewPaneContainer);
		}
	}

	/**
	 * Each call redefines the page-global dummy object that the injected duration and current-time
	 * getters read, so the page sees the values from the latest call.
	 */
	void updateDataObject(int duration, int currentTime) {
		final String script = "javascript:var rentavik_videoDummy = { \"duration\" : "
				+ duration + ", \"currentTime\" : " + currentTime + "};";
		loadUrl(script);
	}

	/**
	 * Alerts without the play marker are ignored. A resolved URL tears down any existing pane
	 * before a new one is built. Unlike playVideo, this path does not check whether other overlays
	 * are open.
	 */
	void dispatchAction(String message) {
		if (message.startsWith(PLAY)) {
			String url = getVideoUrl(message);
			if (url != null) {
				destroyVideoView();
				mVideoViewPaneContainer = new CloseableContainer<VideoViewPane>(getContext());
				mVideoLayout = new VideoViewPane(getContext());
				mVideoViewPaneContainer.putIntoContainer(mVideoLayout);
				mVideoViewPaneContainer.setCloseClickListener(RewardsView.this);
				mVideoViewPaneContainer.setShowCloseButtonDelay(3000);
				mVideoLayout.setListeners(RewardsView.this, RewardsView.this,
										RewardsView.this);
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
			if (data.length >= 2) {
				if (data[1].length() == 0)
					;
			}

			return data[1].substring(0, data[1].length() - 1);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Prepends the javascript: scheme and runs the script through loadUrl on the current page.
	 */
	void executeScriptUnSafe(final String script) {
		loadUrl("javascript:" + script);
	}

	/**
	 * Every argument is wrapped in single quotes. For example, fireVideoEvent("timeUpdate", 1500)
	 * calls the page bridge's fireVideoEvent with 'timeUpdate','1500', guarded by a typeof check.
	 */
	void fireCommonEvent(String event, Object... args) {
		fireEvent("rentavikRewardsBridge.fireCommonEvent('", event, true, false, args);
	}

	void fireVideoEvent(String videoEvent, Object... args) {
		fireEvent("rentavikRewardsBridge.fireVideoEvent('", videoEvent, true, false, args);
	}

	/**
	 * Before the page has loaded, events are dropped silently. Each argument is appended using its
	 * toString() and is quoted only when escapeParams is set. The typeof guard keeps pages without
	 * the bridge object from throwing.
	 */
	private void fireEvent(String eventPrefix, String event, boolean escapeParams, boolean inThisThread, Object... args) {
		if (mPageLoaded) {
			StringBuilder script = new StringBuilder("if (typeof rentavikRewardsBridge != \"undefined\")");
			script.append(eventPrefix).append(event).append('\'');
			if (args != null && args.length > 0) {
				for (Object arg : args) {
					script.append(',');
					if (escapeParams) {
						script.append('\'');
					}
					script.append(arg);
					if (escapeParams) {
						script.append('\'');
					}
				}
			}
			script.append(");");
			if (inThisThread) {
				super.loadUrl("javascript:" + script.toString());
			}
			else {
				executeScriptUnSafe(script.toString());
			}
		}
	}

	/**
	 * A zero duration becomes 1000 ms. The page's final time is set to the full duration, then
	 * timeupdate and ended are dispatched in that order. Only after that does polling stop and the
	 * pane close.
	 */
	public void onCompletion(MediaPlayer arg0) {
		final int duration = mDuration == 0 ? 1000 : mDuration;
		updateDataObject(duration, duration);
		loadUrl("javascript:rentavik_dispatchTimeupdate();");
		loadUrl("javascript:rentavik_dispatchEnded();");
		mStopped = true;
		destroyVideoView();
	}

	/**
	 * After hiding the progress indicator, this starts a low-priority thread that sends play and
	 * then pushes the position about once a second. With a duration of 0 the fallback is 1000, and
	 * the loop stops once the position reaches 1000.
	 */
	public void onPrepared(MediaPlayer mediaPlayer) {
		mVideoLayout.hideProgress();
		mStopped = false;
		final Thread thread = new Thread(new Runnable() {

			public void run() {
				VideoView video;
				int currentPosition;

				Utils.lowerCurrentThreadPriority();
				VideoViewPane layout = mVideoLayout;
				if (layout == null) {
					return;
				}
				mDuration = layout.getVideoView().getDuration();
				mDuration = mDuration == 0 ? 1000 : mDuration;
				updateDataObject(mDuration, 0);
				loadUrl("javascript:rentavik_dispatchPlay();");
				VideoViewPane current;
				// The pane is re-read on every pass, so destroyVideoView ends the loop either
				// through the stop flag or by setting the pane to null.
				while (!mStopped && ((video = (current = mVideoLayout) != null ? current.getVideoView() : null) != null)) {
					currentPosition = video.getCurrentPosition();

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
		thread.start();
	}

	/**
	 * Sleeps for one second. An interruption is swallowed, so the polling loop simply continues.
	 */
	static void sleep() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * A false return tells MediaPlayer that the error was not handled; under MediaPlayer's
	 * contract, that leads on to the completion callback.
	 */
	public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
		return false;
	}

	/**
	 * The stop flag is raised first so the polling thread exits. This works even when no pane is
	 * open and leaves both pane fields null.
	 */
	public void destroyVideoView() {
		mStopped = true;
		hideVideoView();
		if (mVideoLayout != null) {
			mVideoLayout.destroy();
		}
		mVideoLayout = null;
		mVideoViewPaneContainer = null;
	}

	/**
	 * WebView onPause is called only above API 10, and there it also reaches the modal browser's
	 * nested view. VideoView suspend needs API 8. The page is told it was backgrounded in every
	 * case.
	 */
	@TargetApi(11)
	@Override
	public void onPause(Activity curerntActivity) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			onPause();
			final ModalBrowserView modalView = mModalView;
			if (modalView != null) {
				modalView.getRewardsView().onPause();
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (mVideoView != null) {
				mVideoView.getVideoView().suspend();
			}
			if (mVideoLayout != null) {
				mVideoLayout.getVideoView().suspend();
			}
		}
		fireCommonEvent("backgrounded");
	}

	@Override
	public void onDestroy(Activity curerntActivity) {
		destroyInner();
		super.onDestroy(curerntActivity);
	}
	
	/**
	 * The hidden-state event is sent before anything is torn down. Clearing the content parent
	 * makes any later open request fail and report its could-not-be-opened event.
	 */
	private void destroyInner() {
		if (wasDestroyed()) {
			return;
		}
		fireBridgeStateEvent(RewardsBridgeState.HIDDEN, true);
		destroyVideoView();
		stopLoading();
		if (mVideoCache != null) {
			mVideoCache.setCacheListener(null);
			mVideoCache = null;
		}
		this.mContentParent = null;
	}
	
	/**
	 * Mirrors onPause: WebView resume above API 10, VideoView resume from API 8, and a
	 * foregrounded event in every case.
	 */
	@TargetApi(11)
	public void onResume(Activity curerntActivity) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			onResume();
			final ModalBrowserView modalView = mModalView;
			if (modalView != null) {
				modalView.getRewardsView().onResume();
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (mVideoView != null) {
				mVideoView.getVideoView().resume();
			}
			if (mVideoLayout != null) {
				mVideoLayout.getVideoView().resume();
			}
		}
		fireCommonEvent("foregrounded");
	}

	@Override
	public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Called when a close button of one of the opened views is clicked
		if (mModalView == v) {
			// The modal browser is matched by identity. The other overlays are matched by which
			// field is set, checked in this order: MRAID, then pane, then player.
			doCloseModalBrowser();
		}
		else if (mMraidViewContainer != null && mContentParent != null) {
			doCloseMraidContainer();
		}
		else if (mVideoViewPaneContainer != null) {
			destroyVideoView();
		}
		else if (mVideoViewContainer != null) {
			doCloseVideoPlayer();
		}
	}

	/**
	 * When no browser is open, the page receives browserWasNotOpened instead of a close event.
	 */
	void doCloseModalBrowser() {
		final ModalBrowserView modalView = mModalView;
		if (modalView != null) {
			mContentParent.removeView(modalView);
			modalView.setCloseListener(null);
			mModalView = null;
			fireCommonEvent("browserClosed");
		}
		else {
			fireCommonEvent("browserWasNotOpened");
		}
	}
	
	void doCloseMraidContainer() {
		final CloseableContainer<MraidView> mraidView = mMraidViewContainer;
		if (mraidView != null) {
			// The MRAID view is destroyed, with a null activity, before its container is removed
			// from the parent.
			mraidView.getContainedView().onDestroy(null);
			mContentParent.removeView(mraidView);
			mMraidViewContainer = null;
			fireCommonEvent("mraidContainerClosed");
		}
		else {
			fireCommonEvent("mraidContainerWasNotOpened");
		}
	}
	
	/**
	 * Removes and destroys the playVideo player and clears both fields so a new player can open.
	 * Without one open, the page receives videoNotLoaded.
	 */
	void doCloseVideoPlayer() {
		final CloseableContainer<RewardsVideoView> videoView = mVideoViewContainer;
		if (videoView != null) {
			mContentParent.removeView(videoView);
			mVideoView.destroy();
			mVideoView = null;
			mVideoViewContainer = null;
			fireCommonEvent("videoClosed");
		}
		else {
			fireVideoEvent("videoNotLoaded");
		}
	}
	
	/**
	 * Page finish, attach and visibility change all call this, so the loaded signal goes out once
	 * all three conditions hold, whichever comes last.
	 */
	void publishBridgeLoaded() {
		if (mPageLoaded && !mPublishedBridgeLoaded && isShown()) {
			executeScriptUnSafe(BRIDGE_LOADED);
			mPublishedBridgeLoaded = true;
		}
	}

	/**
	 * The state is sent as an unquoted object literal; for example, HIDDEN becomes {bridgeState:
	 * "hidden"}. Before the page loads, mState is left unchanged, so the first state after loading
	 * is always sent.
	 */
	void fireBridgeStateEvent(RewardsBridgeState newState, boolean inThisThread) {
		if (mPageLoaded && mState != newState) {
			mState = newState;
			String arguments = "{bridgeState: \"" + mState.name().toLowerCase(Locale.ENGLISH) + "\"}";
			fireEvent("rentavikRewardsBridge.fireCommonEvent('", "stateChanged", false, false, arguments);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		publishBridgeLoaded();
		fireBridgeStateEvent(getState(visibility == VISIBLE), false);
	}

	// Video callbacks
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

	@JavascriptInterface
	@Override
	public void closeActivity() {
		closeWindow();
	}

	@JavascriptInterface
	@Override
	public void openExternalURL(String url) {
		openUrlExternal(url);
	}
	
	@JavascriptInterface
	@Override
	public void getSdkVersion() {
		executeScriptUnSafe("if (window.rentavikSdkVersion != null) window.rentavikSdkVersion('" + Constants.SDK_VERSION + "')");
	}

	/**
	 * The bridge reads this listener on the JavaScript thread each time the page asks to show or
	 * hide native controls.
	 */
	public void setNativeControlListener(INativeControlListener listener) {
		mNativeControlListener = listener;
	}

	/**
	 * Lets the creative's native control commands show or hide the given close button.
	 */
	public void setCloseButtonControl(final ICloseControl control) {
		// This replaces any listener set earlier, mapping hide to showClose(false) and show to
		// showClose(true).
		setNativeControlListener(new INativeControlListener() {
			@Override
			public void hideNativeControls() {
				control.showClose(false);
			}

			@Override
			public void showNativeControlls() {
				control.showClose(true);
			}
		});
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

}
