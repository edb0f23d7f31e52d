package com.rentavik.lib.util.calendar;

import com.rentavik.jackson.JsonParser;
import com.rentavik.jackson.JsonProcessingException;
import com.rentavik.jackson.map.DeserializationContext;
import com.rentavik.jackson.map.JsonDeserializer;

import java.io.IOException;

class TransparentDeserializer extends JsonDeserializer<Integer> {

    private static final BooleanParser<String> PARSER = new BooleanParser<String>("transparent"); 
    
    @Override
    public Integer deserialize(JsonParser json, DeserializationContext context) throws IOException, JsonProcessingException {
        // Only the exact, case-sensitive text "transparent" gives 1; every other value gives 0.
        return PARSER.compare(json.getText()) ? 1 : 0;
    }
}
