/*
 * Plain data holder for one calendar event, filled by Jackson from JSON. Start and end are read
 * through a date deserializer into Long values, and transparency through its own deserializer.
 */
package com.rentavik.lib.util.calendar;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

@SuppressWarnings("unused") // unused fields or assignments are initialized by JSON serializer/deserializer
public class CalendarEvent {
    public String description;
    public String location;
    public String summary;
    @JsonDeserialize(using = Rfc3339DateDeserializer.class) public Long start;
    @JsonDeserialize(using = Rfc3339DateDeserializer.class) public Long end;
    public String status;
    @JsonDeserialize(using = TransparentDeserializer.class) public Integer transparency; 
    public EventRepeatRule recurrence;
    public String reminder;
}
