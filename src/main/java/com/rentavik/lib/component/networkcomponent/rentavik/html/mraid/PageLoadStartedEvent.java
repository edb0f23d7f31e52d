package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

class PageLoadStartedEvent extends MraidEvent {
	// an event id (it's unique among others)
	static final int EVENT_ID = 6;

	@Override
	void fireEvent(MraidView mraidView, Object[] params) {
		// Reset so the next page gets its properties and ready event published afresh.
		mraidView.mPageLoaded = false;
		mraidView.mPublishedBridgeLoaded = false;		
	}	


}
