/*
 * Jackson deserializer that turns RFC 3339 date text into the compact RFC 2445 form
 * yyyyMMddTHHmmss. It returns null when the text doesn't match.
 */
package com.rentavik.lib.util.calendar;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class Rfc3339ToRfc2445DateDeserializer extends JsonDeserializer<String> {

    /**
     * Formats in the device's default time zone, so the input's offset is applied and then left
     * out of the output.
     */
    private static final SimpleDateFormat RFC2445_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss");

    @Override
    public String deserialize(JsonParser json, DeserializationContext context) throws IOException, JsonProcessingException {
        Date parsedDate = Rfc3339Parser.parseDateString(json.getText());

        // SimpleDateFormat is not thread-safe, so the shared instance is locked while formatting.
        synchronized (RFC2445_FORMAT) {
            return parsedDate != null ? RFC2445_FORMAT.format(parsedDate) : null;
        }
    }
}
