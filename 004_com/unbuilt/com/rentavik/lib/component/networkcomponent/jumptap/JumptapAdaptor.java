/*
 * Adapts the Jumptap SDK to the Rentavik adaptor contract for both banners and interstitials.
 * checkParameters stores server settings, getSettings turns them into JtAdWidgetSettings, and
 * getNewAd or precacheInterstitialAd builds a wrapped widget, forces its isWindowVisible flag
 * through reflection and starts its load. SDK events reach JumptapListener through a
 * JumptapLifecycleAdaptor and are reported to the adaptor listener. Interstitials are handed to
 * JumptapActivity through the static sJumptapAdaptor and mInterstitialView, while
 * JumptapActivity.sIsShowingNow blocks a second direct interstitial until that activity is
 * destroyed.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.exception.ConcurrentActivityException;
import com.rentavik.lib.util.Utils;
import com.jumptap.adtag.JtAdInterstitial;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

final class JumptapAdaptor extends AbstractAdaptor
    implements IActivityLauncherSource {

  private static final String NETWORK_NAME = "jumptap";
  private static final String YES = "YES";

  /**
   * Bridges SDK callbacks to the adaptor listener, holding the adaptor weakly so a listener kept
   * by the SDK does not keep the adaptor alive; once it is collected, callbacks only log a
   * warning.
   */
  private static class JumptapListener implements JtAdViewListener {
    private final WeakReference<JumptapAdaptor> mAdaptor;
    /**
     * Fixed at construction; tags every didLoad and failedToLoad report as interstitial or banner.
     */
    private final boolean mIsInterstitial;

    private JumptapListener(JumptapAdaptor adaptor, boolean isIterstitial) {
      mAdaptor = new WeakReference<JumptapAdaptor>(adaptor);
      mIsInterstitial = isIterstitial;
    }

    private JumptapListener(JumptapAdaptor adaptor) {
      this(adaptor, false);
    }

    @Override
    public void onAdError(JtAdView adView, int successAds, int error) {
      JumptapAdaptor adaptor = mAdaptor.get();
      if (adaptor != null) {
        // The SDK's numeric code becomes part of the reason text, e.g. error 3 gives "Jumptap
        // error code: 3".
        adaptor.getAdaptorListener().failedToLoad(
          NETWORK_NAME, mIsInterstitial, "Jumptap error code: " + error);
      } else {
        LOG.logWarning("JumptapAdaptor", "Jumptap adaptor was garbage collected. Can not continue from onAdError");
      }
    }

    @Override
    public void onFocusChange(JtAdView adView, int successAds, boolean hasFocus) {
    }

    @Override
    public void onInterstitialDismissed(JtAdView adView, int successAds) {
      // close the hosting activity once the interstitial is dismissed
      if (JumptapActivity.sJumptapActivity != null) {
        // Uses the instance published by JumptapActivity.onResume; clearing it afterwards makes a
        // repeated dismiss callback do nothing.
        JumptapActivity.sJumptapActivity.finish();
        JumptapActivity.sJumptapActivity = null;
      }
    }

    @Override
    public void onNewAd(JtAdView adView, int successAds, String adTemplate) {
      JumptapAdaptor adaptor = mAdaptor.get();
      if (adaptor != null) {
        adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
        // A precached interstitial only reports didLoad and waits for showPrecachedInterstitialAd;
        // a direct one starts the activity as soon as the ad arrives.
        if (mIsInterstitial && !adaptor.mIsPrecacheInterstitial) {
          adaptor.showActivity();
        }
      } else {
        LOG.logWarning("JumptapAdaptor", "Jumptap adaptor was garbage collected. Can not continue from onNewAd");
      }
    }

    @Override
    public void onNoAdFound(JtAdView adView, int successAds) {
      JumptapAdaptor adaptor = mAdaptor.get();
      if (adaptor != null) {
        adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "No ad found.");
      } else {
        LOG.logWarning("JumptapAdaptor", "Jumptap adaptor was garbage collected. Can not continue from onNoAdFound");
      }
    }
  }

  /**
   * Reports VISIBLE while not attached to a window, because loading is started before the view is
   * added to any layout; once attached the real visibility is returned.
   */
  private static class RentavikJtAdWrapper extends JtAdView {

    private boolean mAttached;

    private RentavikJtAdWrapper(Context context, JtAdWidgetSettings settings) throws JtException {
      super(context, settings);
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
  }

  /**
   * Same detached-visibility behaviour as RentavikJtAdWrapper, for the interstitial widget.
   */
  private static class RentavikInterstitialJtAdWrapper extends JtAdInterstitial {

    private boolean mAttached;

    private RentavikInterstitialJtAdWrapper(Context context, JtAdWidgetSettings settings)
        throws JtException {
      super(context, settings);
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
  }

  /**
   * Handoff slot read and cleared by JumptapActivity.onCreate; set by showActivity and
   * beforeLaunch, reset on ActivityNotFoundException and onActivityNotFound.
   */
  static JumptapAdaptor sJumptapAdaptor;
  private String mCountry;
  private String mAge;
  private String mGender;
  private String mHhi;
  private String mPostalCode;
  private String mDismissLabel;
  private String mApplicationId;
  private String mAaplicationVersion;

  private String mPublisherId;
  private String mSpotId;
  private String mSiteId;
  private String mLanguage;
  /**
   * Copied into the settings unconditionally by getSettings, unlike the nullable string fields.
   */
  private int mRefreshPeriodInSec = 0;
  /**
   * True only while the current interstitial request came from precacheInterstitialAd; getNewAd
   * resets it. It decides whether checkActivityShowing may throw and whether onNewAd shows the
   * activity at once.
   */
  private boolean mIsPrecacheInterstitial;
  private boolean mIsInterstitial;
  /**
   * Held between handleInterstitial and JumptapActivity.onCreate, which moves it into the activity
   * and sets it to null; showPrecachedInterstitialAd treats non-null as a loaded interstitial.
   */
  JtAdInterstitial mInterstitialView;

  JumptapAdaptor(Context context, String rootTag) {
    super(context, rootTag);
    mTag = rootTag + " JumptapAdaptor";
  }

  @Override
  protected void checkParameters(Map<String, ?> paramsFromServer)
      throws IllegalArgumentException {
    // Only publisherId is required; every other value may be absent and is then left out by
    // getSettings.
    mPublisherId = (String)paramsFromServer.get("publisherId");
    checkNotNull(mPublisherId, "'publisherId' is unset. Set it on server.");
    Object isInterstitial = paramsFromServer.get("isInterstitial");
    // Any value equal to YES ignoring case selects interstitial mode: "yes" gives true, while a
    // missing value or "true" gives false.
    mIsInterstitial = isInterstitial != null && ((String)isInterstitial).equalsIgnoreCase(YES);
    mSiteId = (String)paramsFromServer.get("siteId");
    mSpotId = (String)paramsFromServer.get("adSpot");
    mLanguage = (String)paramsFromServer.get("language");
    mPostalCode = (String)paramsFromServer.get("postalCode");
    mCountry = (String)paramsFromServer.get("country");
    mAge = (String)paramsFromServer.get("age");
    mGender = (String)paramsFromServer.get("gender");
    mHhi = (String)paramsFromServer.get("hhi");
    mDismissLabel = (String)paramsFromServer.get("dismissLabel");
    mRefreshPeriodInSec =
        Utils.getIntValue((String)paramsFromServer.get("refreshPeriodInSec"));
    mApplicationId = (String)paramsFromServer.get("applicationId");
    mAaplicationVersion = (String)paramsFromServer.get("applicationVersion");
  }

  /**
   * Starts loading of the widget by reflectively invoking its private
   * loadUrlIfVisible method.
   * @param widget
   *          which should load new ad.
   */
  private void getAd(JtAdView widget) {
    try {
      Method loadUrlIfVisible = JtAdView.class.getDeclaredMethod("loadUrlIfVisible");
      loadUrlIfVisible.setAccessible(true);
      // A failure is only logged, not reported, so getNewAd still returns the wrapped view.
      loadUrlIfVisible.invoke(widget);
    } catch (Exception e) {
      LOG.logError(mTag, "Can not invoke or find 'loadUrlIfVisible' in "
          + "JtAdView class. Will fail by timeout.");
    }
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

  private JtAdWidgetSettings getSettings() {
    // Fresh settings are built per request; null fields are skipped rather than passed to the
    // setters.
    JtAdWidgetSettings settings = JtAdWidgetSettingsFactory.createWidgetSettings();
    settings.setPublisherId(mPublisherId);
    if (mSpotId != null) {
      settings.setSpotId(mSpotId);
    }
    if (mSiteId != null) {
      settings.setSiteId(mSiteId);
    }
    if (mLanguage != null) {
      settings.setLanguage(mLanguage);
    }
    if (mPostalCode != null) {
      settings.setPostalCode(mPostalCode);
    }
    if (mCountry != null) {
      settings.setCountry(mCountry);
    }
    if (mAge != null) {
      settings.setAge(mAge);
    }
    if (mGender != null) {
      settings.setGender(mGender);
    }
    if (mHhi != null) {
      settings.setHHI(mHhi);
    }
    if (mDismissLabel != null) {
      settings.setDismissButtonLabel(mDismissLabel);
    }
    if (mApplicationId != null) {
      settings.setApplicationId(mApplicationId);
    }
    if (mAaplicationVersion != null) {
      settings.setApplicationVersion(mAaplicationVersion);
    }
    settings.setRefreshPeriod(mRefreshPeriodInSec);
    return settings;
  }

  @Override
  public View getNewAd() {
    // A direct request is never a precache, so checkActivityShowing can reject it while an
    // interstitial is on screen.
    mIsPrecacheInterstitial = false;
    try {
      if (mIsInterstitial) {
        handleInterstitial();
        return null;
      }

      final JtAdView adView = new RentavikJtAdWrapper(getContext(), getSettings());

      JumptapLifecycleAdaptor jumptapLifecycleAdaptor =
          new JumptapLifecycleAdaptor(new JumptapListener(this), getViewId());
      setBannerLifecycle(jumptapLifecycleAdaptor);
      // The lifecycle adaptor is registered with the base class and also set as the SDK listener,
      // so SDK events pass through it before reaching JumptapListener.
      adView.setAdViewListener(jumptapLifecycleAdaptor);

      // Must run before getAd; if it throws, the catch below reports failedToLoad and null is
      // returned.
      fixWindowVisibility(adView);

      getAd(adView);

      return wrapView(adView);
    } catch (ConcurrentActivityException e) {
      getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, e.getMessage());
    } catch (Exception e) {
      getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, Log.getStackTraceString(e));
    }
    return null;
  }

  private View wrapView(View jTap) {
    ClickAwareWrapper clickAwareWrapper =
        new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
    clickAwareWrapper.addView(jTap);
    return clickAwareWrapper;
  }

  /**
   * The adaptor is stored and sIsShowingNow raised before starting, because
   * JumptapActivity.onCreate reads the handoff; both are rolled back if the activity is not
   * declared. The context must be an Activity, since startActivity is called on the cast.
   */
  void showActivity() {
    Context context = getContext();
    try {
      Intent intent = new Intent(context.getApplicationContext(), JumptapActivity.class);
      sJumptapAdaptor = this;
      JumptapActivity.sIsShowingNow = true;
      ((Activity)context).startActivity(intent);
    } catch (ActivityNotFoundException e) {
      JumptapActivity.sIsShowingNow = false;
      sJumptapAdaptor = null;
      LOG.logError(mTag,
                   "Cannot load Jumptap activity. Did you add "
                   + "com.rentavik.lib.component.networkcomponent.jumptap.JumptapActivity"
                   + " activity to your manifest file?");
    }
  }

  /**
   * Rethrows after logging so the caller abandons the request instead of loading a widget whose
   * flag could not be set.
   */
  private void fixWindowVisibility(JtAdView adView) throws Exception {
    try {
      final Field isWindowVisibileField = JtAdView.class.getDeclaredField("isWindowVisible");
      isWindowVisibileField.setAccessible(true);
      isWindowVisibileField.set(adView, Boolean.TRUE);
    } catch (Exception e) {
      LOG.logError(mTag, "Could not change visibility of JtAdView.isWindowVisible field. "
          + "Can not proceed this view. Fail.");
      throw e;
    }
  }

  /**
   * Shared by direct and precache requests; the widget is stored in mInterstitialView before
   * loading so showActivity and JumptapActivity can find it when onNewAd fires.
   */
  private void handleInterstitial() throws ConcurrentActivityException, Exception {
    checkActivityShowing();
    JtAdWidgetSettings settings = getSettings();
    // Interstitial show period.
    settings.setInterstitialshowTime(10);
    JtAdInterstitial interstitial = new RentavikInterstitialJtAdWrapper(getContext(), settings);
    fixWindowVisibility(interstitial);
    mInterstitialView = interstitial;

    JumptapLifecycleAdaptor jumptapLifecycleAdaptor =
        new JumptapLifecycleAdaptor(new JumptapListener(this, true), getViewId());
    setInterstitialLifecycle(jumptapLifecycleAdaptor);
    interstitial.setAdViewListener(jumptapLifecycleAdaptor);

    getAd(interstitial);
  }

  private void checkActivityShowing() throws ConcurrentActivityException {
    // Throws only for a direct request while an interstitial is showing; a precache may load in
    // the background meanwhile.
    if (!mIsPrecacheInterstitial && JumptapActivity.sIsShowingNow) {
      throw new ConcurrentActivityException(
          "Could not display Jumptap interstitial because one is showing now.");
    }
  }

  @Override
  public void precacheInterstitialAd() {
    // Set before handleInterstitial so checkActivityShowing lets it through and onNewAd only
    // reports didLoad.
    mIsPrecacheInterstitial = true;
    String reason = "";
    try {
      handleInterstitial();
      return;
    } catch (ConcurrentActivityException e) {
      reason = e.getMessage();
    } catch (Exception e) {
      reason = Log.getStackTraceString(e);
    }
    // Reached only on failure, since success returns early; the report is always marked as
    // interstitial.
    getAdaptorListener().failedToLoad(NETWORK_NAME, true, reason);
  }

  @Override
  public void showPrecachedInterstitialAd() {
    // Does nothing until handleInterstitial has stored a widget; once JumptapActivity.onCreate has
    // taken it, further calls do nothing until the next precache.
    if (mInterstitialView != null) {
      showActivity();
    }
  }

  @Override
  public View precacheAd() {
    // A precached banner is an ordinary banner request; in interstitial mode the activity is
    // started on load rather than held back.
    return getNewAd();
  };

  @Override
  public boolean supports(String selector) {
    // Every selector is accepted, interstitial precaching included.
    return true;
  }

  @Override
  public void destroy() {
    super.destroy();
    // Drops a loaded interstitial that was never shown.
    mInterstitialView = null;
  }

  @Override
  public void beforeLaunch() {
    // Same handoff as showActivity, for launches driven by the activity launcher.
    sJumptapAdaptor = this;
    JumptapActivity.sIsShowingNow = true;

  }

  @Override
  public Intent getIntent() {
    // This source supplies no intent and reports launching as not allowed; showActivity starts
    // JumptapActivity itself.
    return null;
  }

  @Override
  public boolean isAllowedToLaunch() {
    return false;
  }

  @Override
  public void onFailToLaunch(String reason) {

  }

  @Override
  public void onSuccesToLaunch() {

  }

  @Override
  public void onActivityNotFound(String reason) {
    // Undoes beforeLaunch so a later direct interstitial is not blocked.
    JumptapActivity.sIsShowingNow = false;
    sJumptapAdaptor = null;
  }
}
