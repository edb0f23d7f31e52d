/*
 * Serves VDO SDK ads through the Rentavik adaptor contract, choosing banner or interstitial mode
 * from the isInterstitial parameter. getNewAd initializes the SDK with the app key and checks
 * availability first; when nothing is ready it hands this adaptor's run to mFailedExecutor, which
 * reports the failure. A ready banner is a VdoView that behaves as visible and focused while
 * detached, measured to the screen width and wrapped in a ClickAwareWrapper. A ready interstitial
 * goes to an ActivtyLauncher built with this adaptor as its source, and SDK events travel through
 * IvdopiaLifecycleAdaptor to VdoListener and on to the adaptor listener.
 */
package com.rentavik.lib.component.networkcomponent.ivdopia;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.DelayedCallbackExecutor;
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOActivity;
import com.elmelia.client.android.VDOView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;

/**
 * Adapts the VDO SDK to the Rentavik adaptor contract; banners are returned as wrapped views,
 * interstitials are started as VDOActivity through the activity launcher.
 */
final class IvdopiaAdaptor extends AbstractAdaptor
    implements Runnable, IActivityLauncherSource {

  private static final String NETWORK_NAME = "ivdopia";
  /**
   * Passed to mFailedExecutor, which runs this adaptor's run for not-ready failures.
   */
  private static final long CALLBACK_DELAY = 50L;

  private String mAppKey;
  private VdoView mVdoView;
  private boolean mIsInterstitial;
  private final DelayedCallbackExecutor mFailedExecutor;
  private final ActivtyLauncher         mActivtyLauncher;

  /**
   * Reports VISIBLE, window-visible and focused while detached, so a banner prepared before it is
   * added to a layout passes the SDK's checks; once attached the real values are used.
   */
  private static class VdoView extends VDOView {
    private boolean mAttached;

    VdoView(Context context) {
      super(context);
    }

    /**
     * Overridden only to make the call public, so getNewAd can push a VISIBLE change into the
     * detached view.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public int getVisibility() {
      return mAttached ? super.getVisibility() : View.VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
      mAttached = true;
      super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
      mAttached = false;
      super.onDetachedFromWindow();
    }

    @Override
    public boolean hasWindowFocus() {
      return mAttached ? super.hasWindowFocus() : true;
    }

    @Override
    public int getWindowVisibility() {
      return mAttached ? super.getWindowVisibility() : View.VISIBLE;
    }
  }

  IvdopiaAdaptor(Context context, String rootTag) {
    super(context, rootTag);

    mTag = rootTag + " IvdopiaAdaptor";
    mFailedExecutor = new DelayedCallbackExecutor(CALLBACK_DELAY);

    mActivtyLauncher = new ActivtyLauncher(this, getContext());
  }

  @Override
  public void run() {
    // The reason text follows the mode set by checkParameters.
    String reason = mIsInterstitial
        ? "Interstitial is not ready yet."
        : "Banner is not ready yet.";
    getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, reason);
  }

  @Override
  protected void checkParameters(Map<String, ?> paramsFromServer) 
      throws IllegalArgumentException {
    mAppKey = (String)paramsFromServer.get("appKey");
    // If checkNotNull throws, the flag stays true; otherwise the lines below replace it with the
    // server value.
    mIsInterstitial = true; // assume interstitial by default
    checkNotNull(mAppKey, "appKey can not be null");
    Object isInterstitial = paramsFromServer.get("isInterstitial");
    // Only a case-insensitive YES selects interstitial; a missing value means banner.
    mIsInterstitial = isInterstitial != null && ((String)isInterstitial).equalsIgnoreCase("YES");
    LOG.logInfo(mTag, "appKey for vdoView: {0}", mAppKey);
  }

  private void createComponent() {
    // The old view's timer is stopped before the field is replaced, because cancelTimer reads it
    // from mVdoView.
    if (mVdoView != null) {
      cancelTimer();
    }
    mVdoView = new VdoView(getContext());
    mVdoView.requestFocus();
    mVdoView.rotateBanners(false);
  }

  // This code guarantees that old timer will be canceled when updates happen.
  private void cancelTimer() {
    // Cancel timer in vdoView.
    try {
      // Reads VDOView's refreshTimer field reflectively; a missing field or any other error only
      // logs a warning.
      Field timerField = VDOView.class.getDeclaredField("refreshTimer");
      timerField.setAccessible(true);
      Timer timer = (Timer)timerField.get(mVdoView);
      if (timer != null) {
        timer.cancel();
      }
    } catch (Exception e) {
      LOG.logWarning(mTag, "Could not cancel default timer.");
    }
  }

  @Override
  public void destroy() {
    super.destroy();
    if (mVdoView != null) {
      cancelTimer();
    }
    // Cleared after the timer is cancelled so a later getNewAd starts without the old view.
    mVdoView = null;
    mFailedExecutor.clear();
  }

  private ViewGroup wrap(View view) {
    ClickAwareWrapper adaptorView =
        new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
    adaptorView.addView(view);
    return adaptorView;
  }

  @Override
  public IRentavikAdaptor.RentavikAdType getAdType() {
    return mIsInterstitial
        ? IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
  }

  @Override
  public String getNetworkName() {
    return NETWORK_NAME;
  }

  @SuppressWarnings("deprecation")
  @Override
  public View getNewAd() {
    Context context = getContext();
    // Initialized on every request, with the app key from checkParameters.
    VDO.initialize(mAppKey, context);

    boolean isBannerReady = VDO.isAdAvailable(44294, context);
    // Only logged; the decision below uses isBannerReady and a separate check of type 44289.
    boolean isVideoReady = VDO.isAdAvailable(44290, context);
    
    LOG.logDebug(mTag, "Is banner ready: {0}", String.valueOf(isBannerReady));
    LOG.logDebug(mTag, "Is in app video ready: {0}", String.valueOf(isVideoReady));
    LOG.logDebug(mTag, "Is pre app video ready: {0}", String.valueOf(VDO.isAdAvailable(44289, context)));
    
    // && binds tighter than ||: a banner needs isBannerReady, an interstitial needs type 44289
    // available. For example banner mode with isBannerReady false makes the first clause true, so
    // run reports "Banner is not ready yet." and null is returned.
    if (!mIsInterstitial && !isBannerReady || mIsInterstitial && !VDO.isAdAvailable(44289, context)) {
      mFailedExecutor.execute(this);
      return null;
    }
    // The listener is set globally on VDO for both modes and captures the current mode.
    IvdopiaLifecycleAdaptor ivdopiaLifecycleAdaptor = new IvdopiaLifecycleAdaptor(new VdoListener(this), getViewId());
    VDO.setListener(ivdopiaLifecycleAdaptor);
    if (!mIsInterstitial) {
      createComponent();
      setBannerLifecycle(ivdopiaLifecycleAdaptor);
      // Pushes a VISIBLE window change into the still detached view before it is measured and
      // returned.
      mVdoView.onWindowVisibilityChanged(View.VISIBLE);
      // VDOView sizes the banner from its measured width, which a detached view has not got yet.
      int width = context.getResources().getDisplayMetrics().widthPixels;
      mVdoView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
      return wrap(mVdoView);
    } else {
      setInterstitialLifecycle(ivdopiaLifecycleAdaptor);
      // Interstitials return no view; the launcher starts the activity.
      mActivtyLauncher.launchActivity();
      return null;
    }

  }

  @Override
  public View precacheAd() {
    return getNewAd();
  }

  @Override
  public boolean supports(String selector) {
    // Rejects only the interstitial precache action; selector must be non-null because equals is
    // called on it.
    return !selector.equals(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL.getCode());
  }

  @SuppressWarnings("deprecation")
  private static class VdoListener implements VDO.AdEventListener {

    /**
     * Weak so a listener kept by the SDK does not keep the adaptor alive; after collection, events
     * are dropped silently.
     */
    private final WeakReference<IvdopiaAdaptor> mBanner;
    private boolean                             mIsInterstitial;

    VdoListener(IvdopiaAdaptor banner) {
      mBanner = new WeakReference<IvdopiaAdaptor>(banner);
      // The mode is copied once, so every event from this listener carries the mode at
      // registration.
      mIsInterstitial = banner.mIsInterstitial;
    }

    @Override
    public void adShown(int type) {
      IvdopiaAdaptor banner = mBanner.get();
      if (banner != null) {
        LOG.logInfo(banner.mTag, "iElmelia recieved...");
        banner.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
      }
    }

    @Override
    public void adStart(int type) {
    }

    @Override
    public void noAdsAvailable(int type, int errorCode) {
      IvdopiaAdaptor banner = mBanner.get();
      if (banner != null) {
        LOG.logInfo(banner.mTag, "Failed to recieve iElmelia... Restarting...");
        // The SDK error code is not passed on; the reason is an empty string.
        banner.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "");
      }
    }

  }

  @Override
  public void beforeLaunch() {
    // nothing to do
  }

  @Override
  public Intent getIntent() {
    Intent intent = new Intent();
    intent.setClass(getContext(), VDOActivity.class);
    // Same ad type that getNewAd checks for interstitial availability.
    intent.putExtra("vik_adType", 44289);
    return intent;
  }

  @Override
  public boolean isAllowedToLaunch() {
    return true;
  }

  @Override
  public void onFailToLaunch(String reason) {
    // Every launch failure becomes failedToLoad in the current mode.
    getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, reason);
  }

  @Override
  public void onSuccesToLaunch() {
  }

  @Override
  public void onActivityNotFound(String reason) {
    onFailToLaunch(reason);
  }

}
