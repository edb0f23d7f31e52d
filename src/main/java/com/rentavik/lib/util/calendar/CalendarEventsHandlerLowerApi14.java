/*
 * Fills an event-insert intent for platforms below API 14. It names the target by the legacy event
 * item MIME type instead of a content URI and copies the event's fields into extras.
 */
package com.rentavik.lib.util.calendar;

import android.content.Context;
import android.content.Intent;

class CalendarEventsHandlerLowerApi14 extends AbstractCalendarEventsHandler {

    CalendarEventsHandlerLowerApi14(Context context, CalendarEventsHandler.IEventsHandlerCallback callback) {
        super(context, callback);
    }

    @Override
    protected void populateIntent(Intent intent, CalendarEvent event) {
        intent.putExtra("beginTime", event.start);
        intent.putExtra("endTime", event.end);
        // On an Intent, setType clears any data URI, so the intent is matched by type alone.
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", event.summary);
        intent.putExtra("description", event.description);
        intent.putExtra("eventLocation", event.location);
        intent.putExtra("dtstart", event.start);
        intent.putExtra("hasAlarm", 1);
        intent.putExtra("eventStatus", event.status);
        // Transparency is passed here, and no timezone extra is set, unlike the API 14+ variant.
        intent.putExtra("transparency", event.transparency);
        intent.putExtra("dtend", event.end);
        if (event.recurrence != null) {
            intent.putExtra("rrule", parseEventRepeatRule(event.recurrence));
        }
    }
}
