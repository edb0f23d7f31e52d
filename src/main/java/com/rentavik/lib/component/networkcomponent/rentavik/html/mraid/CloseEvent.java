/*
 * Carries out an mraid 'close' according to the view's current bridge state. DEFAULT hides the
 * view and moves to HIDDEN. EXPANDED and RESIZED return to DEFAULT. LOADING only dismisses an
 * opened overlay, and any other state does nothing. In each of these three states, an opened
 * overlay is hidden and detached from the view. The page learns the new state through a "state"
 * change event, and the rich-media listener through its matching callback.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.view.View;

import com.rentavik.lib.component.networkcomponent.rentavik.OverlayContainer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IRichMediaAdListener;

import java.util.Locale;

/**
 * Mraid 'close' event
 */
class CloseEvent extends MraidEvent {

	/**
	 * State
	 */
	private static final String STATE = "state";

	/**
	 * Internal event's id
	 */
	static final int EVENT_ID = 2;

	CloseEvent() {
	}
	
	@Override
	void fireEvent(MraidView view, Object[] args) {
		MraidViewState viewState = view.mViewState;
		final MraidBridgeState mState = viewState.getState();
		final IRichMediaAdListener richMediaListener = view.mRichMediaListener;
		OverlayContainer<?> openedOverlay = null;
		switch (mState) {
		case DEFAULT:
			MraidView.LOG.logDebug(MraidView.TAG,
					"Executing 'close' for default state");
			view.setVisibility(View.GONE);
			// The enum name is lowercased before it is sent, so HIDDEN reaches the page as
			// "hidden".
			view.fireSimpleChangeEvent(STATE, MraidBridgeState.HIDDEN.name()
					.toLowerCase(Locale.ENGLISH));
			if (richMediaListener != null) {
				richMediaListener.onHide();
			}
			viewState.setState(MraidBridgeState.HIDDEN);

			openedOverlay = view.getOpenedOverlay();
			if (openedOverlay != null) {
				openedOverlay.hideOverlayed();
				view.setOpenedOverlay(null);
			}
			break;
		case EXPANDED:
		case RESIZED:
			MraidView.LOG.logDebug(MraidView.TAG,
					"Executing 'close' for expanded or resized state");
			openedOverlay = view.getOpenedOverlay();
			if (openedOverlay != null) {
				openedOverlay.hideOverlayed();
				view.setOpenedOverlay(null);
			}
			view.fireSimpleChangeEvent(STATE, MraidBridgeState.DEFAULT.name()
					.toLowerCase());
			if (richMediaListener != null) {
				// mState was read before setState below, so this tells an expand close from a
				// resize close.
				if (mState == MraidBridgeState.EXPANDED) {
					richMediaListener.onExpandClose();
				} else {
					richMediaListener.onResizeClose();
				}
			}
			viewState.setState(MraidBridgeState.DEFAULT);
			break;
		case LOADING:
			MraidView.LOG.logDebug(MraidView.TAG,
					"Executing 'close' for loading state");
			openedOverlay = view.getOpenedOverlay();
			if (openedOverlay != null) {
				openedOverlay.hideOverlayed();
				view.setOpenedOverlay(null);
				// Loading is stopped only when an overlay was open; without one, close in LOADING
				// changes nothing.
				view.stopLoading();
			}
			break;
		default:
			break;
		}
	}
}
