/*
 * Handles an mraid request to add a calendar event. fireEvent parses the first argument from JSON
 * into a CalendarEvent and passes it to a CalendarEventsHandler only when start is set and
 * description is non-empty; otherwise it reports an error itself. Errors from the handler come
 * back through errorOccured, which logs them and fires a "createCalendarEvent" error on the view
 * saved by the latest fireEvent call.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.rentavik.lib.util.calendar.CalendarEvent;
import com.rentavik.lib.util.calendar.CalendarEventsHandler;
import com.rentavik.lib.util.calendar.CalendarEventsHandler.IEventsHandlerCallback;

/**
 * Simple mraid event that launches the process of adding a calendar event.
 *
 */
class AddCalendarEvent extends MraidEvent implements IEventsHandlerCallback {

	/**
	 * Event Id
	 */
	static final int EVENT_ID = 8;
	/**
	 * Event TAG
	 */
	private static final String TAG = AddCalendarEvent.class.getSimpleName();
	/**
	 * Logger entity instance
	 */
	private static final LoggerExt LOG = LoggerExt.getInstance();

	private CalendarEventsHandler mEventsHandler;

	private MraidView mView;

	AddCalendarEvent() {
	}

	@Override
	void fireEvent(final MraidView mraidView, Object[] args) {
		if (!checkArgs(args)) {
			return;
		}
		
		// The handler is created once, bound to the first view's context, and reused until cleanUp
		// clears it.
		if (mEventsHandler == null) {
			mEventsHandler = new CalendarEventsHandler(mraidView.getContext(), this);
		}

		String eventJson = (String) args[0];
		CalendarEvent event = Utils.fromJson(eventJson, CalendarEvent.class);
		// The view is saved before the validity check so errorOccured can reach it in either
		// branch.
		mView = mraidView;
		if (event != null && event.start != null && event.description != null && !"".equals(event.description)) {
			mEventsHandler.scheduleEvent(event);
		} else {
			errorOccured("Error parsing event. Check mandatory start and description fields.");
		}
	}

	@Override
	public void addedSuccessfully() {
	}

	@Override
	public void errorOccured(String errorDescription) {
		LOG.logWarning(TAG, errorDescription);
		mView.fireErrorEvent("createCalendarEvent", errorDescription);
	}
	
	@Override
	protected void cleanUp() {
		super.cleanUp();
		mEventsHandler = null;
		mView = null;
	}
}
