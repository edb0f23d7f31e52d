/*
 * Turns a JSON text value into the integer transparency flag of CalendarEvent, handing the match
 * to a BooleanParser built with "transparent".
 */
package com.rentavik.lib.util.calendar;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

import java.io.IOException;

class TransparentDeserializer extends JsonDeserializer<Integer> {

    /**
     * One shared instance serves every call of this deserializer.
     */
    private static final BooleanParser<String> PARSER = new BooleanParser<String>("transparent"); 
    
    @Override
    public Integer deserialize(JsonParser json, DeserializationContext context) throws IOException, JsonProcessingException {
        // Only the exact, case-sensitive text "transparent" gives 1; every other value gives 0.
        return PARSER.compare(json.getText()) ? 1 : 0;
    }
}
