/*
 * Serves Prisadex banner ads by driving the AdManager singleton and a bound AdManagerService,
 * whose non-public methods and fields are reached by reflection. The constructor starts the
 * manager and begins binding, and checkParameters reads app id and banner size. getNewAd pushes
 * the app id to the service and builds a BannerAdView with a new lifecycle adaptor. It then
 * registers a SynchronizationListener and, once any sync has completed, runs another sync,
 * returning the banner inside a ClickAwareWrapper. Callbacks set the flags mShouldSynchronize and
 * mShouldBeDestroyed, which getNewAd and destroy read.
 */
package com.rentavik.lib.component.networkcomponent.prisadex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.util.Utils;
import com.prisadex.advertising.AdManager;
import com.prisadex.advertising.AdManagerService;
import com.prisadex.advertising.AdView;
import com.prisadex.advertising.BannerAdView;
import com.prisadex.advertising.ThriftSource;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Banner adaptor for the Prisadex network; the service binding must be live before
 * checkParameters passes, and destroy releases the binding and the service wake lock.
 */
final class PrisadexAdaptor extends AbstractAdaptor {

	private final static String NETWORK_NAME = "prisadex";
	private String mApplicationId;

	/**
	 * Created with the adaptor so it exists when the constructor binds; its service stays null
	 * until onServiceConnected runs.
	 */
	private MidialetsServiceConnection mConnection = new MidialetsServiceConnection();
	/**
	 * Both reflected methods are null when the lookup failed.
	 */
	private Method mSetId;
	private Method mRefreshMethod;

	private BannerAdView mBanner;
	private AdManager mAdManager;

	private Integer mWidth;
	private Integer mHeight;

	private PrisadexLifecycleAdaptor mPrisadexLifecycleAdaptor;

	private SynchronizationListener mSynchronizationListener;

	/**
	 * Set once bindService succeeds and never cleared, so later bind calls do nothing.
	 */
	private boolean mConnected;

	/**
	 * Becomes true after the first completed sync and stays true; it gates re-syncing in getNewAd.
	 */
	boolean mShouldSynchronize;

	/**
	 * Reset by each getNewAd and set when the banner becomes visible; destroy dismisses the banner
	 * only when it is true.
	 */
	boolean mShouldBeDestroyed;

	/**
	 * The context must be an Activity, as it is cast for the manager; binding starts here so the
	 * connection may have arrived by the time checkParameters runs.
	 */
	PrisadexAdaptor(final Context context, final String viewId) {
		super(context, viewId);
		mTag = viewId + " PrisadexAdaptor";

		mSetId = getMethod("setApplicationId", String.class);
		mRefreshMethod = getMethod("runSync");

		mAdManager = AdManager.getInstance();

		Activity activity = (Activity) getContext();
		mAdManager.setCurrentActivity(activity);
		mAdManager.start(activity);

		bindToPrisadexService();
	}

	@Override
	public void resume() {
		mAdManager.resume((Activity) getContext());
	}

	/**
	 * Looks the method up on AdManagerService itself, not its superclasses, and makes it
	 * accessible; on failure it logs and returns null.
	 */
	private static Method getMethod(final String methodName,
			final Class<?>... params) {
		Method method = null;
		try {
			// non-public service methods are reached through reflection
			method = AdManagerService.class.getDeclaredMethod(methodName,
					(Class[]) params);
			method.setAccessible(true);
		} catch (SecurityException se) {
			LOG.logError("PrisadexAdaptor", se.getMessage());
		} catch (NoSuchMethodException nsme) {
			LOG.logError("PrisadexAdaptor", nsme.getMessage());
		}
		return method;
	}

	@Override
	public View getNewAd() {
		// Cleared so a banner from this request is dismissed in destroy only after it has been
		// shown.
		mShouldBeDestroyed = false;
		setNewApplicationId(mApplicationId);
		// The lifecycle adaptor is made before createBanner because the banner registers it as its
		// ad listener; in the reverse order the banner would get the previous adaptor or null.
		mPrisadexLifecycleAdaptor = new PrisadexLifecycleAdaptor(
				new PrisadexListener(this), getViewId());
		createBanner();
		setBannerLifecycle(mPrisadexLifecycleAdaptor);
		// the sync listener is registered before a sync is requested
		setSyncListener();
		// The first request does not sync; after onSyncComplete has set the flag, every later
		// request syncs again.
		if (mShouldSynchronize) {
			synchronizePrisadexCache();
		}
		ClickAwareWrapper clickAwareWrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
		clickAwareWrapper.addView(mBanner);	
		return clickAwareWrapper;
	}

	/**
	 * One SynchronizationListener is reused across requests, repointed at the newest banner and
	 * lifecycle adaptor before being registered with the manager.
	 */
	private void setSyncListener() {
		if (mSynchronizationListener == null) {
			mSynchronizationListener = new SynchronizationListener(this);
		}
		mSynchronizationListener.setBannerView(mBanner);
		mSynchronizationListener
				.setLifecycleAdaptor(mPrisadexLifecycleAdaptor);
		AdManager.getInstance().setSyncListener(mSynchronizationListener);
	}

	private void createBanner() {
		mBanner = new BannerAdView(getContext());

		mBanner.setSlotName("ViewOneBottom");
		// Size comes from checkParameters, 320 by 50 when the server gave none.
		mBanner.setWidth(mWidth);
		mBanner.setHeight(mHeight);

		mBanner.setAdListener(mPrisadexLifecycleAdaptor);
	}

	private void setNewApplicationId(final String applId) {
		invokeServiceMethod(mSetId, applId);
	}

	/**
	 * The wake lock is released before the service is asked, by reflection, to run its sync.
	 */
	private void synchronizePrisadexCache() {
		releaseWakeLock();
		invokeServiceMethod(mRefreshMethod);
	}

	/**
	 * Reads a private field of the service, then a private field of the object found there, and
	 * releases that wake lock only if it is held. Any failure, including no connected service, is
	 * logged as a warning and ignored.
	 */
	private void releaseWakeLock() {
		try {
			final Field thrift = AdManagerService.class.getDeclaredField("f");
			thrift.setAccessible(true);
			final Field wakeLock = ThriftSource.class
					.getDeclaredField("b");
			wakeLock.setAccessible(true);
			final Object thriftObj = thrift.get(mConnection.getService());
			final PowerManager.WakeLock lock = (PowerManager.WakeLock) wakeLock.get(thriftObj);
			if (lock != null && lock.isHeld()) {
				lock.release();
				LOG.logDebug(mTag, "Wake lock released.");
			}
		} catch (Exception e) {
			LOG.logWarning(mTag, Log.getStackTraceString(e));
		}
	}

	/**
	 * Does nothing while the service is not connected; reflection errors are logged, and
	 * exceptions thrown by the service method arrive wrapped in InvocationTargetException.
	 */
	private void invokeServiceMethod(final Method method, final Object... param) {
		AdManagerService service = mConnection.getService();
		if (service != null) {
			try {
				method.invoke(service, param);
			} catch (IllegalArgumentException iae) {
				LOG.logError("PrisadexAdaptor", iae.getMessage());
			} catch (IllegalAccessException iae) {
				LOG.logError("PrisadexAdaptor", iae.getMessage());
			} catch (InvocationTargetException ite) {
				LOG.logError("PrisadexAdaptor", ite.getMessage());
			}
		}

	}

	@Override
	public View precacheAd() {
		// no separate precache, a new ad is requested instead
		return getNewAd();
	}

	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}

	@Override
	public void destroy() {
		super.destroy();
		// A banner that never became visible is kept rather than dismissed.
		if (mBanner != null && mShouldBeDestroyed) {
			mBanner.dismiss();
			mBanner = null;
		}
		releaseWakeLock();
		// Unbinding and stopping share one try, so if unbinding throws, stop is skipped and only a
		// warning is logged.
		try {
			unBindFromPrisadexService();
			mAdManager.stop((Activity) getContext());
		} catch (Exception e) {
			LOG.logWarning("PrisadexAdaptor", e.getMessage());
		}
		mAdManager = null;
		mSetId = null;
		mConnection = null;
	}

	@Override
	public boolean supports(final String action) {
		// all actions are supported
		return true;
	}

	@Override
	protected void checkParameters(final Map<String, ?> paramsFromServer)
			throws IllegalArgumentException {
		mApplicationId = (String) paramsFromServer.get("appId");
		checkNotNull(mApplicationId, "appId can not be null");

		// A result of 0, the fallback given to Utils.getIntValue, means no size; e.g. no width and
		// height "90" gives a 320 by 90 banner.
		mWidth = Utils.getIntValue((String) paramsFromServer.get("width"), 0);
		mHeight = Utils.getIntValue((String) paramsFromServer.get("height"), 0);

		if (mWidth == 0) {
			LOG.logInfo(mTag, "No 'width' in params. Using 320 by default.");
			mWidth = 320;
		}

		if (mHeight == 0) {
			LOG.logInfo(mTag, "No 'height' in params. Using 50 by default.");
			mHeight = 50;
		}

		// the service has to be connected before an ad can be requested
		if (mConnection.getService() == null) {
			// Retries the bind, a no-op once a bind has succeeded, then fails, so callers get
			// IllegalArgumentException until onServiceConnected has run.
			bindToPrisadexService();
			throw new IllegalArgumentException(
					"Not connected to Prisadex service yet. Try later.");
		}
	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed; a false result is logged and leaves
	 * mConnected false so a later call tries again.
	 */
	private void bindToPrisadexService() {
		if (!mConnected) {
			final Context context = getContext();
			if (!context.bindService(new Intent(context,
					AdManagerService.class), mConnection, Context.BIND_AUTO_CREATE)) {
				LOG.logError(mTag, "Could not bind to AdManager service!");
			} else {
				mConnected = true;
			}
		}
	}

	private void unBindFromPrisadexService() {
		final Context context = getContext();
		context.unbindService(mConnection);
	}

	@Override
	public IRentavikAdaptor.RentavikAdType getAdType() {
		return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
	}

	/**
	 * Holds the adaptor weakly so the Prisadex SDK cannot keep a destroyed adaptor alive.
	 */
	private static class PrisadexListener implements AdView.AdListener {

		private final WeakReference<PrisadexAdaptor> mAdaptor;

		private PrisadexListener(final PrisadexAdaptor adaptor) {
			mAdaptor = new WeakReference<PrisadexAdaptor>(adaptor);
		}

		@Override
		public void onAdVisible(final AdView adView) {
			final PrisadexAdaptor adaptor = mAdaptor.get();
			if (adaptor == null) {
				LOG.logDebug("PrisadexListener",
						"Prisadex adaptor was collected by GC.");
			} else {
				// Marks the shown banner for dismissal in destroy and reports a banner, not
				// interstitial, load.
				adaptor.mShouldBeDestroyed = true;
				adaptor.getAdaptorListener().didLoad(NETWORK_NAME, false);
			}
		}

		@Override
		public void onNoAdsAvailable(final AdView adView) {
			final PrisadexAdaptor adaptor = mAdaptor.get();
			if (adaptor == null) {
				LOG.logDebug("PrisadexListener",
						"Prisadex adaptor was collected by GC.");
			} else {
				// Reported as a banner failure with a fixed reason.
				adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, false,
						"No ads available");
			}
		}

		@Override
		public void onInterstitialDismissed(AdView adView) {
		}

		@Override
		public void onFinishedLoadingView(AdView adView) {
		}
	}

	/**
	 * The service is null before connection and after a disconnect, which is what
	 * invokeServiceMethod and checkParameters test for.
	 */
	private class MidialetsServiceConnection implements ServiceConnection {

		private AdManagerService mService;

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			mService = null;
			LOG.logDebug(mTag, "Disconnected from Prisadex service.");
		}

		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder service) {
			mService = ((AdManagerService.AdBinder) service).getService();
			LOG.logDebug(mTag, "Connected to Prisadex service.");
		}

		private AdManagerService getService() {
			return mService;
		}
	}

	/**
	 * Sync callbacks only log, except onSyncComplete, which turns on re-syncing and prepares the
	 * current banner.
	 */
	private static class SynchronizationListener implements AdManager.SyncListener {

		private final WeakReference<PrisadexAdaptor> mAdaptor;
		private WeakReference<BannerAdView> mBannerView;
		private WeakReference<PrisadexLifecycleAdaptor> mLifecycleAdaptor;

		private SynchronizationListener(final PrisadexAdaptor adaptor) {
			mAdaptor = new WeakReference<PrisadexAdaptor>(adaptor);
		}

		@Override
		public void onSyncStarted() {
			final PrisadexAdaptor adaptor = mAdaptor.get();
			if (adaptor == null) {
				LOG.logDebug("PrisadexListener",
						"Prisadex adaptor was collected by GC.");
			} else {
				LOG.logDebug(adaptor.mTag, "onSyncStarted");
			}
		}

		@Override
		public void onSyncFailed(final int code) {
			final PrisadexAdaptor adaptor = mAdaptor.get();
			if (adaptor == null) {
				LOG.logDebug("PrisadexListener",
						"Prisadex adaptor was collected by GC.");
			} else {
				LOG.logDebug(adaptor.mTag, "onSyncFailed");
			}
		}

		@Override
		public void onSyncComplete() {
			final PrisadexAdaptor adaptor = mAdaptor.get();
			final BannerAdView banner = mBannerView.get();
			final PrisadexLifecycleAdaptor lcaAdaptor = mLifecycleAdaptor
					.get();
			// The banner and lifecycle adaptor are weak too, so the result is dropped if any of
			// the three has been collected; setBannerView and setLifecycleAdaptor must run before
			// a sync completes, since mBannerView is read unchecked.
			if (adaptor == null || banner == null || lcaAdaptor == null) {
				LOG.logDebug("PrisadexListener",
						"Prisadex adaptor was collected by GC.");
			} else {
				LOG.logDebug(adaptor.mTag, "onSyncComplete");
				adaptor.mShouldSynchronize = true;
				banner.prepare();
			}
		}

		private void setLifecycleAdaptor(
				final PrisadexLifecycleAdaptor lifecycleAdaptor) {
			mLifecycleAdaptor = new WeakReference<PrisadexLifecycleAdaptor>(
					lifecycleAdaptor);
		}

		private void setBannerView(final BannerAdView bannerView) {
			mBannerView = new WeakReference<BannerAdView>(bannerView);
		}
	}
}
