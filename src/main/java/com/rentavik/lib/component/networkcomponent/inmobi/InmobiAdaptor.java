/*
 * Loads InMobi ads for one ad view: a banner is built as a view, while an interstitial is loaded
 * into mAdInterstitial and either shown on load or kept for a later showPrecachedInterstitialAd.
 * checkParameters fills the configurator from server parameters, and every build path reads the
 * app id, ad unit, request settings and ad type from it. Each request gets a lifecycle adaptor
 * that wraps one of the nested listeners and is set on the SDK object. SDK callbacks pass through
 * that lifecycle adaptor to the listener, which reports load, failure, fullscreen and click events
 * to the adaptor listener.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Adapts InMobi banner and interstitial ads to the Rentavik adaptor contract; the configurator,
 * filled from server parameters, decides which kind doStart builds.
 */
final class InmobiAdaptor extends AbstractAdaptor {

  private static final String NETWORK_NAME = "inmobi";

  private static final String NOT_READY_MESSAGE = "Inmobi interstitial ad "
      + "is not in READY state.";

  private final InmobiConfigurator mConfigurator;

  /**
   * Shared by every shown and dismissed fullscreen event, whether it comes from the banner
   * listener or the interstitial listener.
   */
  static final IRentavikAdaptorListener.FullscreenInfo FULLSCREEN_INFO =
      new IRentavikAdaptorListener.FullscreenInfo(NETWORK_NAME, false);

  /**
   * Replaced on every interstitial request and cleared by destroy; showPrecachedInterstitialAd
   * reports a failure while it is null.
   */
  IMAdInterstitial mAdInterstitial;

  /**
   * Holds the adaptor through a weak reference, so the adaptor can be collected while the SDK
   * still holds a listener. Every handler checks for a collected adaptor and then does nothing.
   */
  private static abstract class AbstractInmobiListener {

    final WeakReference<InmobiAdaptor> mAdaptor;

    private final boolean mIsInterstitial;

    AbstractInmobiListener(final InmobiAdaptor adaptor,
        final boolean isInterstitial) {

      mAdaptor = new WeakReference<InmobiAdaptor>(adaptor);
      mIsInterstitial = isInterstitial;
    }

    protected void handleSuccessCallback() {

      final InmobiAdaptor adaptor = mAdaptor.get();
      if (adaptor != null) {
        LOG.logInfo(adaptor.mTag, "Inmobi recieved...");
        adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
      }
    }

    protected void handleInterstitialState(final boolean isShown) {

      final InmobiAdaptor adaptor = mAdaptor.get();
      if (adaptor != null) {
        if (isShown) {
          adaptor.getAdaptorListener().shownFullscreen(FULLSCREEN_INFO);
        } else {
          adaptor.getAdaptorListener().dismissedFullscreen(FULLSCREEN_INFO);
        }
      }
    }

    /**
     * String concatenation turns a null code into "Inmobi error code: null"; the banner lifecycle
     * adaptor passes null when it has no error code.
     */
    protected void handleFailureCallback(final IMAdRequest.ErrorCode
        errorCode) {

      handleFailureCallback("Inmobi error code: " + errorCode);
    }

    protected void handleFailureCallback(final String causeOfFailure) {

      final InmobiAdaptor adaptor = mAdaptor.get();
      if (adaptor != null) {
        LOG.logInfo(adaptor.mTag, "Failed to recieve Inmobi... Restarting...");
        adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial,
            causeOfFailure);
      }
    }

    /**
     * Only the interstitial listener's onLeaveApplication calls this; the banner listener ignores
     * that callback.
     */
    protected void triggerClickEvent() {

      final InmobiAdaptor adaptor = mAdaptor.get();
      if (adaptor != null) {
        adaptor.getAdaptorListener().adWasClicked(NETWORK_NAME, mIsInterstitial);
      }
    }
  }

  /**
   * Banner show and dismiss of the ad screen are still reported as fullscreen events, using the
   * shared FULLSCREEN_INFO.
   */
  private static class BannerInmobiListener extends AbstractInmobiListener
      implements IMAdListener {

    BannerInmobiListener(InmobiAdaptor adaptor) {
      super(adaptor, false);
    }

    @Override
    public void onAdRequestCompleted(IMAdView adView) {

      handleSuccessCallback();
    }

    @Override
    public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode
        errorCode) {

      handleFailureCallback(errorCode);
    }

    @Override
    public void onDismissAdScreen(IMAdView adView) {

      handleInterstitialState(false);
    }

    @Override
    public void onShowAdScreen(IMAdView adView) {

      handleInterstitialState(true);
    }

    @Override
    public void onLeaveApplication(IMAdView adView) {

      /* not used */
    }
  }

  private static class InterstitiaInmobiListener extends AbstractInmobiListener
      implements IMAdInterstitialListener {

    /**
     * True when the interstitial should wait for showPrecachedInterstitialAd instead of showing as
     * soon as it loads.
     */
    private final boolean mIsPrecacheRequest;

    InterstitiaInmobiListener(InmobiAdaptor adaptor,
        boolean isPrecacheRequest) {

      super(adaptor, true);
      mIsPrecacheRequest = isPrecacheRequest;
    }

    @Override
    public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {

      // For a direct request, the ad is shown on load, but only in READY state. Otherwise failure
      // is reported and didLoad is skipped. A precache request skips this block and reports
      // didLoad, leaving the ad in mAdInterstitial.
      if (!mIsPrecacheRequest) {
        if (!IMAdInterstitial.State.READY.equals(adInterstitial.getState())) {
          handleFailureCallback(NOT_READY_MESSAGE);
          return;
        }
        adInterstitial.show();
      }
      handleSuccessCallback();
    }

    @Override
    public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest
        .ErrorCode errorCode) {

      handleFailureCallback(errorCode);
    }

    @Override
    public void onDismissAdScreen(IMAdInterstitial adInterstitial) {

      handleInterstitialState(false);
    }

    @Override
    public void onShowAdScreen(IMAdInterstitial adInterstitial) {

      handleInterstitialState(true);
    }

    @Override
    public void onLeaveApplication(IMAdInterstitial adInterstitial) {

      triggerClickEvent();
    }
  }

  InmobiAdaptor(Context context, String viewId) {

    super(context, viewId);
    // Used as the log tag here and by the listeners, which read it through the adaptor.
    mTag = viewId + " InmobiAdaptor";
    mConfigurator = new InmobiConfigurator();
  }

  @Override
  protected View doGetNewAd() {

    LOG.logInfo(mTag, "Inmobi appId: {0}", mConfigurator.getAppId());
    // The interstitial path returns null because the SDK shows that ad itself; only a banner
    // yields a view for the layout.
    return (mConfigurator.isInterstitial()) ? createInterstitialAd(false)
        : createBannerAd();
  }

  private View createInterstitialAd(boolean isPrecacheRequest) {

    IMAdRequest adRequest = new IMAdRequest();
    mConfigurator.configure(adRequest);
    // The context must be an Activity; any other Context throws ClassCastException here.
    mAdInterstitial = new IMAdInterstitial((Activity) getContext(),
        mConfigurator.getAppId());
    InmobiInterstitialLifecycleAdaptor lifecycleAdaptor =
        new InmobiInterstitialLifecycleAdaptor(new InterstitiaInmobiListener(
            this, isPrecacheRequest), getViewId());
    // The listener is set before loadNewAd, so the load's callbacks reach the lifecycle adaptor.
    setInterstitialLifecycle(lifecycleAdaptor);
    mAdInterstitial.setIMAdInterstitialListener(lifecycleAdaptor);
    mAdInterstitial.loadNewAd(adRequest);
    return null;
  }

  private View createBannerAd() {

    IMAdRequest adRequest = new IMAdRequest();
    mConfigurator.configure(adRequest);
    // Unlike the interstitial, the banner also needs the configurator's ad unit.
    final IMAdView adView = new IMAdView((Activity) getContext(),
        mConfigurator.getAdUnit(), mConfigurator.getAppId());
    InmobiBannerLifecycleAdaptor lifecycleAdaptor =
        new InmobiBannerLifecycleAdaptor(new BannerInmobiListener(this),
            getViewId());
    setBannerLifecycle(lifecycleAdaptor);
    adView.setAnimationType(IMAdView.AnimationType.ANIMATION_OFF);
    adView.setIMAdListener(lifecycleAdaptor);
    adView.setRefreshInterval(-1);
    adView.loadNewAd(adRequest);
    return wrapView(adView);
  }

  private FrameLayout wrapView(View view) {

    FrameLayout frameLayout =
        new ClickAwareWrapper(getContext(), getAdaptorListener(),
            getViewId(), NETWORK_NAME);
    // The server-resolved layout parameters have the configurator's size written into them before
    // the banner is added with them.
    ViewGroup.LayoutParams serverParams = getLayoutParamsResolver()
        .resolveParameters();
    mConfigurator.setSizeToParams(serverParams);
    frameLayout.addView(view, serverParams);
    return frameLayout;
  }

  /**
   * No separate caching happens here; this requests a fresh ad through getNewAd.
   */
  @Override
  public View precacheAd() {

    return getNewAd();
  }

  @Override
  public void precacheInterstitialAd() {

    LOG.logInfo(mTag, "Inmobi appId: {0}", mConfigurator.getAppId());
    // Passing true keeps the listener from showing the ad when it loads.
    createInterstitialAd(true);
  }

  @Override
  public void showPrecachedInterstitialAd() {

    // The interstitial flag reported here comes from the configurator, not a fixed true.
    if (mAdInterstitial == null) {
      getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator
          .isInterstitial(), "Interstitial ad instance is null.");
      return;
    }
    if (!IMAdInterstitial.State.READY.equals(mAdInterstitial.getState())) {
      getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator
          .isInterstitial(), NOT_READY_MESSAGE);
      return;
    }
    mAdInterstitial.show();
    getAdaptorListener().didLoad(NETWORK_NAME, mConfigurator
        .isInterstitial());
  }

  @Override
  public String getNetworkName() {

    return NETWORK_NAME;
  }

  @Override
  public boolean supports(String action) {

    // Always true; every action is reported as supported.
    return true;
  }

  @Override
  public IRentavikAdaptor.RentavikAdType getAdType() {

    return mConfigurator.isInterstitial() ? IRentavikAdaptor.RentavikAdType
        .INTERSTITIAL_AD_TYPE : IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
  }

  @Override
  protected void checkParameters(Map<String, ?> paramsFromServer) throws
      IllegalArgumentException {

    // All validation is delegated to the configurator, which is filled here for later builds.
    mConfigurator.initConfigurator(paramsFromServer);
  }

  @Override
  public void destroy() {

    super.destroy();
    // After destroy, a call to showPrecachedInterstitialAd takes the null branch and reports
    // failure.
    mAdInterstitial = null;
  }
}
