/*
 * Routes an ad view's script-ad calls to one of four adaptor kinds, picked from the server
 * response. startTransaction takes the ComponentState passed under "componentState" and uses its
 * data type and ad type to choose a kind. It then takes that kind's cached instance, or creates
 * one, and starts its transaction. All later lifecycle, listener, precache and click-tracking
 * calls go to that current adaptor. Instances stay in a map keyed by kind until destroy, so
 * repeated transactions of one kind share one instance and any state it holds. Only getNetworkName
 * answers without the current adaptor.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.view.View;

import com.rentavik.lib.component.ComponentState;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.component.IClickTracker;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Chooses a concrete script adaptor per transaction and forwards every call to it.
 */
public final class RentavikScriptAdaptor implements IRentavikAdaptor, IClickTracker {
			
	/**
	 * Reported the same way whichever kind of adaptor is current.
	 */
	public final static String NETWORK_NAME = "rentavikScript"; //$NON-NLS-1$
	
	/**
	 * Map keys, one per adaptor kind, so the map holds at most four entries.
	 */
	private final static String ORMMA_ADAPTOR_KEY = "ormma";
	private final static String MRAID_ADAPTOR_KEY = "mraid";
	private final static String SCRIPT_ADAPTOR_KEY = "script";
	private final static String REWARDS_ADAPTOR_KEY = "rewards";
	
	private final String            mRentavikViewId;
	private Context                 mContext;
	/**
	 * Filled lazily by getAdaptor and emptied only by destroy.
	 */
	private final Map<String, IRentavikAdaptor> mAdaptors = new HashMap<String, IRentavikAdaptor>(3);
	private ComponentState mComponentState;
	/**
	 * Replaced on every startTransaction and typed as the abstract base, since startTransaction
	 * casts each adaptor it gets from the map to that type.
	 */
	private AbstractRentavikAdaptor mCurrentAdaptor;
	
	public RentavikScriptAdaptor(Context context, String bcId) {
        mRentavikViewId = bcId;
		mContext = context;
    }

	@Override
	public void startTransaction(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
		// Rewards data type is tested first, then ORMMA, then MRAID; anything else uses the base
		// script adaptor.
		mComponentState = (ComponentState)paramsFromServer.get("componentState");
		// A params map with no "componentState" entry leaves mComponentState null, and this line
		// then throws a NullPointerException; a value of another type fails the cast above with a
		// ClassCastException.
		ResponseBean.ResponseData.AdType adType = mComponentState.getResponseData().getAdType();
		if(Utils.isRewards(mComponentState.getResponseData().getDataType())) {
			// Adaptors are cached by kind, so a later transaction of the same kind reuses the
			// earlier instance.
			mCurrentAdaptor = (AbstractRentavikAdaptor) getAdaptor(REWARDS_ADAPTOR_KEY, new IAdaptorCreator() {
				@Override
				public IRentavikAdaptor createAdaptor(Context context, String bcId) {
					return new RewardsScriptAdaptor(context, bcId);
				}
			});
		} else if(Utils.isOrmma(adType)) {
			mCurrentAdaptor = (AbstractRentavikAdaptor) getAdaptor(ORMMA_ADAPTOR_KEY, new IAdaptorCreator() {
				@Override
				public IRentavikAdaptor createAdaptor(Context context, String bcId) {
					return new OrmmaRentavikScriptAdaptor(context, bcId);
				}
			});		
		} else if(Utils.isMraid(adType)) {
			mCurrentAdaptor = (AbstractRentavikAdaptor) getAdaptor(MRAID_ADAPTOR_KEY, new IAdaptorCreator() {
				@Override
				public IRentavikAdaptor createAdaptor(Context context, String bcId) {
					return new MraidRentavikScriptAdaptor(context, bcId);
				}
			});	
		} else {
			mCurrentAdaptor = (AbstractRentavikAdaptor) getAdaptor(SCRIPT_ADAPTOR_KEY, new IAdaptorCreator() {
				@Override
				public IRentavikAdaptor createAdaptor(Context context, String bcId) {
					return new RentavikBaseScriptAdaptor(context, bcId);
				}
			});
		}
		
		// Each other method forwards to mCurrentAdaptor, so startTransaction must be called first
		// or they throw a NullPointerException.
		mCurrentAdaptor.startTransaction(paramsFromServer);
	}

	/**
	 * The creator runs only when the key is absent, and it receives the stored context and view
	 * id.
	 */
	private IRentavikAdaptor getAdaptor(String key, IAdaptorCreator creator) {
		IRentavikAdaptor currentAdaptor = mAdaptors.get(key);
		if(currentAdaptor == null) {
			currentAdaptor = creator.createAdaptor(mContext, mRentavikViewId);
			mAdaptors.put(key, currentAdaptor);
		}
		return currentAdaptor;
	}
	
	@Override
	public View getNewAd() {
		return mCurrentAdaptor.getNewAd();
	}

	@Override
	public View precacheAd() {
		return mCurrentAdaptor.precacheAd();
	}

	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}

	@Override
	public boolean supports(String action) {
		return mCurrentAdaptor.supports(action);
	}

	@Override
	public RentavikAdType getAdType() {
		return mCurrentAdaptor.getAdType();
	}

	@Override
	public void destroy() {
		// Every cached adaptor, the current one included, is destroyed and then removed.
		for (IRentavikAdaptor adaptor : mAdaptors.values()) {
			adaptor.destroy();
		}
		mAdaptors.clear();
		// After this, any adaptor created by a later startTransaction would receive a null
		// context.
		mContext = null;
		mComponentState = null;
	}

	@Override
	public void pause() {
		mCurrentAdaptor.pause();
	}

	@Override
	public void stop() {
		mCurrentAdaptor.stop();
	}

	@Override
	public void resume() {
		mCurrentAdaptor.resume();
	}

	@Override
	public void setAdaptorListener(IRentavikAdaptorListener listener) {
		// Only the current adaptor gets the listener, so this must follow startTransaction, and an
		// adaptor switched to later keeps whatever listener it had before.
		mCurrentAdaptor.setAdaptorListener(listener);
	}

	@Override
	public void startViewSession() {
		mCurrentAdaptor.startViewSession();
	}

	@Override
	public void endViewSession() {
		mCurrentAdaptor.endViewSession();
	}

	@Override
	public void precacheInterstitialAd() {
		mCurrentAdaptor.precacheInterstitialAd();
	}

	@Override
	public void showPrecachedInterstitialAd() {
		mCurrentAdaptor.showPrecachedInterstitialAd();
	}

	@Override
	public void endTransaction(TransactionCode endCode) {
		mCurrentAdaptor.endTransaction(endCode);
	}

	@Override
	public ITrackClickResponseHandler getResponseHandler() {
		// Click-tracking responses are handled by whichever adaptor ran the latest transaction.
		return mCurrentAdaptor.getResponseHandler();
	}
	
	/**
	 * Defers construction so that getAdaptor builds only the kind a transaction needs, and only
	 * once per kind.
	 */
	private interface IAdaptorCreator {
		IRentavikAdaptor createAdaptor(Context context, String bcId);
	}
}
