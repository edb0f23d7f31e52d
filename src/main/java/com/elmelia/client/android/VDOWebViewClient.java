/*
 * Hosts an ad inside a WebView in two forms. A banner is built with a Context and reports clicks
 * to a VDOBannerView. A full-screen interstitial is built with an Activity and switches between a
 * transparent overlay with a close button and a navigation layout with a top bar. Interstitial
 * setup reads options from a Bundle, builds the starting layout, slides the view in and then
 * notifies an animationEndListener cast from the ActivityHelper. Every link passes through
 * shouldOverrideUrlLoading, which hands phone, mail, map, sms and video links to other apps and
 * otherwise picks the layout from the link's query before loading it; exit slides the view away,
 * destroys the WebView and tells the listener.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelia.client.android.Elmelia.VLog;

class VDOWebViewClient extends RelativeLayout implements AsyncImageLoader.AsyncImageCallback
{
	private String BarTitle;
	/**
	 * Filled by loadPreferenceData from the bundle, or from VDOCommons defaults when the bundle
	 * lacks the key.
	 */
	private int skipBtnLoc,navBarLocation,animationID;
	private double bgAlpha;
	
	private RelativeLayout topBar;
	private ProgressBar pb;
	private Button doneButton;
	private View topRight;
	private View topLeft;
	private Button btnClose;
	/**
	 * Shared state: loadPreferenceData sets it for the starting layout, and isOverlay overwrites
	 * it on each link it checks, so startWithOverlay reports whichever of the two ran last.
	 */
	private Boolean isTransparent = false;
	private int statusBarHeight;
	private DisplayMetrics metrics;
	
	/**
	 * Delay in seconds before the Done and close buttons are added; postDelayed multiplies it by
	 * 1000, so 5 gives 5000 ms and 0 adds them on the next pass of the message queue.
	 */
	int skipAfter = 0;
	
	private RelativeLayout.LayoutParams closeButtonLayout;
	private RelativeLayout.LayoutParams topBarLayoutParams;
	private RelativeLayout.LayoutParams webViewLayoutParams;
	private RelativeLayout.LayoutParams doneButtonLayout;
	private RelativeLayout.LayoutParams baseLayoutParams;
	
	private int topBarheight;
	
	int animationOption;
	/**
	 * Values of viewState; the animateTo methods switch layouts only when moving from the other of
	 * the two interstitial states.
	 */
	private final int viewstateBanner = 0;
	private final int viewstateOverlay = 1;
	private final int viewstateNavigation = 2;
	
	private Activity activity;
	private int viewState;
	private Context ctx;
	private WebView webView;
	private ActivityHelper helper;
	VDOBannerView bannerView;
	/**
	 * Set by a finger lift on the banner WebView so that the next loadUrl is treated as a click
	 * rather than a page load.
	 */
	boolean boBannerClick = false;
	
	Bundle interstitialData;
	Bundle bannerAdData = null;
	
	/**
	 * Set once addCloseButton has placed the button; after that, onImageReceived ignores any late
	 * image.
	 */
	boolean boButtonAdded;
	/**
	 * Either "interstitial" or "banner"; the checks against "Banner" ignore case, so the
	 * lower-case value still matches.
	 */
	String adFormat = null;
	boolean boMessagePublished = false;
	int adType;
	
	/**
	 * Created when the view is constructed, so its messages run on that thread; onImageReceived
	 * uses it to bring a downloaded close image back to that thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The message is built by onImageReceived with the bitmap in obj and its size under
			// "width" and "height".
			if(msg.what == 1)
			{
					Bundle b = msg.getData();
					final int width = b.getInt("width");
					final int height = b.getInt("height");
		
					Bitmap bm = (Bitmap) msg.obj;
					// The view may have been destroyed while the image downloaded, which leaves
					// btnClose null.
					if (btnClose == null)
					{
						return;
					}
		
					btnClose.setBackgroundDrawable(new BitmapDrawable(bm));
					closeButtonLayout = new LayoutParams(width, height);
					closeButtonLayout.topMargin = statusBarHeight;
					closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
		}
	};
	
	/**
	 * Interstitial path. The order matters: preferences must be loaded before createAdExperience
	 * reads isTransparent and skipAfter, and the layout must exist before the entry animation
	 * runs. The helper must implement animationEndListener, or the cast throws ClassCastException.
	 */
	public VDOWebViewClient(Activity activity,Bundle b,ActivityHelper h)
	{
		super(activity);
		this.activity = activity;
		adFormat = new String("interstitial");
		helper = h;
		// Kept so that the entry animation can hand this data to onEnterAnimationEnd when it
		// finishes.
		interstitialData = new Bundle(b);
		baseLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
		loadPreferenceData(b);
		createAdExperience();		
		showAppearanceAnimation(0,(animationEndListener) helper);
	}
	
	
	/**
	 * Banner path: only ctx is set and activity stays null, so every intent launched later takes
	 * the FLAG_ACTIVITY_NEW_TASK branch.
	 */
	public VDOWebViewClient(Context ctx, RelativeLayout.LayoutParams webViewParams,Bundle b,VDOBannerView bannerView)
	{
		super(ctx);
		viewState = viewstateBanner;
		adFormat = new String("banner");
		this.ctx = ctx;
		if (webViewParams != null)
		{
			this.webViewLayoutParams = webViewParams;
		}
		else
		{
			this.webViewLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
			                                            LayoutParams.FILL_PARENT);
		}
		
		bannerAdData = new Bundle(b);
		createWebView(ctx);
		setupWebView();
		this.addView(webView, webViewLayoutParams);
		webView.setBackgroundColor(Color.TRANSPARENT);
		this.setId(1233);
	}
	
	public void setEventListener(VDOBannerView listener)
	{
		bannerView = listener;
	}
	
	public void setEventListener(VDOAdController listener)
	{
		
	}	
	
	/**
	 * The banner WebView turns a tap followed by a navigation into a click message instead of
	 * loading the page itself.
	 */
	private void createWebView(Context ctx)
	{
		webView = new WebView(ctx)
		{
			@Override
			public boolean onTouchEvent(MotionEvent ev)
			{				
				if (ev.getAction() == MotionEvent.ACTION_UP)
				{
					boBannerClick = true;
				}
				
				return super.onTouchEvent(ev);
			}
			
			@Override
			public void loadUrl(String url)
			{
				if(boBannerClick)
				{
					// If an ad is already playing, nothing is sent, the URL is not loaded and the
					// flag stays set for the next loadUrl.
					if(!VDOCommons.checkIfAdIsPlaying(true))
					{
						Message m = new Message();
						m.what=VDOCommons.MESSAGE_TYPE_DATA_BANNER_CLICK;
						// The click target travels to the banner view inside a copy of the
						// banner's data, under the key "clickurl".
						bannerAdData.putString("clickurl",url);
						m.setData(bannerAdData);
						bannerView.setExpandState(true);
						bannerView.sendMessage(m);
						boBannerClick=false;
					}
				}
				else
				{
					super.loadUrl(url);
				}
			}
		};
	}

	/**
	 * The interstitial WebView blanks its old content before each load, so the previous page does
	 * not stay on screen while the next one arrives.
	 */
	private void createWebView(Activity activity)
	{
		webView = new WebView(activity)
		{
			@Override
			public boolean onTouchEvent(MotionEvent ev)
			{
				ev.getAction();
				
				return super.onTouchEvent(ev);
			}
			
			@Override
			public void loadUrl(String url)
			{
				this.clearView();
				super.loadUrl(url);
			}
		};
	}

	private void setupWebView()
	{
		// Each view starts with a fresh history and cache; setInitialScale(1) together with a wide
		// viewport lets the page fit the screen width.
		webView.clearHistory();
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setInitialScale(1);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setUseWideViewPort(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
			                            String description, String failingUrl)
			{
				VLog.d(this,"onReceivedError in webview code:"+errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			private boolean handleMimeType(String mediaUrl, String mimeType)
			{

				// Only video types are handled here, for example a ".mp4" link whose type resolves
				// to "video/mp4"; anything else returns false so the caller loads it in place.
				if (mimeType != null  && mimeType.startsWith("video/")) {
				VLog.d(this,
				    "Launching VIEW for video URL...");
				Intent videoIntent = new Intent(
                                                            Intent.ACTION_VIEW);
				videoIntent.setDataAndType(Uri
					                                       .parse(mediaUrl),
					                                       mimeType);
				if (activity != null) {
					activity.startActivity(videoIntent);
				}
				else {
					// Starting an activity from a plain Context, as the banner does, requires
					// FLAG_ACTIVITY_NEW_TASK.
					videoIntent
					    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(videoIntent);
				}

				return true;
				}

				return false;
				}
			
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				
				if(adFormat.equalsIgnoreCase("Banner") && !boMessagePublished)
				{
					bannerView.displayedBanner();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true for every URL means the WebView never navigates on its own; pages
				// load only through the explicit view.loadUrl call in the else branch, which goes
				// through the overridden loadUrl.
				if (url.startsWith("replay:"))
				{
					return true;
				}
				
				if (url.startsWith("tel:"))
				{
					VLog.d(this,"Launching dialer for " + url);
					Intent dialer =
					    Intent.createChooser(new Intent(
					                                Intent.ACTION_DIAL, Uri
					                                .parse(url)), "Choose Dialer");

					if (activity != null) {
						activity.startActivity(dialer);
					}
					else {
						dialer
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(dialer);
					}
				}
				else if (url.startsWith("mailto:"))
				{
					VLog.d(this,"Launching mailer for " + url);
					Intent mailer =
					    Intent.createChooser(new Intent(
					                                Intent.ACTION_SENDTO, Uri
					                                .parse(url)), "Send Message");

					if (activity != null) {
						activity.startActivity(mailer);
					}
					else {
						mailer
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(mailer);
					}
				}
				else if (url.startsWith("geo:0,0?q=")) {
					VLog.d(this,"Launching app for " + url);
					Intent geoviewer =
					    Intent.createChooser(new Intent(
					                                Intent.ACTION_VIEW, Uri
					                                .parse(url)),
                                "Choose Viewer");
					if (activity != null) {
						activity.startActivity(geoviewer);
					}
					else {
						geoviewer
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(geoviewer);
					}
				}
				else if(url.startsWith("sms"))
				{
					VLog.d(this,"Launching sms app for " + url);
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					smsIntent.putExtra("address", url.substring(url.indexOf(":")+1));
					smsIntent.setType("vnd.android-dir/mms-sms");
					if (activity != null) {
						activity.startActivity(smsIntent);
					}
					else {
						smsIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(smsIntent);
					}
				}
				else 
				{
					// The file extension is taken from the URL and looked up in the platform type
					// table; an unknown extension gives a null type, which handleMimeType rejects.
					String extension = MimeTypeMap.getFileExtensionFromUrl(url);
					MimeTypeMap mime = MimeTypeMap.getSingleton();
					String mimeType = mime.getMimeTypeFromExtension(extension);
					VLog.d(this,"URL = " + url + "\tMIMETYPE = " + mimeType);

					if (!handleMimeType(url, mimeType)) {
						// Only the interstitial changes layout: a link whose query carries
						// vdotransparentview ending in true switches to the overlay, and any other
						// link switches to the navigation bar.
						if(!adFormat.equalsIgnoreCase("Banner"))
						{
							if(isOverlay(url))
							{
								if(viewState != viewstateOverlay)
								{
									animateToTransparentLayout();
								}
							}
							else
							{
								if(viewState != viewstateNavigation)
								{
									animateToNavigationLayout();
								}
							}
						}
						// handle load locally if no mimetype handler found
						view.loadUrl(url);
					}
				}

		    return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress)
			{

				// In overlay mode no top bar has been built yet, so topRight is null and the
				// progress callback does nothing.
				if (!(topRight instanceof ProgressBar))
					return;

				// The spinner hides at 100 percent and shows, along with the bar, for any smaller
				// value.
				if (progress == 100) {
					topRight.setVisibility(INVISIBLE);
				} else {
					topBar.setVisibility(VISIBLE);
					topRight.setVisibility(VISIBLE);
				}
			}

		});
	}

	/**
	 * Builds the spinner and the Done button first, because the bar adopts them as its right and
	 * left views unless those were set earlier.
	 */
	private void setupTopBar()
	{
		createProgressBar();
		createDoneButton();

		topBar = new RelativeLayout(activity);

		if (topRight == null)
		{
			topRight = pb;
		}

		if (topLeft == null)
		{
			topLeft = doneButton;
		}

		
		// Opaque colors give a top-to-bottom gradient from dark gray to near black.
		int bgColors[] = new int[2];
		bgColors[0] = 0xFF5A5A5A;
		bgColors[1] = 0xFF020202;

		GradientDrawable buttonRowBG = new GradientDrawable(
		    GradientDrawable.Orientation.TOP_BOTTOM, bgColors);

		topBar.setBackgroundDrawable(buttonRowBG);
		addTopBarViews();		
	}

	private void addTopBarViews()
	{
		// Add the progress indicator to the right side of the top bar
		LayoutParams plp = new LayoutParams(topRight.getLayoutParams());
		// The spinner keeps the 30x30 size from createProgressBar and is pinned to the bar's right
		// edge.
		plp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		plp.addRule(RelativeLayout.CENTER_IN_PARENT);
		topBar.addView(topRight, plp);
		
		// Add a TextView that displays the bar title
		TextView txt = new TextView(activity);
		txt.setText(BarTitle);
		
		LayoutParams centrelp = new LayoutParams(LayoutParams.WRAP_CONTENT, 
														LayoutParams.WRAP_CONTENT);
		centrelp.addRule(RelativeLayout.CENTER_IN_PARENT);
		topBar.addView(txt,centrelp);
		addDoneButton();
	}
	
	private void addDoneButton()
	{
		// The layout is built only once, so repeated calls reuse the same margins and rules.
		if (doneButtonLayout == null)
		{
			doneButtonLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
			                                    LayoutParams.WRAP_CONTENT);
			doneButtonLayout.setMargins(10, 4, 0, 4);
			doneButtonLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			doneButton.requestFocus();
		}
		
		Handler handler = new Handler();
		Runnable r = new Runnable()
		{
			public void run()
			{
				// The delayed add checks topBar because destroy may have set it to null before the
				// delay ran out.
				if (topBar != null)
				{
					topBar.addView(topLeft, doneButtonLayout);	
				}		
				
			}
		};
		handler.postDelayed(r, skipAfter*1000);
		
	}

	private void addCloseButton()
	{		
		if(btnClose != null)
		{
			// A null closeButtonLayout means no image has arrived yet, so a text "X" button is
			// drawn instead, sized from the screen: on a 480x800 display it is 43 by 48 pixels.
			if (closeButtonLayout == null)
			{
				int width = (int) (metrics.widthPixels * 0.09);
				int height = (int) (metrics.heightPixels * 0.06);

				int colors[] = new int[2];
				colors[0] = 0xAA000000;
				colors[1] = 0xAA000000;

				GradientDrawable gNormal = new GradientDrawable(
				    GradientDrawable.Orientation.TOP_BOTTOM, colors);
				gNormal.setCornerRadius(5);

				colors = new int[2];
				// The pressed color differs from the normal one only in the lowest bit, so both
				// states look the same.
				colors[0] = 0xAA000001;
				colors[1] = 0xAA000001;

				GradientDrawable gPressed = new GradientDrawable(
				    GradientDrawable.Orientation.TOP_BOTTOM, colors);
				gPressed.setCornerRadius(5);

				StateListDrawable sld = new StateListDrawable();
				int pressedStates[] = {android.R.attr.state_pressed };
				int emptyStates[] = {};
				sld.addState(pressedStates, gPressed);
				sld.addState(emptyStates, gNormal);
				btnClose.setBackgroundDrawable(sld);

				btnClose.setTextColor(0xFFFF0000);
				btnClose.setText("X");
				btnClose.setTextSize(12f);

				btnClose.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						exitFromActivity((animationEndListener) helper);
					}
				});

				// Pinned top left, just below the status bar.
				LayoutParams tempButtonLayout = new LayoutParams(width,height);
				tempButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				tempButtonLayout.topMargin = statusBarHeight;
				addView(btnClose, tempButtonLayout);
			}
			else
			{
				addView(btnClose, closeButtonLayout);
			}

			btnClose.requestFocus();
			// From here on, onImageReceived ignores any image that arrives late.
			boButtonAdded = true;
			animateCloseButton(true);
		}		
	}
	
	private void animateCloseButton(boolean boAppear)
	{
		if(btnClose != null)
		{
			if(boAppear)
			{
				btnClose.setVisibility(View.VISIBLE);
				// Slides the button 100 pixels down from above into place over 700 ms; fill-after
				// keeps it at the end position.
				TranslateAnimation moveIn = new TranslateAnimation(0, 0, -100, 0);
				moveIn.setDuration(700);
				moveIn.setFillAfter(true);
				btnClose.startAnimation(moveIn);
			}
			else
			{
				TranslateAnimation moveOut = new TranslateAnimation(0, 0,0 , -100);
				moveOut.setDuration(700);
				moveOut.setFillAfter(true);
				btnClose.startAnimation(moveOut);
				moveOut.setAnimationListener(new AnimationListener()
				{
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// The button is made invisible only once the slide-out ends, so the slide
						// itself stays visible.
						btnClose.setVisibility(View.INVISIBLE);
					}
				});
			}
		}
		else
		{
			// With no button yet, it is created and then added after the skip delay; that add
			// calls back into this method with the button present.
			setUpCloseButton();
		}
	}

	/**
	 * The spinner starts hidden, and onProgressChanged shows it while a page loads.
	 */
	private void createProgressBar()
	{
		pb = new ProgressBar(activity);
		int width = 30;
		int height = 30;

		RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(width, height);
		pb.setLayoutParams(l);
		pb.setIndeterminate(true);
		pb.setClickable(false);
		pb.setVisibility(View.INVISIBLE);
	}

	private void createDoneButton()
	{
		doneButton = new Button(activity);
		doneButton.setText("Done");
		doneButton.setTextSize(12f);

		// The two blues swap order between the normal and pressed gradients, so a press reverses
		// the shading.
		int colors[] = new int[2];
		colors[0] = 0xAA7A9DEA;
		colors[1] = 0xAA2463DE;

		GradientDrawable gNormal = new GradientDrawable(
		    GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gNormal.setCornerRadius(10);

		colors = new int[2];
		colors[0] = 0xAA2463DE;
		colors[1] = 0xAA7A9DEA;

		GradientDrawable gPressed = new GradientDrawable(
		    GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gPressed.setCornerRadius(10);

		StateListDrawable sld = new StateListDrawable();
		int pressedStates[] = {android.R.attr.state_pressed };
		int emptyStates[] = {};
		sld.addState(pressedStates, gPressed);
		sld.addState(emptyStates, gNormal);
		doneButton.setBackgroundDrawable(sld);
		
		//set text padding for Done button
		doneButton.setPadding(10, 0, 10, 0);
		doneButton.setTextColor(0xFFFFFFFF);
		doneButton.setClickable(true);
	
		doneButton.setFocusable(true);
		doneButton.setFocusableInTouchMode(true);
		doneButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				exitFromActivity((animationEndListener) helper);
			}
		});

	}


														
	/**
	 * The starting state is set before the transform runs, so the animateTo call inside each
	 * transform finds itself already in that state and does nothing; the create methods build the
	 * first layout directly.
	 */
	private void createAdExperience()
	{
		if (startWithOverlay())
		{
			viewState = viewstateOverlay;
			transformInTransparentOverlay();
		}
		else
		{
			viewState = viewstateNavigation;
			transformInNavigationView();
		}
	}
	
	private boolean startWithOverlay()
	{
		return isTransparent;	
	}

	private void transformInNavigationView()
	{
		createNavigationControls();
		animateToNavigationLayout();
	}
	
	/**
	 * Overlay to navigation: hide the close button, bring in the top bar, then shrink the web view
	 * below it.
	 */
	private void removeOverlayLayout()
	{
		animateCloseButton(false);
		animateTopBar(true,true);
		updateWebViewArea(false, true);
	}
	
	/**
	 * Navigation to overlay: slide the bar out (it stays in the hierarchy), show the close button,
	 * then grow the web view back over the bar's area.
	 */
	private void removeNavigationLayout()
	{
		animateTopBar(false,true);
		animateCloseButton(true);
		updateWebViewArea(true, true);
	}

	/**
	 * animateTopBar must run before the BELOW rule is added, because it creates topBar and gives
	 * it id 18, which getId returns here.
	 */
	private void createNavigationControls()
	{
		setWebViewLayout(false);
		createWebView(activity);
		setupWebView();

		animateTopBar(true,true);
		//Update web view params in order to display it in whole area below top bar
		webViewLayoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
		this.addView(webView, webViewLayoutParams);
		webView.setBackgroundColor(Color.BLACK);
		this.setId(1232);		
	}
	
	/**
	 * Must run before anything reads metrics or statusBarHeight, such as createTopBarLayout and
	 * addCloseButton.
	 */
	private void setWebViewLayout(Boolean isFullPage)
	{
		statusBarHeight = VDOCommons.findStatusBarHeight(activity);
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	 
		if(isFullPage)
		{
			// Full page: with an 800-pixel screen and a 25-pixel status bar, the view is 775
			// pixels tall and starts below the status bar.
			webViewLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,metrics.heightPixels - statusBarHeight);
			webViewLayoutParams.topMargin = statusBarHeight;
		}
		else
		{
			createTopBarLayout();
			// Below the bar: on the same screen, with a 60-pixel bar, the view is 800 - 25 - 60 =
			// 715 pixels tall.
			webViewLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,metrics.heightPixels - statusBarHeight - topBarheight);
		}
	}
	void createTopBarLayout()
	{
		// The bar takes 7.5 percent of the screen height, so 800 pixels gives 60.
		topBarheight = (int) (metrics.heightPixels * 0.075);
		topBarLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, topBarheight);
		topBarLayoutParams.topMargin = statusBarHeight;
	}
	
	

	private void animateToNavigationLayout()
	{
		// Only a switch from the overlay state rebuilds the layout; calling this while already in
		// navigation is a no-op.
		if(viewState == viewstateOverlay)
		{
			removeOverlayLayout();
			viewState = viewstateNavigation;
		}
	}
	
	public void animateTopBar(boolean boAppear, boolean boAnimate)
	{
		if(boAppear)
		{
			// The bar is built and added only on its first appearance; later calls just animate
			// the existing bar.
			if(topBar == null)
			{
				setupTopBar();
				if (topBarLayoutParams == null)
				{
					createTopBarLayout();
				}
				this.addView(topBar,topBarLayoutParams);
			}
			if(boAnimate)
			{
				TranslateAnimation moveIn = new TranslateAnimation(0, 0, -100, 0);
				moveIn.setDuration(700);			
				moveIn.setFillAfter(true);
				topBar.startAnimation(moveIn);
			}			
		}
		else
		{
			if(boAnimate)
			{
				// Slides the bar up by 100 pixels over 700 ms, and fill-after keeps it there.
				TranslateAnimation moveOut = new TranslateAnimation(0, 0,0 , -100);
				moveOut.setDuration(700);
				moveOut.setFillAfter(true);
				topBar.startAnimation(moveOut);
			}	
		}
		// A fixed id lets the web view's BELOW rule point at the bar.
		topBar.setId(18);		
	}

	private void transformInTransparentOverlay()
	{
		createFullPageControls();
		animateToTransparentLayout();
	}

	private void createFullPageControls()
	{
		setWebViewLayout(true);
		createWebView(activity);
		setupWebView();
		this.addView(webView, webViewLayoutParams);
		webView.setBackgroundColor(Color.BLACK);
		this.setId(1233);
		setUpCloseButton();
	}
	
	private void animateToTransparentLayout()
	{
		if(viewState == viewstateNavigation)
		{
			viewState = viewstateOverlay;
			removeNavigationLayout();			
		}
	}
	
	/**
	 * Changes the current height by one bar height rather than setting it fresh: growing 715 by 60
	 * gives 775 and shrinking gives 715 again. Calls must therefore alternate with the layout
	 * switches.
	 */
	void updateWebViewArea(boolean isFullPage, boolean withAnimation)
	{
		if(isFullPage)
		{
			webViewLayoutParams.height = webViewLayoutParams.height + topBarheight;
	    	webViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	webViewLayoutParams.topMargin = statusBarHeight;
	    	webView.setLayoutParams(webViewLayoutParams);
	    	webView.setBackgroundColor(Color.TRANSPARENT); 
		}
		else
		{
			webViewLayoutParams.height = webViewLayoutParams.height - topBarheight;
			webViewLayoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
			webViewLayoutParams.topMargin = 0;
			webView.setLayoutParams(webViewLayoutParams);
			webView.setBackgroundColor(Color.WHITE);
		}
	}
	
	private void setUpCloseButton()
	{
		btnClose = new Button(activity);
		btnClose.setFocusable(true);
		btnClose.setFocusableInTouchMode(true);
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{				
				exitFromActivity((animationEndListener) helper);
			}
		});


		// A bitmap kept from an earlier ad is reused at its own size; otherwise an async download
		// starts, with this view as the callback.
		if (VDO.closeButtonImage == null) {

			//load the default image
				new AsyncImageLoader("http://images.example/dev/closeButton.png", this);
		}
		else {

			//set the image available from previous ad play
			Bitmap bm = VDO.closeButtonImage;
			btnClose.setBackgroundDrawable(new BitmapDrawable(bm));
			closeButtonLayout = new LayoutParams(bm.getWidth(), bm.getHeight());
			closeButtonLayout.topMargin = statusBarHeight;
			closeButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		
		Handler handler = new Handler();
		Runnable r = new Runnable()
		{
			public void run()
			{
				addCloseButton();
			}
		};
		// The button is added only after skipAfter seconds, whichever of the two image paths was
		// taken.
		handler.postDelayed(r, skipAfter*1000);
		
	}
	
	/**
	 * A click passes a URL to navigate to; otherwise adData is raw HTML, loaded with no base URL.
	 */
	public void loadAdData(String adData,boolean isClick)
	{
		if(isClick)
		{
			webView.loadUrl(adData);			
		}
		else
		{
			webView.loadDataWithBaseURL(null, adData, "text/html", "UTF-8", null); 	
		}	
	}
	
	/**
	 * Each option begins with a VDOCommons default, and a bundle string replaces it when present.
	 * A non-numeric string throws NumberFormatException out of this method.
	 */
	public void loadPreferenceData(Bundle fetchedData)
	{
		if (fetchedData.get("vdoTitle") != null)
		{
			BarTitle = new String((String) fetchedData.get("vdoTitle"));
		} 
		else
		{
			BarTitle = new String(VDOCommons.returnAdTitle());
		}
		
		skipBtnLoc=VDOCommons.returnBtnLoc();
		if(fetchedData.get("skBtnLoc")!=null)
		{
			skipBtnLoc=Integer.parseInt((String)fetchedData.get("skBtnLoc"));
		}
		
		navBarLocation=VDOCommons.returnSkBarLoc();
		if (fetchedData.get("skBarLoc") != null)
		{
			navBarLocation = Integer.parseInt((String) fetchedData.get("skBarLoc"));
		}
		
		animationID = VDOCommons.returnAnimationID();
		if (fetchedData.get("animationID") != null)
		{
			animationID = Integer.parseInt((String) fetchedData.get("animationID"));
		}		
		bgAlpha= VDOCommons.returnAlpha();
		if (fetchedData.get("vdoAlpha") != null)
		{
			bgAlpha = Double.parseDouble((String)fetchedData.get("vdoAlpha"));
		}
		
		skipAfter = VDOCommons.showCloseButtonAfter();
		if (fetchedData.get("skipas") != null)
		{
			skipAfter = Integer.parseInt((String) fetchedData.get("skipas"));
		}
		
		// Parsed with Boolean.parseBoolean, so any value other than "true", ignoring case, means
		// false.
		if (fetchedData.get("vdoTransparentView") != null)
		{
			isTransparent = Boolean.parseBoolean((String) fetchedData.get("vdoTransparentView"));
		}
		else
		{
			isTransparent = false;
		}
	}

	public boolean canGoBack()
	{
		return webView.canGoBack();
	}

	/**
	 * Steps back one page when the history allows and reports whether it did.
	 */
	public Boolean goBack()
	{
		if (webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		else
		{
			return false;
		}
	}

	public void loadUrl(String url)
    {
    	webView.loadUrl(url);
	}
	
	/**
	 * Only option 0 animates; any other value starts nothing, so onEnterAnimationEnd is never
	 * called.
	 */
	public void showAppearanceAnimation(int option,animationEndListener listener)
    {
    	animationOption=option;
    	
    	switch (animationOption) 
    	{
    	case 0:
       		
       		// For option 0 the view slides up from one full own height below its place over 1000
       		// ms, with alpha rising from 0.5 to 1.0.
       		this.appear(0.0,1.0,0.0,0.0,0.5,0.5,0.5,1000,true,listener);
       		break;
       		
    	
    		default:
        	
    	}
	}

	public void appear(double xOffsetFromTranslate,double yOffsetFromTranslate,double xOffsetToTranslate,double yOffsetToTranslate,double xOffsetScale,double yOffsetScale, double alphaVal,final int duration,final boolean appear,final animationEndListener listener)
	{		
		AnimationSet animation = new AnimationSet(true);
	
		TranslateAnimation translateAnimation;
		
		translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,(float)xOffsetFromTranslate,Animation.RELATIVE_TO_SELF,(float)xOffsetFromTranslate,Animation.RELATIVE_TO_SELF, (float)yOffsetFromTranslate, Animation.RELATIVE_TO_SELF,(float)yOffsetToTranslate);	        
		   
        translateAnimation.setDuration(duration);
        
        animation.addAnimation(translateAnimation);       
	     
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);       
        
        animation.addAnimation(alphaAnimation);        
                
        animation.setFillAfter(true);
		
		animation.setAnimationListener(new AnimationListener() 
		{   
			public void onAnimationRepeat(final Animation animation1) 
			{    	    		
	    	     
			}

			public void onAnimationStart(final Animation animation1) 
			{   	    		
	    	    		
			}
			public void onAnimationEnd(Animation animation1)
			{
				// Clears the finished animation first, and posts the background change so that it
				// runs after this callback returns.
				clearAnimation();
				
				post(new Runnable()
				{

					public void run()
					{
						ColorDrawable myColor = new ColorDrawable(0xFF000000);
						// A black fill at alpha 128 of 255 darkens the app behind by about half,
						// while the transparent web view lets it show through.
						myColor.setAlpha(128);
						setBackgroundDrawable(myColor);
						webView.setBackgroundColor(Color.TRANSPARENT);
						listener.onEnterAnimationEnd(interstitialData);
					}
				});
			}
	    });
		
		startAnimation(animation);
		
        
	}
	
	public void disappear(double xOffsetFromTranslate,double yOffsetFromTranslate,double xOffsetToTranslate,double yOffsetToTranslate,double xOffsetScale,double yOffsetScale, double alphaVal,final int duration,final boolean appear,final RelativeLayout ll,final animationEndListener listener)
	{		
		AnimationSet animation = new AnimationSet(true);
	
		TranslateAnimation translateAnimation;
		
		// For exit option 0 the y offset goes from 0 to 1 of the view's height, so the view slides
		// down out of place over 500 ms.
		translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,(float)xOffsetFromTranslate,Animation.RELATIVE_TO_SELF,(float)xOffsetFromTranslate,Animation.RELATIVE_TO_SELF, (float)yOffsetFromTranslate, Animation.RELATIVE_TO_SELF,(float)yOffsetToTranslate);	        
		   
        translateAnimation.setDuration(duration);
        
        animation.addAnimation(translateAnimation);      
	     
        translateAnimation.setInterpolator(new AccelerateInterpolator());
       
        translateAnimation.setFillAfter(true);
        
		animation.setAnimationListener(new AnimationListener() 
		{   
			public void onAnimationRepeat(final Animation animation1) 
			{    	    		     
			}

			public void onAnimationStart(final Animation animation1) 
			{   	    		    		
			}
			public void onAnimationEnd(Animation animation1)
			{
				post(new Runnable()
				{

					public void run()
					{
						// Teardown runs in a posted task after the animation ends: the views are
						// removed, the WebView is destroyed, and then the listener hears
						// onExitAnimationEnd(true).
						ll.removeAllViews();
						destroy();
						listener.onExitAnimationEnd(true);
					}
				});
			}
	    });
		
		startAnimation(animation);
		                
	}

	@Override
	public void onImageReceived(final String url, final Bitmap bm,final int width,final int height)
	{
		try {
			// Once the fallback button has been placed, a late image is dropped rather than
			// restyling it.
			if (boButtonAdded) {
				return;
			}

			if (bm == null) {
				VLog.d(this,"Could not load picture '" + url + "'!");
			}
			else {

				// Only the first image received is cached, for reuse by later ads through
				// setUpCloseButton.
				if (VDO.closeButtonImage == null) {
					VDO.closeButtonImage = Bitmap.createBitmap(bm);
				}

				Bundle bBitmapData = new Bundle();
				bBitmapData.putInt("width",width);
				bBitmapData.putInt("height",height);

				Message m = new Message();
				m.setData(bBitmapData);
				m.obj = bm;
				m.what=1;

				// Posted at the front of the queue so the handler applies the image before other
				// pending work on that thread.
				handler.sendMessageAtFrontOfQueue(m);
			}
		}
		catch (Exception e)
		{
			VLog.d(this,"Exception in onImageReceived "+e);
		}

	}

	/**
	 * Splits on the first "?" and then on "&", and returns true if a pair starts with
	 * vdotransparentview and ends with true. For example, "page?a=1&vdotransparentview=true" gives
	 * true, and a URL with no query gives false.
	 */
	public boolean isOverlay(final String reqURL)
	{
		// Reset first so that a link without the flag leaves the shared field false.
		isTransparent=false;

		try {
			String arr[] = reqURL.split("\\?");

			if (arr.length >= 2)
			{

				String parameters = new String(arr[1]);
				String keys[] = parameters.split("\\&");

				if (keys != null) {
					String[] separatedKeys = new String[keys.length];

					if (keys.length != 0)
					{
						for (int i = 0; i < keys.length; i++)
						{
							if (keys[i].startsWith("vdotransparentview")) {
								if (keys[i].endsWith("true")) {
									isTransparent=true;
									break;
								}
							}
						}
					}
					else {
						separatedKeys = new String[1];
						separatedKeys[0] = new String(parameters);
					}
				}
			}
		}
		catch (Exception e)
		{
			VLog.d(this,"Exception in isOverlay "+e);
		}
		
		return isTransparent;		
	}
	
	/**
	 * Option 0 runs the slide-out, and its end handler destroys the view; any other option does
	 * nothing, and exceptions are only logged.
	 */
	void exitFromActivity(final animationEndListener listener)
	{
		try
		{
			switch(animationOption)
	    	{
	    	case 0:
	    			this.disappear(0.0,0.0,0.0,1.0,0.5,0.5,.5,500,false,this,listener);
	    			break;
	    		
	    	default:
	    			
	    	}	
		}
		catch(Exception e)
		{
			VLog.d(this,"Exception in exitFromActivity "+e);
		}	
	
	}
	
	/**
	 * After this call webView is null, so canGoBack, goBack, loadUrl and loadAdData must not be
	 * called. The nulled topBar also stops a pending Done-button add.
	 */
	public void destroy()
	{
		webView.stopLoading();
		webView.destroy();
		topBar = null;
		webView = null;
		btnClose = null;		
	}
	
	/**
	 * Tears down at once with no exit animation, then reports to the helper as the animated exit
	 * does.
	 */
	public void forceAndAbortActiveActivity()
	{
		removeAllViews();
		destroy();
		((animationEndListener) helper).onExitAnimationEnd(true);
	}
	
	/**
	 * The interstitial's host implements this to learn when the entry slide has finished,
	 * receiving the constructor's bundle copy, and when the view has been torn down.
	 */
	public interface animationEndListener
	{
		public void onEnterAnimationEnd(Bundle interstitialData);
		public void onExitAnimationEnd(boolean boAbort);
	}
}
