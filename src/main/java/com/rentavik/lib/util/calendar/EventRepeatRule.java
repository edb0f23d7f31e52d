package com.rentavik.lib.util.calendar;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@SuppressWarnings("unused") // unused fields or assignments are initialized by JSON serializer/deserializer
public class EventRepeatRule {
    public String frequency;  // valid values: <code>daily</code>, <code>weekly</code>, <code>monthly</code>, <code>yearly</code>
    public Integer interval; // frequency of the event times, e.g. 2 => every 2 days, weeks, months

    /**
     * Already in yyyyMMdd'T'HHmmss form, so it is appended to UNTIL unchanged; null when
     * unparseable.
     */
    @JsonDeserialize(using = Rfc3339ToRfc2445DateDeserializer.class) public String expires; // The date the repeat of the event expires.
    
    public String[] exceptionDates;

    /**
     * Each value indexes the day table used to build BYDAY.
     */
    public Integer[] daysInWeek;   // Array of [0(Sunday, 1=Monday)...6]
    public Integer[] daysInMonth;
    public Integer[] daysInYear;
    public Integer[] weeksInMonth;
    public Integer[] monthsInYear;
}
