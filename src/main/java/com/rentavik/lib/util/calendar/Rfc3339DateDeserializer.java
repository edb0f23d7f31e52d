/*
 * Turns a JSON date string into epoch milliseconds through Rfc3339Parser, for CalendarEvent's
 * start and end fields. A value that cannot be parsed is logged and yields null, so a bad date
 * does not stop the rest of the event from being read.
 */
package com.rentavik.lib.util.calendar;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import com.rentavik.lib.util.LoggerExt;

import java.io.IOException;
import java.util.Date;

class Rfc3339DateDeserializer extends JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonParser json, DeserializationContext context) throws IOException, JsonProcessingException {
        try {
            // parseDateString returns null for non-matching text, so getTime throws. That lands in
            // the catch below, which logs and yields null.
            return parseRFC3339Date(json.getText()).getTime();
        }
        catch (Exception e) {
            // The original text is read again from the parser to fill the {0} placeholder in the
            // message.
            LoggerExt.getInstance().logError(Rfc3339DateDeserializer.class.getSimpleName(),
                    "{0} is not a valid RFC3339 date", json.getText());
            return null;
        }
    }

    private static Date parseRFC3339Date(String datestring) {
        return Rfc3339Parser.parseDateString(datestring);
    }
}
