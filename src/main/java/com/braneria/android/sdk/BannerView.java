package com.braneria.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents a view that displays banner-styled ads (i.e. 320x48 pixels).
 */
public final class BannerView extends RelativeLayout {

   /** Logger. */
   private static final Logger log = new Logger( BannerView.class, Log.ERROR );

   /** The context that this object was created in. */
   Context context;

   /** Event listeners. */
   ArrayList listeners;

   /** Stores the time that the last ad was fetched. */
   long lastAdTime;
   
   /** Used to display HTML-based banner ads. */
   private WebView webView;

   /** URL of the banner ad. */
   private String bannerAdTag;

   /**
    * Creates a new BannerView given a Context.
    *
    * @param context The Context object the view is running in.
    */
   public BannerView(Context context) {
      super( context );
      setupWebView( context );
   }

   /**
    * Creates a new BannerView given a Context and XML attributes.
    *
    * @param context The Context object the view is running in.
    * @param attributeSet The attributes of the XML tag that is inflating the view.
    */
   public BannerView(Context context, AttributeSet attributeSet) {
      super( context, attributeSet );
      setupWebView( context );
   }

   /**
    * Creates a new BannerView given a Context and XML attributes.
    *
    * @param context The Context object the view is running in.
    * @param attributeSet The attributes of the XML tag that is inflating the view.
    * @param defStyle The default style.
    */
   public BannerView(Context context, AttributeSet attributeSet, int defStyle) {
      super( context, attributeSet, defStyle );
      setupWebView( context );
   }

   /**
    * Sets the webView of the BannerView to what is required to display ads correctly.
    *
    * @param context    The context to which the BannerView belongs.
    */
   private void setupWebView(Context context) {
      this.context = context;
      lastAdTime = 0;
      webView = new WebView( context );
      webView.setWebViewClient( new BannerWebViewClient( this ) );
      webView.setHorizontalScrollBarEnabled( false );
      webView.setVerticalScrollBarEnabled( false );
      webView.setScrollContainer( false );
      WebSettings settings = webView.getSettings();
      settings.setJavaScriptEnabled( true );
      settings.setLoadsImagesAutomatically( true );
      settings.setSupportMultipleWindows( false );
      settings.setPluginsEnabled( true );
      settings.setCacheMode( WebSettings.LOAD_NO_CACHE );
      settings.setSupportZoom( false );
      webView.setEnabled( true );
      webView.setClickable( true );
      webView.offsetLeftAndRight( 0 );
      webView.offsetTopAndBottom( 0 );
      // The minimum size of 320x48 matches the banner size this view is meant to show.
      webView.setMinimumHeight( 48 );
      webView.setMinimumWidth( 320 );
      webView.setPadding( 0, 0, 0, 0 );
      addView( webView );
   }

   /**
    * Refreshes the banner ad.  Only refreshes at most every 30 seconds.
    */
   public final void refresh() {
      log.verbose( "refresh()" );
      
      long timeNow = System.currentTimeMillis();
      long refreshThreshold = 30000L;
      // lastAdTime starts at 0 and is set only when an ad is received, so the first refresh and
      // every refresh after a failure always go through. Only a success starts the 30-second wait:
      // an ad received at 100000 ms blocks refreshes until 130000 ms.
      if ((timeNow - lastAdTime) < refreshThreshold) {
         // Do not refresh the ad if a minimum time interval has not passed.
         return;
      }

      // Get the url tag for this banner view.
      bannerAdTag = Util.getPreference( context, "bannerAdTag", null );
      
      // Fetch the ad.
      boolean webViewReady = ((SdkImpl.getInstance() != null) && SdkImpl.getInstance().hasMainWebView());
      // A missing "bannerAdTag" preference and an unready main WebView both count as a failed
      // fetch and hide the view. Only the unready WebView is logged.
      if ((bannerAdTag != null) && webViewReady) {
         // Cancel any load still in progress so the new URL replaces it.
         webView.stopLoading();
         // Together with LOAD_NO_CACHE, this makes each refresh fetch the ad again instead of
         // showing cached content.
         webView.clearCache( true );
         webView.loadUrl( bannerAdTag );
      } else { // Fetch failed.
         if (!webViewReady) {
            log.info( "Unable to refresh BannerView. Main WebView not yet available." );
         }
         notifyAdFailed();
      }
   }

   /**
    * Hides the view and notifies the listeners that no ad was received.
    */
   final void notifyAdFailed() {
      // INVISIBLE rather than GONE, so the banner keeps its space in the layout.
      setVisibility( View.INVISIBLE );
      // Listeners run on the calling thread in the order they were added. Adding or removing a
      // listener from inside a callback makes the ArrayList iterator throw
      // ConcurrentModificationException.
      if ((listeners != null) && !listeners.isEmpty()) {
         Iterator it = listeners.iterator();
         while (it.hasNext()) {
            BannerListener listener = (BannerListener) it.next();
            listener.onFailedToReceiveAd( this );
         }
      }
   }

   /**
    * Records the ad time, shows the view and notifies the listeners that an ad was received.
    */
   final void notifyAdReceived() {
      lastAdTime = System.currentTimeMillis();
      setVisibility( View.VISIBLE );
      if ((listeners != null) && !listeners.isEmpty()) {
         Iterator it = listeners.iterator();
         while (it.hasNext()) {
            BannerListener listener = (BannerListener) it.next();
            listener.onReceivedAd( this );
         }
      }
   }

   /**
    * Adds a listener for BannerView events.
    *
    * @param listener The listener to add.
    */
   public final void addListener(BannerListener listener) {
      if (listeners == null) {
         listeners = new ArrayList();
      }
      // Duplicates are kept, so a listener added twice is notified twice, and each removeListener
      // call drops only one copy.
      listeners.add( listener );
   }

   /**
    * Removes a listener for BannerView events.
    *
    * @param listener The listener to remove.
    */
   public final void removeListener(BannerListener listener) {
      if (listeners != null) {
         listeners.remove( listener );
      }
   }
}
