/*
 * Checks a CalendarEvent before it is scheduled. It throws when the event, its start or its
 * description is missing, clears an unsupported reminder, and requires an end date only when there
 * is no recurrence rule.
 */
package com.rentavik.lib.util.calendar;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

class CalendarEventValidator {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = CalendarEventValidator.class.getSimpleName(); 

    private CalendarEventValidator() {
        
    }

    /**
     * This method changes the event as well as checking it. The checks run in order, so a missing
     * start is reported before a missing description.
     */
    static void validateCalendarEvent(CalendarEvent event) throws Exception {
        Utils.checkNotNull(event, "Event can not be null");
        Utils.checkNotNull(event.start, "Event's start date can not be null");
        Utils.checkNotNull(event.description, "Event's description can not be null");

        // Only reminders relative to the event start (negative values) are supported;
        // other values are dropped with a warning.
        if (event.reminder!=null && !event.reminder.startsWith("-")) {
            LOG.logWarning(TAG, "Specific remind date is not supported. Use negative form (for ex. -3600000) to notify an hour before the event.");
            event.reminder = null;
        }

        // Recurring events may leave end unset. For example, recurrence set with end null passes,
        // while recurrence null with end null throws.
        if (event.recurrence==null) {
            Utils.checkNotNull(event.end, "End date must be set for non-recurring events.");
        }
    }
}
