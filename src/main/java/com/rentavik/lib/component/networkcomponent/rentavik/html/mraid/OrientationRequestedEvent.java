/*
 * Applies the orientation properties requested by the page through
 * changeOrientationProperiesInLive. setUpEvent keeps the view for parsed, which acts only for an
 * interstitial or an expanded inline ad.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.app.Activity;

import com.rentavik.lib.util.ScreenOrientationManager;

class OrientationRequestedEvent extends AbstractParseParamsEvent<ExpandAndOrientationProperties>{
	static final int EVENT_ID = 12;

	private MraidView mView;

	protected OrientationRequestedEvent() {
		super(ExpandAndOrientationProperties.class);
	}

	@Override
	protected boolean setUpEvent(MraidView mraidView, Object[] params) {
		mView = mraidView;
		return true;
	}

	@Override
	public void parsed(ExpandAndOrientationProperties props) {
		// An interstitial gets a new manager bound to its hosting Activity. An expanded inline ad
		// uses the manager stored on the view, if any. Requests in other states are ignored.
		if (mView.isInterstitial())
			new ScreenOrientationManager((Activity)mView.getContext()).
			setOrientation(props.getForceOrientation(), props.getAllowOrientationChange());
		else if (mView.mViewState.getState() == MraidBridgeState.EXPANDED) {
			ScreenOrientationManager mgr = mView.getScreenOrientationMgr();
			if (mgr != null)
				mgr.setOrientation(props.getForceOrientation(), props.getAllowOrientationChange());
		}

	}


}
