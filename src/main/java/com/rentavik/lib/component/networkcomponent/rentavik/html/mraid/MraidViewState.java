/*
 * Tracks the MRAID state as a bitmask. The hidden bit is independent of the lifecycle bits, and
 * getState reads the bits in a fixed order: hidden, expanded, default, resized, then loading. A
 * new instance holds 8 (LOADING). onPageLoaded clears that and sets the after-loading mask, 2 by
 * default, which gives DEFAULT. A later setState(HIDDEN) adds 1, making 3, which reports HIDDEN
 * while DEFAULT is still kept.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

final class MraidViewState {

	static final int HIDDEN_MASK = 1;
	static final int DEFAULT_MASK = 2;
	static final int EXPANDED_MASK = 4;
	static final int LOADING_MASK = 8;
	static final int RESIZED_MASK = 16;

	private int mState;

	private int mAfterLoadingStateMask;

	MraidViewState() {
		mState = 0;
		mAfterLoadingStateMask = DEFAULT_MASK;

		setFlag(LOADING_MASK);
		setHidden(false);
	}

	/**
	 * Acts only while LOADING is still set, so repeated calls do nothing. Any
	 * setAfterLoadingStateMask call must come first to take effect.
	 */
	void onPageLoaded() {
		if (hasFlag(LOADING_MASK)) {
			resetFlag(LOADING_MASK);
			setFlag(mAfterLoadingStateMask);
		}
	}

	MraidBridgeState getState() {
		if (hasFlag(HIDDEN_MASK))
			return MraidBridgeState.HIDDEN;
		else if (hasFlag(EXPANDED_MASK))
			return MraidBridgeState.EXPANDED;
		else if (hasFlag(DEFAULT_MASK))
			return MraidBridgeState.DEFAULT;
		else if (hasFlag(RESIZED_MASK))
			return MraidBridgeState.RESIZED;
		else
			return MraidBridgeState.LOADING;
	}

	void setHidden(boolean isHiddeen) {
		if (isHiddeen)
			setFlag(HIDDEN_MASK);
		else
			resetFlag(HIDDEN_MASK);
	}

	boolean isHidden() {
		return hasFlag(HIDDEN_MASK);
	}

	/**
	 * Every state but HIDDEN replaces the whole mask, so it also clears the hidden bit. HIDDEN
	 * only adds its bit.
	 */
	void setState(MraidBridgeState newState) {
		if (newState == MraidBridgeState.HIDDEN)
			setHidden(true);
		else {
			mState = 0;
			if (newState == MraidBridgeState.EXPANDED)
				setFlag(EXPANDED_MASK);
			else if (newState == MraidBridgeState.DEFAULT)
				setFlag(DEFAULT_MASK);
			else if (newState == MraidBridgeState.RESIZED)
				setFlag(RESIZED_MASK);
			else
				setFlag(LOADING_MASK);
		}
	}

	private void resetFlag(int flag) {
		mState = mState & (~flag);
	}

	private void setFlag(int flag) {
		mState = mState | flag;
	}

	private boolean hasFlag(int flag) {
		return (mState & flag) != 0;
	}

	int getAfterLoadingStateMask() {
		return mAfterLoadingStateMask;
	}

	void setAfterLoadingStateMask(int afterLoadingStateMask) {
		mAfterLoadingStateMask = afterLoadingStateMask;
	}
}
