/*
 * Builds an Intent from a CalendarEvent and starts an activity with it, then reports the outcome
 * through the callback given at construction. Subclasses fill the intent in populateIntent. The
 * final scheduleEvent wraps that step so that any failure becomes one error callback. The static
 * parseEventRepeatRule lets subclasses turn an EventRepeatRule into an RFC 2445 recurrence string,
 * using a day-code table that is filled once when the class loads.
 */
package com.rentavik.lib.util.calendar;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

abstract class AbstractCalendarEventsHandler {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = AbstractCalendarEventsHandler.class.getSimpleName();

    /**
     * Index 0 is Sunday, matching the 0..6 values of EventRepeatRule.daysInWeek.
     */
    private static final SparseArray<String> DAYS_MAP = new SparseArray<String>(7);

    /**
     * Used by scheduleEvent to start the activity that receives the filled intent.
     */
    protected Context mContext;

    /**
     * Gets exactly one call per scheduleEvent: either addedSuccessfully or errorOccured.
     */
    protected CalendarEventsHandler.IEventsHandlerCallback mCallback;

    static {
        DAYS_MAP.put(0, "SU");
        DAYS_MAP.put(1, "MO");
        DAYS_MAP.put(2, "TU");
        DAYS_MAP.put(3, "WE");
        DAYS_MAP.put(4, "TH");
        DAYS_MAP.put(5, "FR");
        DAYS_MAP.put(6, "SA");
    }

    AbstractCalendarEventsHandler(Context context, CalendarEventsHandler.IEventsHandlerCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * Parses specified recurrence rule as IETF RFC2445 string specification.
     * @return IETF RFC 2445 string of recurrence.
     */
    protected static String parseEventRepeatRule(EventRepeatRule repeatRule) {
        // Every part ends with ";". For example, weekly with expires X, daysInWeek {1,3} and
        // interval 2 gives "FREQ=WEEKLY;UNTIL=X;BYDAY=MO,WE;INTERVAL=2;". A null or unknown
        // frequency adds no FREQ part.
        StringBuilder rule = new StringBuilder();
        // repeatRule itself must not be null, or this dereference throws. The frequency match is
        // case-sensitive, so "Daily" matches no branch and adds no FREQ part.
        if (repeatRule.frequency != null) {
            if (repeatRule.frequency.equals("daily")) {
                rule.append("FREQ=DAILY;");
                setUntilDate(repeatRule, rule);
            } else if (repeatRule.frequency.equals("weekly")) {
                rule.append("FREQ=WEEKLY;");
                setUntilDate(repeatRule, rule);
                // With a null or empty daysInWeek the weekly rule carries no BYDAY part, only FREQ
                // and any UNTIL or INTERVAL.
                if (repeatRule.daysInWeek!=null && repeatRule.daysInWeek.length>0) {
                    rule.append("BYDAY=");
                    int len = repeatRule.daysInWeek.length;
                    for (int i = 0; i < len; i++) {
                        // A day outside 0..6 maps to null, which is appended as the text "null".
                        rule.append(DAYS_MAP.get(repeatRule.daysInWeek[i]));
                        if (i + 1 != len) {
                            rule.append(",");
                        }
                    }
                    rule.append(";");
                }
            } else if (repeatRule.frequency.equals("monthly")) {
                rule.append("FREQ=MONTHLY;");
                setUntilDate(repeatRule, rule);
                appendArray("BYMONTHDAY=", rule, repeatRule.daysInMonth);
                // BYDAY is the cross product of weeks and days, week-major: weeksInMonth {1,-1}
                // with daysInWeek {1} gives "BYDAY=1MO,-1MO;". If either array is null or empty,
                // BYDAY is left out.
                if (repeatRule.weeksInMonth != null && repeatRule.weeksInMonth.length > 0
                        && repeatRule.daysInWeek != null && repeatRule.daysInWeek.length > 0) {
                    rule.append("BYDAY=");
                    for (int w = 0; w < repeatRule.weeksInMonth.length; w++) {
                        for (int d = 0; d < repeatRule.daysInWeek.length; d++) {
                            // A comma goes before every entry except the very first pair, so there
                            // is no leading or trailing separator.
                            if (w > 0 || d > 0) {
                                rule.append(",");
                            }
                            rule.append(repeatRule.weeksInMonth[w]).append(DAYS_MAP.get(repeatRule.daysInWeek[d]));
                        }
                    }
                    rule.append(";");
                }
            } else if (repeatRule.frequency.equals("yearly")) {
                rule.append("FREQ=YEARLY;");
                setUntilDate(repeatRule, rule);
                appendArray("BYYEARDAY=", rule, repeatRule.daysInYear);
                appendArray("BYMONTH=", rule, repeatRule.monthsInYear);
            }
        }
        // INTERVAL is added whatever the frequency, even when no FREQ part was written.
        if (repeatRule.interval!=null) {
            rule.append("INTERVAL=").append(repeatRule.interval).append(";");
        }
        if (repeatRule.exceptionDates!=null) {
            // Exception dates are never written to the rule.
            LOG.logWarning(TAG, "exceptionDates not supported");
        }
        return rule.toString();
    }

    private static void setUntilDate(EventRepeatRule repeatRule, StringBuilder rule) {
        if (repeatRule.expires!=null) {
            rule.append("UNTIL=").append(repeatRule.expires).append(";");
        }
    }

    /**
     * Null or empty arrays add nothing. Otherwise the values are joined by Utils.arrayToString
     * with a comma, between the condition prefix and a closing ";".
     */
    private static void appendArray(String arrayCondition, StringBuilder appendTo, Object[] arrayOfValues) {
        if (arrayOfValues != null && arrayOfValues.length>0) {
            appendTo.append(arrayCondition).append(Utils.arrayToString(arrayOfValues, ",")).append(";");
        }
    }

    final void scheduleEvent(CalendarEvent event) {
        Intent intent = new Intent();
        try {
            populateIntent(intent, event);
            // Success is reported only after startActivity returns. Any exception from filling the
            // intent or starting the activity becomes a single generic error.
            mContext.startActivity(intent);
            mCallback.addedSuccessfully();
        } catch (Exception e) {
            mCallback.errorOccured("Can not save an event");
        }
    }

    /**
     * Anything thrown here is caught by scheduleEvent. In that case no activity is started and the
     * generic error is reported.
     */
    protected abstract void populateIntent(Intent intent, CalendarEvent event) throws Exception;
}
