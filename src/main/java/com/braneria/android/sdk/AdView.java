package com.braneria.android.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is responsible for managing the view used for displaying ads.
 */
public class AdView extends Activity implements View.OnKeyListener, View.OnTouchListener {

   /** Logger. */
   public static final Logger log = new Logger( AdView.class, Log.ERROR );
   
   /** Intent extra names. */
   public static final String INTENT_EXTRA_BOOT_INIT = "bootInit";
   public static final String INTENT_EXTRA_DISPLAY_AD = "displayAd";
   public static final String INTENT_EXTRA_STD_ACTIONS = "stdActions";
   public static final String INTENT_EXTRA_SPINNER_MSG = "spinnerMsg";
   public static final String INTENT_EXTRA_BROWSER_WEB_VIEW_ID = "browserWebViewId";
   public static final int DEFAULT_BROWSER_WEB_VIEW_ID = 999;

   /** Current instance of AdView. */
   private static AdView currentInstance = null;
   
   /** Whether we're currently in a browser view. */
   private boolean browserActive;
   
   /** Whether standard actions are enabled for this view. */
   private boolean stdActionsEnabled;
   
   /** WebView used for the in-app browser. */
   private WebView browserWebView;
   
   /** WebView used for the main ad view. */
   JsWebView adWebView;
   
   /** Orientation management. */
   private static boolean orientationLocked = false;
   private static int orientation = Configuration.ORIENTATION_PORTRAIT;
   
   /** Manages custom actions. */
   private static LinkedHashMap actionButtons = new LinkedHashMap();
   
   /** Accelerometer controller. */
   private AccelerometerController accelerometerController;
   
   /** Root layout of the ad view. */
   FrameLayout rootLayout;
   
   /** Content layout of the ad view.  This contains only the adWebView. */
   LinearLayout contentLayout;
   
   /** Used to display spinners. */
   private ProgressDialog spinnerDialog;
   
   /** The panel containing action buttons. */
   private LinearLayout actionPanel;
   
   /** The menu button panel. */
   LinearLayout menuPanel;
   
   /** Controls the playing of an embedded video. */
   VideoController videoController;
   
   /** The custom view currently shown, if any. */
   View customView;

   /** Reference to the activity used to create this AdView. */
   private Activity activity;
   
   /** Video call-back functionality. */
   FullscreenChromeClient chromeClient;
   
   /**
    * Gets the current instance of the AdView.
    * 
    * @return  the current instance of the AdView
    */
   static AdView getInstance() {
      return AdView.currentInstance;
   }
   
   /**
    * Sets the screen orientation.
    * 
    * @param newOrientation  the new orientation
    */
   static void setOrientation( int newOrientation ) {
      log.verbose( "setOrientation(%d)", newOrientation );
      if ((newOrientation != Configuration.ORIENTATION_PORTRAIT) && (newOrientation != Configuration.ORIENTATION_LANDSCAPE)) {
         throw new IllegalArgumentException( "Invalid orientation value: " + newOrientation );
      }
      orientation = newOrientation;
      orientationLocked = true;
   }
   
   /**
    * Creates the AdView activity.
    */
   @Override
   public void onCreate( Bundle savedInstanceState ) {
      log.debug( "onCreate(%s)", this );
      
      super.onCreate( savedInstanceState );
      // Only one AdView is kept. A new instance closes the previous one before taking the static
      // slot.
      if (AdView.currentInstance != null) {
         AdView.currentInstance.closeView();
      }
      AdView.currentInstance = this;
      
      // Get rid of the window borders and title bar
      getWindow().requestFeature( Window.FEATURE_NO_TITLE );
      getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
      
      // Be sure that the SDK is initialized.
      if (SdkImpl.getInstance() == null) {
         log.info( "AdView resumed without GSSDK initialized." );
         closeView();
         return;
      }
      
      // onNewIntent sets the content view, so it must run after the window features above are
      // requested.
      onNewIntent( getIntent() );
   }

   /**
    * Handle the AdView intent.
    */
   @Override
   protected void onNewIntent( Intent intent ) {
      log.debug( "onNewIntent()" );
      
      // Initialize some base state variables.
      updateScreenOrientation( false );
      // Any spinner from an earlier intent is closed as soon as the next command arrives.
      dismissSpinner();
      
      // Verify that intent is not null.
      if (intent == null) {
         closeView();
      }
      
      // Boot initialization step.
      else if (intent.hasExtra( INTENT_EXTRA_BOOT_INIT )) {
         // This activity is only a vehicle for the boot step; it finishes right after.
         SdkImpl.getInstance().bootInit2();
         closeView();
      }
      
      // Show a WebView in a browser container.
      else if (intent.hasExtra( INTENT_EXTRA_BROWSER_WEB_VIEW_ID )) {
         if (!setupBrowserView( intent.getIntExtra( INTENT_EXTRA_BROWSER_WEB_VIEW_ID,
               AdView.DEFAULT_BROWSER_WEB_VIEW_ID ) )) {
            // The script is told the browser is done, so it does not wait on one that never
            // opened.
            BridgeLib.clientExecJavascript( "onBrowserDone()" );
         }
      }
      
      // Display a spinner.
      else if (intent.hasExtra( INTENT_EXTRA_SPINNER_MSG )) {
         spinnerDialog = ProgressDialog.show( this, "",
               intent.getStringExtra( INTENT_EXTRA_SPINNER_MSG ), true );
      }
      
      // Set up the ad WebView.
      else if (intent.hasExtra( INTENT_EXTRA_DISPLAY_AD )) {
         AdView adView = this;
         // Standard actions default to on when the extra is absent.
         boolean stdActions = intent.getBooleanExtra( INTENT_EXTRA_STD_ACTIONS, true );
         log.verbose( "setupAdView(%b)", stdActions );
         
         adView.stdActionsEnabled = stdActions;
         adView.browserActive = false;
         
         // Create the layouts.
         LinearLayout.LayoutParams contentLayoutParams;
         adView.rootLayout = new FrameLayout( adView );
         // This one params object is shared by rootLayout, contentLayout and adWebView, so a
         // change here affects all three. Weight 1 lets each fill the space left in its parent.
         contentLayoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
         contentLayoutParams.weight = 1;
         adView.rootLayout.setLayoutParams( contentLayoutParams );
         adView.contentLayout = new LinearLayout( adView );
         adView.contentLayout.setLayoutParams( contentLayoutParams );
         adView.contentLayout.setOrientation( LinearLayout.VERTICAL );
         adView.contentLayout.setEnabled( true );
         adView.contentLayout.setClickable( true );
         adView.rootLayout.addView( adView.contentLayout );
         
         // Create the video controller.
         adView.videoController = new VideoController();
         
         // Create the ad WebView.
         adView.adWebView = SdkImpl.getInstance().createDisplayWebView( adView );
         // These are the global names page script uses to reach the objects, so renaming them
         // breaks any script that calls them.
         adView.adWebView.addJavascriptInterface( adView, "AdView" );
         adView.adWebView.addJavascriptInterface( adView.videoController, "VideoController" );
         
         // Create the accelerometer controller.
         adView.accelerometerController = new AccelerometerController( adView, adView.adWebView );
         adView.adWebView.addJavascriptInterface( adView.accelerometerController, "AccelerometerController" );
         
         // Set up fullscreen video.
         adView.chromeClient = new FullscreenChromeClient( adView );
         adView.adWebView.setWebChromeClient( adView.chromeClient );
         
         // Position the ad WebView.
         adView.adWebView.setLayoutParams( contentLayoutParams );
         adView.adWebView.setVerticalScrollBarEnabled( false );
         adView.adWebView.setHorizontalScrollBarEnabled( false );
         adView.contentLayout.addView( adView.adWebView );
         adView.adWebView.setOnKeyListener( adView );
         adView.adWebView.setOnTouchListener( adView);
         
         // Set up the menu button.
         FrameLayout buttonLayout = adView.rootLayout;
         AdView context = adView;
         // The value is a delay in milliseconds, 5000 by default. A negative value skips the menu
         // button altogether; otherwise the reveal task is posted after that delay on a panel that
         // starts INVISIBLE.
         long delaytime = SdkImpl.getInstance().getBridge().getLongPropertyWithDefault( "menuDelayTime", 5000 );
         if (delaytime >= 0) {
            context.menuPanel = new LinearLayout( context );
            context.menuPanel.setBackgroundColor( Color.TRANSPARENT );
            context.menuPanel.setOrientation( LinearLayout.VERTICAL );
            context.menuPanel.setEnabled( true );
            context.menuPanel.setClickable( true );
            context.menuPanel.setVisibility( LinearLayout.INVISIBLE );
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,
                  FrameLayout.LayoutParams.WRAP_CONTENT );
            frameParams.gravity = Gravity.BOTTOM;
            frameParams.setMargins( 0, 0, 0, 0 );
            context.menuPanel.setLayoutParams( frameParams );
            buttonLayout.addView( context.menuPanel );
            
            Button menuButton = new Button( context );
            menuButton.setText( "Menu" );
            // Text size is in points, not pixels.
            menuButton.setTextSize( TypedValue.COMPLEX_UNIT_PT, 6 );
            menuButton.setGravity( Gravity.CENTER );
            menuButton.setClickable( true );
            menuButton.setPadding( 18, 0, 18, 0 );
            menuButton.setOnClickListener( new AdViewToggleListener( context ) );
            context.menuPanel.addView( menuButton );
            
            MenuRevealTask revealTask = new MenuRevealTask( context );
            context.menuPanel.postDelayed( revealTask, delaytime );
         }
         
         // Set up the buttons.
         adView.setupButtonPanel( adView.rootLayout );
         // Adding actionPanel to the FrameLayout replaced its LinearLayout params with FrameLayout
         // params, so this cast holds. The gravity set in setupButtonPanel does not carry over, so
         // it is set again here.
         FrameLayout.LayoutParams alParams = (FrameLayout.LayoutParams) adView.actionPanel.getLayoutParams();
         alParams.gravity = Gravity.BOTTOM;
         
         // Display the ad view.
         adView.setContentView( adView.rootLayout );
         // The content view is in place before the page's display hook runs, and any script error
         // there is swallowed.
         adView.adWebView.loadJavascript( "try{internalDisplayAd();}catch(e){}" );
      }
      
      // Unknown command.
      else {
         log.warn( "Unexpected intent: %s", intent );
      }
   }
   
   /**
    * Called on each configuration change.
    */
   @Override
   public void onConfigurationChanged( Configuration newConfig ) {
      log.verbose( "onConfigurationChanged()" );
      super.onConfigurationChanged( newConfig );
      
      // While the browser is shown, keep the orientation in line with the hardware keyboard.
      if (browserActive) {
         // HARDKEYBOARDHIDDEN_NO means a keyboard is exposed, which forces landscape.
         updateScreenOrientation( (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) );
      }
   }
   

   /**
    * Called to pause the AdView.
    */
   @Override
   public void onPause() {
      log.verbose( "onPause()" );
      super.onPause();
      
      // Pause any custom views (such as videos).
      if (this.chromeClient != null) {
         // Hiding the custom view on pause keeps fullscreen video from playing on in the
         // background.
         this.chromeClient.onHideCustomView();
      }
   }
   

   /**
    * Closes the ad.
    */
   final void closeView() {
      log.verbose( "closeView()" );
      if (browserWebView != null) {
         browserWebView.stopLoading();
         browserWebView = null;
      }
      if (accelerometerController != null) {
         accelerometerController.stop();
      }
      if (adWebView != null) {
         adWebView.stopLoading();
         adWebView = null;
      }
      setResult( GSSDK.GS_ACTIVITY_RESULT );
      finish();
      if (activity != null) {
         activity = null;
      }
   }
   
   /**
    * This function will make sure that our fullscreen video-ad player updates orientation changes correctly.
    * @param hasKeyboard  whether a hardware keyboard is exposed
    */
   private void updateScreenOrientation( boolean hasKeyboard ) {
      log.verbose( "updateScreenOrientation(%b)", hasKeyboard );
      
      // Check if sensor-based rotation is enabled.
      String sensorRotate = SdkImpl.getInstance().getBridge().getPropertyWithDefault( "sensorRotate", "false" );
      if ("true".equalsIgnoreCase( sensorRotate )) {
         setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
         return;
      }
      
      // Figure out the orientation we want.
      if (!orientationLocked) {
         orientation = getApplicationContext().getResources().getConfiguration().orientation;
      }
      
      // Set the requested orientation.
      if (hasKeyboard || (orientation == Configuration.ORIENTATION_LANDSCAPE)) {
         setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
      } else {
         setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
      }
   }
   
   /**
    * Called whenever a key is pressed.
    * 
    * @param   v         the current View
    * @param   keyCode   the key that was pressed
    * @param   event     the key event
    * 
    * @return  true if event was handled; false otherwise
    */
   public boolean onKey( View v, int keyCode, KeyEvent event ) {
      // Only key-down events are handled here; other actions return false so the WebView still
      // gets them.
      int action = event.getAction();
      log.verbose( "onKey(%d, %d)", keyCode, action );
      
      if (action == KeyEvent.ACTION_DOWN) {
         return onKeyDown( keyCode, event );
      }
      else {
         return false;
      }
   }

   /**
    * Notifies the View that a key has been pressed.
    * 
    * @param keyCode  the key that was pressed
    * @param event    a key event describing the event
    */
   @Override
   public boolean onKeyDown( int keyCode, KeyEvent event ) {
      log.verbose( "onKeyDown(%d)", keyCode );
      
      // Handle back buttons, etc.
      if (!browserActive && ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
         // If standard actions are enabled, they're supposed to behave differently depending on whether the menu is already displayed.
         // The back key does not toggle the panel while it is displayed.
         if ((stdActionsEnabled == true) && !((keyCode == KeyEvent.KEYCODE_BACK) && isActionPanelVisible() == true)) {
            toggleActionPanel();
         }
         return true;

      } else {
         return false;
      }
   }

   @Override
   public boolean onKeyUp( int keyCode, KeyEvent event ) {
      // Returns false even after hiding the video, so the key-up event is not marked as handled.
      if (keyCode == KeyEvent.KEYCODE_BACK && this.customView != null && this.chromeClient != null) {
         this.chromeClient.onHideCustomView();
      }
      return false;
   }

   /**
    * Used to handle click events on the menu panel.
    * 
    * @param   v      the view being touched
    * @param   event  a description of the touch event
    * 
    * @return  true if standard actions are enabled and the touch event is absorbed; false otherwise
    */
   public boolean onTouch( View v, MotionEvent event ) {
      log.verbose( "onTouch()" );
      
      // Hide or show the menu depending on standard actions settings.
      if (stdActionsEnabled == true) {
         if (event.getAction() == MotionEvent.ACTION_UP) {
            toggleActionPanel();
         }
         return true;
      } else {
         return false;
      }
   }

   /**
    * Dismisses the spinner.
    */
   final void dismissSpinner() {
      if (spinnerDialog != null) {
         spinnerDialog.dismiss();
         spinnerDialog = null;
      }
   }

   /**
    * Sets whether standard actions are enabled.
    * 
    * @param enable  if true, standard actions will be enabled
    */
   public void setStdActions(boolean enable) {
      log.debug( "setStdActions(%b)", enable );
      stdActionsEnabled = enable;
   }

   /**
    * Clears all custom action buttons.
    */
   static void clearActionButtons() {
      log.debug( "clearActionButtons()" );
      // actionButtons is static and shared across instances. Every access is guarded by its own
      // monitor, the same one setupButtonPanel holds.
      synchronized (actionButtons) {
         actionButtons.clear();
      }
   }

   /**
    * Adds a custom action button.
    * 
    * @param name    the name of the button
    * @param action  the javascript action
    */
   static void addActionButton(String name, String action) {
      log.debug( "addActionButton(%s, %s)", name, action );
      synchronized (actionButtons) {
         // Insertion order sets the button order. Adding an existing name replaces its action and
         // keeps its place.
         actionButtons.put( name, action );
      }
   }

   /**
    * Returns whether the action panel has been displayed.
    * 
    * @return if true, the action panel is visible; otherwise, returns false
    */
   private synchronized boolean isActionPanelVisible() {
      if (actionPanel != null && actionPanel.getVisibility() == LinearLayout.VISIBLE) {
         return true;
      }
      return false;
   }

   /**
    * Toggles whether the action panel is displayed.
    */
   final synchronized void toggleActionPanel() {
      TranslateAnimation contentAnimation;
      log.debug( "toggleActionPanel()" );
      if (actionPanel == null) {
         return;
      }
      // Showing slides the panel up by its own height into place; hiding slides it down by the
      // same amount. Both take 100 ms, and the panel is marked INVISIBLE as the hide animation
      // starts.
      if (actionPanel.getVisibility() == LinearLayout.INVISIBLE) {
         actionPanel.setVisibility( LinearLayout.VISIBLE );
         contentAnimation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0 );
         contentAnimation.setDuration( 100 );
         actionPanel.startAnimation( contentAnimation );

      } else {
         contentAnimation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1 );
         contentAnimation.setDuration( 100 );
         actionPanel.startAnimation( contentAnimation );
         actionPanel.setVisibility( LinearLayout.INVISIBLE );
      }
   }

   /**
    * Sets up the action button panel.
    * 
    * @param parentLayout  the layout to contain the panel
    */
   private void setupButtonPanel(FrameLayout parentLayout) {
      log.verbose( "setupButtonPanel()" );

      actionPanel = new LinearLayout( this );
      actionPanel.setBackgroundColor( Color.GRAY );
      actionPanel.setOrientation( LinearLayout.VERTICAL );
      actionPanel.setEnabled( true );
      actionPanel.setClickable( true );
      actionPanel.setVisibility( LinearLayout.INVISIBLE );
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
      layoutParams.gravity = Gravity.BOTTOM;
      actionPanel.setLayoutParams( layoutParams );
      parentLayout.addView( actionPanel );

      synchronized (actionButtons) {

         // If no action buttons have been added, at least add the "Skip" button.
         if (actionButtons.size() == 0) {
            addActionButton( "Skip", "onSkip()" );
         }

         // Now create each of the buttons.
         Button actionButton = null;
         int currButton = 0;
         for (Iterator it = actionButtons.entrySet().iterator(); it.hasNext(); ) {
            currButton++;
            Map.Entry pairs = (Map.Entry) it.next();
            String name = (String) pairs.getKey();
            String action = (String) pairs.getValue();
            // The first button gets a top margin of 16 and the others 8; the last gets a bottom
            // margin of 16. With three buttons the tops are 16, 8, 8 and the bottoms 0, 0, 16. A
            // single button gets 16 on both sides.
            int topMargin = 8;
            if (currButton == 1) {
               topMargin = 16;
            }
            int bottomMargin = 0;
            if (currButton >= actionButtons.size()) {
               bottomMargin = 16;
            }
            actionButton = new Button( this );
            LinearLayout.LayoutParams bparams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
            bparams.leftMargin = 8;
            bparams.rightMargin = 8;
            bparams.topMargin = topMargin;
            bparams.bottomMargin = bottomMargin;
            bparams.gravity = Gravity.CENTER;
            actionButton.setLayoutParams( bparams );
            actionButton.setText( name );
            actionButton.setTextSize( TypedValue.COMPLEX_UNIT_PT, 10 );
            actionButton.setGravity( Gravity.CENTER );
            actionButton.setClickable( true );
            actionButton.setOnClickListener( new AdClickListener( this, name, action ) );
            actionPanel.addView( actionButton );
         }
      }
   }

   /**
    * Sets up the browser view.
    * 
    * @param webViewId  ID of the WebView to display
    * 
    * @return  true if the view was set up correctly, otherwise returns false
    */
   private synchronized boolean setupBrowserView(int webViewId) {
      log.verbose( "setupBrowserView(%d)", webViewId );
      
      // Create and configure the browser WebView.
      WebView webView = SdkImpl.getInstance().getWebView( webViewId, true );
      if (webView == null) {
         log.error( "unable to load WebView %s in browser view", webViewId );
         return false;
      }
      // A view can have only one parent, so the pooled WebView is detached from its old container
      // before it is added below.
      if (webView.getParent() != null) {
         ((ViewGroup) webView.getParent()).removeAllViews();
      }
      // History is cleared so Back cannot reach pages from an earlier use of this WebView; the
      // Back button starts disabled to match.
      webView.clearHistory();
      webView.clearFocus();
      WebSettings ws = webView.getSettings();
      ws.setBuiltInZoomControls( true );
      // Set before layout so key and configuration handling switch to browser mode.
      browserActive = true;
      browserWebView = webView;
      
      // Setup the framework layout.
      Context context = this;
      LinearLayout contentLayout1 = new LinearLayout( context );
      contentLayout1.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
      contentLayout1.setOrientation( LinearLayout.VERTICAL );
      contentLayout1.setEnabled( true );
      contentLayout1.setClickable( true );

      // Setup the layout for the panel containing the menu buttons.
      LinearLayout menuLayout = new LinearLayout( context );
      menuLayout.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );
      menuLayout.setOrientation( LinearLayout.HORIZONTAL );
      menuLayout.setBackgroundColor( Color.GRAY );
      menuLayout.setEnabled( true );
      menuLayout.setClickable( true );

      // Create the "done" button.
      Button doneButton = createBrowserButton( "Done" );
      doneButton.setEnabled( true );
      doneButton.setOnClickListener( new WebViewDoneListener( this, webView ) );

      // Create the "back" button.
      Button backButton = createBrowserButton( "Back" );
      backButton.setEnabled( false );
      backButton.setOnClickListener( new WebViewBackListener( this, webView ) );

      // Create the status indicator.
      LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
      statusParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
      ProgressBar progress = new ProgressBar( context );
      progress.setIndeterminate( true );
      progress.setLayoutParams( statusParams );

      // Setup the view to monitor navigation events.
      WebViewClient client = new BrowserWebViewClient( this, progress, backButton, webView );
      webView.setWebViewClient( client );
      // A page that has already finished loading raises no new onPageFinished, so it is called by
      // hand to bring the progress bar and Back button in line.
      if (webView.getProgress() == 100) {
         client.onPageFinished( webView, webView.getUrl() );
      }

      // Add all the elements.
      menuLayout.addView( doneButton );
      menuLayout.addView( backButton );
      menuLayout.addView( progress );
      LinearLayout.LayoutParams actionpageParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
      // Weight 1 gives the WebView all the height left below the button bar.
      actionpageParams.weight = 1.0f;
      actionpageParams.gravity = Gravity.CENTER;
      webView.setLayoutParams( actionpageParams );
      webView.setVerticalScrollBarEnabled( true );
      webView.setHorizontalScrollBarEnabled( true );
      contentLayout1.addView( menuLayout );
      contentLayout1.addView( webView );
      setContentView( contentLayout1 );
      return true;
   }

   /**
    * Creates a browser button.
    * 
    * @param label  the button label
    */
   private Button createBrowserButton(String label) {
      Button button = new Button( this );
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
      params.leftMargin = 4;
      params.topMargin = 2;
      params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
      // A fixed height of 45 px overrides the WRAP_CONTENT set above.
      params.height = 45;
      button.setLayoutParams( params );
      button.setText( label );
      button.setGravity( Gravity.CENTER );
      button.setClickable( true );
      return button;
   }

   /**
    * Sets the activity that was used to launch the AdView.
    * 
    * @param act  the activity
    */
   final void setActivity(Activity act) {
      this.activity = act;
   }

   /**
    * Gets the activity inside the AdView.
    * 
    * @return the activity used to launch the AdView
    */
   final Activity getActivity() {
      return this.activity;
   }

}
