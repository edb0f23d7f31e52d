/*
 * Fills an event-insert intent for API 14 and later. It targets CalendarContract.Events by content
 * URI and copies the event's fields into extras. This is the populateIntent hook of
 * AbstractCalendarEventsHandler.
 */
package com.rentavik.lib.util.calendar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import java.util.TimeZone;

@TargetApi(14)
class CalendarEventsHandlerHigherApi14 extends AbstractCalendarEventsHandler {

    CalendarEventsHandlerHigherApi14(Context context, CalendarEventsHandler.IEventsHandlerCallback callback) {
        super(context, callback);
    }

    @Override
    protected void populateIntent(Intent intent, CalendarEvent event) {
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra("beginTime", event.start);
        intent.putExtra("endTime", event.end);
        intent.putExtra("dtstart", event.start);
        intent.putExtra("title", event.summary);
        intent.putExtra("description", event.description);
        intent.putExtra("eventLocation", event.location);
        // hasAlarm is always 1, even when the event has no reminder.
        intent.putExtra("hasAlarm", 1);
        intent.putExtra("eventStatus", event.status);
        // The timezone is the device default rather than a value from the event. Transparency is
        // not passed here, unlike the pre-14 variant.
        intent.putExtra("eventTimezone", TimeZone.getDefault().getID());
        intent.putExtra("dtend", event.end);
        // rrule is added only for recurring events and is built by the inherited
        // parseEventRepeatRule.
        if (event.recurrence!=null) {
            intent.putExtra("rrule", parseEventRepeatRule(event.recurrence));
        }
    }
}
