/*
 * Runs MRAID ad creatives in a WebView. JavaScript calls on the "rentavikBridge" interface and
 * Android callbacks (page start and finish, attach and detach, layout, visibility) become numeric
 * event ids, which go to mEventBus for event classes such as OpenEvent to act on this view.
 * Results go back to the page as script strings from JavascriptEventFactory, run through loadUrl
 * with a "javascript:" prefix. Scripts run only while mPageLoaded is true and the view is not
 * destroyed. mViewState and the two volatile flags are shared with those event classes.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ICloseControl;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IRichMediaAdListener;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IWrappedContentProvider;
import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingAwareWebView;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.ScreenOrientationManager;
import com.rentavik.lib.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements Runnable so the view itself can be posted to mUiHandler as the position poller in
 * run().
 */
public class MraidView extends LoadingAwareWebView implements Runnable {
	static final LoggerExt LOG = LoggerExt.getInstance();
	static final String TAG = MraidView.class.getSimpleName();

	static final String INLINE_PLACEMENT_TYPE = "inline";
	static final String INTERSTITIAL_PLACEMENT_TYPE = "interstitial";
	public static final String VERSION_2 = "2.0";

	/**
	 * Gate for fireEvent: change and error scripts are dropped, not queued, while this is false.
	 * PageLoadStartedEvent resets it whenever a new page starts.
	 */
	volatile boolean mPageLoaded;
	/**
	 * Lets publishBridgeLoaded send the initial properties and ready event once per page load. It
	 * is reset together with mPageLoaded.
	 */
	volatile boolean mPublishedBridgeLoaded;

	/**
	 * Starts as LOADING and not hidden. Event classes read and change it directly.
	 */
	final MraidViewState mViewState = new MraidViewState();
	private JavascriptEventFactory mEventFactory;
	private OverlayContainer<?> mOpenedOverlay;
	private IWrappedContentProvider mContentProvider;
	
	IRichMediaAdListener mRichMediaListener;
	private ICloseControl mCloseButtonControl;
	/**
	 * Wraps whatever client is installed, so the wrapped client still gets each callback while
	 * page start and finish also go onto the event bus.
	 */
	private class WebClient extends WebViewClientWrapper {
		WebClient(WebViewClient constructorClient) {
			super(constructorClient);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			sendEvent(PageLoadStartedEvent.EVENT_ID);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// page loading finished
			sendEvent(0);
		}
		
		
		/**
		 * With a rich media listener set, every navigation goes to the listener and is blocked.
		 * Otherwise http and https URLs follow the wrapped client's decision. Any other scheme,
		 * for example "tel:", goes through open() to OpenEvent and is blocked here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(mRichMediaListener!=null){
				mRichMediaListener.onClick(url);
				return true;
			} else if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))
				return super.shouldOverrideUrlLoading(view, url);
			else
				open(url);
			
			return true;
		}

	}

	final MraidEventBus<MraidView> mEventBus = new MraidEventBus<MraidView>(this);
	private BroadcastReceiver mConfigurationReciever;
	private long mCloseButtonShowDelay;
	private ScreenOrientationManager mScreenOrientationMgr;
	private Handler mUiHandler;
	private int mPrevPositionX;
	private int mPrevPositionY;
	private ViewGroup mContentParent;
	private boolean mLazyShowCustomClose;

	@TargetApi(11)
	public MraidView(Context context) {
		// The context must be an Activity, because it is cast below to find the content view.
		super(context);
		if (Build.VERSION.SDK_INT >= 11) {
			this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		}
		mEventFactory = new JavascriptEventFactory("mraidview");
		getSettings().setJavaScriptEnabled(true);
		getSettings().setPluginsEnabled(true);
		setFocusableInTouchMode(true);
		setScrollContainer(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		// Exposes every @JavascriptInterface method of this view to page scripts under this name.
		addJavascriptInterface(this, "rentavikBridge");

		// Goes through the overridden setWebViewClient, so even this default client is wrapped in
		// WebClient.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient());

		// mContentParent is the reference frame for currentPosition and maxSize. The decor view is
		// the fallback when android.R.id.content is not found.
		mContentParent = (ViewGroup) ((Activity)context).findViewById(android.R.id.content);
		if (mContentParent == null)
			mContentParent = (ViewGroup) ((Activity)context).getWindow().getDecorView();
	}


	@JavascriptInterface
	public void expand(String newContentHtml, String expandProperties) {
		// expand requested
		sendEvent(3, expandProperties, newContentHtml);
	}

	@JavascriptInterface
	public void open(String url) {
		sendEvent(OpenEvent.EVENT_ID, url);
	}

	@JavascriptInterface
	public void close() {		
		// close requested
		sendEvent(2);
	}

	@JavascriptInterface
	public void createCalendarEvent(String params) {
		// calendar event requested
		sendEvent(8, params);
	}

	@JavascriptInterface
	public void storePicture(String url) {
		// store picture requested
		sendEvent(9, url);
	}

	@JavascriptInterface
	public void playVideo(String videoUrl) {
		sendEvent(PlayVideoEvent.EVENT_ID, videoUrl);
	}

	/**
	 * Registers at most once, since the null check keeps re-attaching from adding a second
	 * receiver. Failures are logged, not thrown.
	 */
	private void startConfigurationListener() {
		try {
			if (mConfigurationReciever == null) {
				mConfigurationReciever = new ConfigurationBroadcastReceiver(this);
				getContext().registerReceiver(mConfigurationReciever,
						new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
			}
		} catch (Exception e) {
			LOG.logThrowable(TAG, e);
		}
	}

	/**
	 * The field is cleared only after a successful unregister, so a failed attempt leaves it set
	 * for a later retry.
	 */
	private void stopConfigurationListener() {
		if (mConfigurationReciever != null) {
			try {
				getContext().unregisterReceiver(mConfigurationReciever);
				mConfigurationReciever = null;
			} catch (Exception e) {
				LOG.logThrowable(TAG, e);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// position notification needed
		sendEvent(5, true);

		// Paired with the stop in onDetachedFromWindow, so configuration broadcasts are received
		// only while the view is attached.
		startConfigurationListener();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// position notification no longer needed
		sendEvent(5, false);

		stopConfigurationListener();
	}

	/**
	 * Every bridge call, lifecycle callback and WebClient callback funnels through here. Handlers
	 * receive args as an Object array.
	 */
	void sendEvent(int eventId, Object... args) {
		mEventBus.sendEvent(eventId, args);
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		// Wraps every client, including the one set in the constructor.
		super.setWebViewClient(new WebClient(client));
	}

	/**
	 * Skips the mPageLoaded and destroyed checks of fireEvent. publishBridgeLoaded uses it to send
	 * the ready event.
	 */
	void executeScriptUnSafe(String script) {
		loadUrl("javascript:" + script);
	}
	
	void fireSimpleChangeEvent(String property, Object value) {		
		fireEvent(mEventFactory.createSimpleChangeEvent(property, value));
	}

	void fireErrorEvent(String action, String message) {		
		fireEvent(mEventFactory.createErrorEvent(action, message));
	}

	void fireComplexChangeEvent(Map<String, Object> changes) {		
		fireEvent(mEventFactory.createChangeEvent(changes));
	}

	private void fireEvent(String script) {		
		if (mPageLoaded && !wasDestroyed())
			executeScriptUnSafe(script);
	}

	@Deprecated
	public void closeExternally() {
		// An interstitial still in LOADING finishes its hosting Activity directly. In every other
		// case the request goes through close() as event 2.
		if (mViewState.getState() == MraidBridgeState.LOADING && isInterstitial())
			((Activity)this.getContext()).finish();
		else
			this.close();
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
									String mimeType, String encoding, String historyUrl) {
		if(mContentProvider==null)
			mContentProvider = new MraidWrappedContentProvider();
		// The provider is created on first use, and all HTML passes through it before loading.
		data = mContentProvider.prepareWrappedContent(data);
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}


	@Override
	public void onDestroy(Activity curerntActivity) {
		// Runs at most once. The HIDDEN state and viewable flag are pushed to the page before the
		// bus and the WebView are destroyed.
		if (!wasDestroyed())
			try {
				super.onDestroy(curerntActivity);

				mViewState.setState(MraidBridgeState.HIDDEN);
				fireVisibilityRelatedComplexEvent(true);

				stopConfigurationListener();
				if(mContentProvider!=null)
					mContentProvider.destroy();
				mEventBus.destroy();
				destroy();
			} catch (Exception e) {
				LOG.logThrowable(TAG, e);
			}
	}
	
	/**
	 * Bridge calls arrive off the UI thread, so the change is posted to the view. showClose
	 * receives the inverse: a custom close hides the native button.
	 */
	@JavascriptInterface
	public void useCustomClose(final boolean showCustomClose) {
		// The posted runnable keeps the control seen at call time, even if the field changes
		// later.
		final ICloseControl closeButtonControl = mCloseButtonControl;
		
		if(closeButtonControl!=null)
			post(new Runnable() {
				@Override
				public void run() {
					closeButtonControl.showClose(!showCustomClose);				
				}
			});
		else
			mLazyShowCustomClose = showCustomClose;
	}


	/**
	 * Sends state, placement, position, viewable, max size, screen size, supported features and
	 * orientation in one change event. The ready event follows through executeScriptUnSafe.
	 */
	void publishBridgeLoaded() {
		if (mPageLoaded && !mPublishedBridgeLoaded) {
			HashMap<String, Object> mapOfParams = new HashMap<String, Object>();
			addStateValue(mapOfParams);
			addPlacementTypeValue(mapOfParams);
			addCurrentPositionValue(mapOfParams);
			addViewableValue(mapOfParams);
			addMaxSizeValue(mapOfParams);
			addScreenSizeValue(mapOfParams);
			addSupportedFeatures(mapOfParams);
			addOrientationValue(mapOfParams);			

			fireComplexChangeEvent(mapOfParams);
			executeScriptUnSafe(mEventFactory.createReadyEvent());
			mPublishedBridgeLoaded = true;
		}
	}	

	/**
	 * Only schedules the first poll. run() then reschedules itself every 1000 ms until
	 * stopPositionNotification removes it.
	 */
	void startPositionNotification() {
		if (mUiHandler == null)
			mUiHandler = new Handler();
		mUiHandler.postDelayed(this, 1000);
	}

	void stopPositionNotification() {
		if (mUiHandler != null) {
			mUiHandler.removeCallbacks(this);
		}
	}

	void addSupportedFeatures(Map<String, Object> mapOfParams) {
		mapOfParams.put("supports", DevaceCapabilitiesManager.getCapabilities(this.getContext()));
	}


	/**
	 * Does nothing before the page loads. The state key is optional, for callers that only report
	 * visibility changes.
	 */
	void fireVisibilityRelatedComplexEvent(boolean shouldAddState) {
		if (mPageLoaded) {
			HashMap<String, Object> mapOfParams = new HashMap<String, Object>();
			if (shouldAddState)
				addStateValue(mapOfParams);
			addViewableValue(mapOfParams);
			addCurrentPositionValue(mapOfParams);
			fireComplexChangeEvent(mapOfParams);
		}
	}

	void addStateValue(Map<String, Object> mapOfParams) {
		// For example, EXPANDED becomes "expanded".
		mapOfParams.put("state", mViewState.getState().name().toLowerCase(Locale.ENGLISH));
	}
	
	void addOrientationValue(Map<String, Object> mapOfParams) {
		mapOfParams.put("orientation", Utils.getOrientation(this.getContext()));
	}

	void addViewableValue(Map<String, Object> mapOfParams) {
		mapOfParams.put("viewable", this.isShown());
	}
	
	@JavascriptInterface
	public void changeOrientationProperiesInLive(String forceOrientationProerty){
		sendEvent(OrientationRequestedEvent.EVENT_ID, forceOrientationProerty);
	}
	
	void addPlacementTypeValue(Map<String, Object> mapOfParams) {
		String placementType = isInterstitial() ? INTERSTITIAL_PLACEMENT_TYPE : INLINE_PLACEMENT_TYPE;
		mapOfParams.put("placementType", placementType);
	}

	public ViewGroup getContentParent() {
		return mContentParent;
	}

	public void setContentParent(ViewGroup contentParent) {
		mContentParent = contentParent;
	}

	void addMaxSizeValue(Map<String, Object> mapOfParams) {
		// getMaxSize builds its string by concatenation and so never returns null, which means the
		// key is always added.
		String maxSize = getMaxSize();
		if (maxSize != null)
			mapOfParams.put("maxSize", maxSize);
	}

	void addScreenSizeValue(Map<String, Object> mapOfParams) {
		mapOfParams.put("screenSize", getScreenSize());
	}

	/**
	 * Position is relative to mContentParent. For example, a view at window (300, 500) px under a
	 * parent at (0, 100) gives offsets (300, 400) px before scaleToDip. The stored offsets are
	 * what run() later compares against.
	 */
	void addCurrentPositionValue(Map<String, Object> mapOfParams) {
		int[] contentParentPosition = new int[2]; 
		mContentParent.getLocationInWindow(contentParentPosition);
		int[] currentPosition = new int[2]; 
		this.getLocationInWindow(currentPosition);
		mPrevPositionX = Utils.scaleToDip(currentPosition[0] - contentParentPosition[0]);
		mPrevPositionY = Utils.scaleToDip(currentPosition[1] - contentParentPosition[1]);

		mapOfParams.put("currentPosition", 
				"{x: " + mPrevPositionX + ", y:" + mPrevPositionY 
				+ ", width:" + Utils.scaleToDip(Integer.valueOf(getMeasuredWidth())) 
				+ ", height: " + Utils.scaleToDip(Integer.valueOf(getMeasuredHeight())) 
				+ "}");
	}

	@Override
	public void run() {
		// Reschedules before the visibility check, so polling continues while the view is hidden
		// and resumes reporting once it is shown.
		if (!wasDestroyed()) {
			mUiHandler.postDelayed(this, 1000);
			if (!this.isShown()) return;

			int[] contentParentPosition = new int[2]; 
			this.mContentParent.getLocationInWindow(contentParentPosition);		

			Map<String, Object> mapOfParams = new HashMap<String, Object>();

			int[] viewPosition = new int[2]; 
			this.getLocationInWindow(viewPosition);
			int currentX = Utils.scaleToDip(viewPosition[0] - contentParentPosition[0]);
			int currentY = Utils.scaleToDip(viewPosition[1] - contentParentPosition[1]);
			// Only a change of position is sent, and its currentPosition carries x and y without
			// width and height.
			if (mPrevPositionX != currentX || mPrevPositionY != currentY) {
				mPrevPositionY = currentX;
				mPrevPositionY = currentY;
				mapOfParams.put("currentPosition", "{x: " + currentX + ", y:" + currentY + "}");				
				fireComplexChangeEvent(mapOfParams);
				mPrevPositionX = currentX;
			}
		}
	}	

	/**
	 * Screen dimensions are converted to dip, matching the units of currentPosition and maxSize.
	 */
	String getScreenSize() {		
		Context context = getContext();
		int width = Utils.getScreenWidth(context);
		int height = Utils.getScreenHeight(context);
		return "{width:" + Utils.scaleToDip(Integer.valueOf(width)) + ", height:" + Utils.scaleToDip(Integer.valueOf(height)) + "}";	
	}

	public void setOpenedOverlay(OverlayContainer<?> overlay) {
		mOpenedOverlay = overlay;
	}

	public OverlayContainer<?> getOpenedOverlay() {
		return mOpenedOverlay;
	}

	String getViewSize() {		
		return "{width: " + getMeasuredWidth() + ", height: " + getMeasuredHeight() + "}";		 
	}

	/**
	 * The maximum size is the content parent's current size in dip. It reflects the parent's last
	 * layout.
	 */
	String getMaxSize() {
		int contentParentWidth = Utils.scaleToDip(mContentParent.getWidth());
		int contentParentHeight = Utils.scaleToDip(mContentParent.getHeight());
		return "{width: " + contentParentWidth + ", height: " + contentParentHeight + "}";		
	}
	
	@JavascriptInterface
	public void resize(String resizeProperties) {
		// resize requested
		sendEvent(10, resizeProperties);
	}	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Event 7 is sent only when bounds actually changed, not on every layout pass.
		if (changed)
			// layout changed
			sendEvent(7);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// The raw visibility constant is forwarded as the event argument.
		super.onVisibilityChanged(changedView, visibility);
		// visibility changed
		sendEvent(4, visibility);
	}

	public IRichMediaAdListener getRichMediaListener() {
		return mRichMediaListener;
	}


	public void setRichMediaListener(IRichMediaAdListener richMediaListener) {
		this.mRichMediaListener = richMediaListener;
	}


	public long getCloseButtonShowDelay() {
		return mCloseButtonShowDelay;
	}

	public void setCloseButtonShowDelay(long closeButtonShowDelay) {
		mCloseButtonShowDelay = closeButtonShowDelay;
	}


	public ICloseControl getCloseButtonControl() {
		return mCloseButtonControl;
	}


	/**
	 * Applies a custom-close request that arrived before any control existed, then clears it.
	 */
	public void setCloseButtonControl(ICloseControl closeButtonControl) {
		mCloseButtonControl = closeButtonControl;
		if(mLazyShowCustomClose){
			useCustomClose(mLazyShowCustomClose);
			mLazyShowCustomClose = false;
		}
	}


	ScreenOrientationManager getScreenOrientationMgr() {
		return mScreenOrientationMgr;
	}


	void setScreenOrientationMgr(ScreenOrientationManager screenOrientationMgr) {
		this.mScreenOrientationMgr = screenOrientationMgr;
	}
}
