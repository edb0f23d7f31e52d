/*
 * Picks a calendar-scheduling implementation from the platform version once, at construction, and
 * forwards every scheduleEvent call to it along with the caller's callback.
 */
package com.rentavik.lib.util.calendar;

import android.content.Context;
import android.os.Build;

public class CalendarEventsHandler {
    private final AbstractCalendarEventsHandler mHandler;

    public interface IEventsHandlerCallback {
        void addedSuccessfully();
        void errorOccured(String errorDescription);
    }
    
    public CalendarEventsHandler(Context activity, IEventsHandlerCallback callback) {
        // API 14 and later use the CalendarContract variant; older versions use the legacy
        // MIME-type variant.
        if (Build.VERSION.SDK_INT>=14) {
            mHandler = new CalendarEventsHandlerHigherApi14(activity, callback);
        } else {
            mHandler = new CalendarEventsHandlerLowerApi14(activity, callback);
        }
    }
    
    public void scheduleEvent(CalendarEvent event) {
        mHandler.scheduleEvent(event);
    }

}
