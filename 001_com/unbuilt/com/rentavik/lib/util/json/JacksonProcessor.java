/*
 * Converts between JSON text and Java objects through one Jackson ObjectMapper, configured once
 * when the class loads. The static block applies configureMapper and then registers
 * CookieSerializer, so every method below shares the same settings. Each public method wraps one
 * mapper call. On failure it logs the input and the throwable and returns null rather than
 * throwing. JsonProcessorFactory creates this class by name through reflection, which needs its
 * implicit no-argument constructor.
 */
package com.rentavik.lib.util.json;

import com.rentavik.jackson.JsonGenerationException;
import com.rentavik.jackson.JsonGenerator;
import com.rentavik.jackson.JsonParseException;
import com.rentavik.jackson.JsonProcessingException;
import com.rentavik.jackson.Version;
import com.rentavik.jackson.annotate.JsonAutoDetect;
import com.rentavik.jackson.annotate.JsonMethod;
import com.rentavik.jackson.map.DeserializationConfig;
import com.rentavik.jackson.map.JsonMappingException;
import com.rentavik.jackson.map.JsonSerializer;
import com.rentavik.jackson.map.ObjectMapper;
import com.rentavik.jackson.map.SerializerProvider;
import com.rentavik.jackson.map.annotate.JsonSerialize;
import com.rentavik.jackson.map.module.SimpleModule;
import com.rentavik.jackson.map.type.TypeFactory;
import com.rentavik.jackson.type.TypeReference;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.util.LoggerExt;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

class JacksonProcessor implements IJsonProcessor {
    private static final String TAG = "Jackson Processor";
    
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    /**
     * Declared before the static block, so the mapper already exists when the block configures it.
     */
    private static final ObjectMapper JACKSON_MAPPER = new ObjectMapper(); 
    
    static {
    	configureMapper(JACKSON_MAPPER);
    	
    	SimpleModule simpleModule = new SimpleModule("SimpleModule", new Version(1, 0, 0, null));
    	simpleModule.addSerializer(new CookieSerializer());
    	
    	JACKSON_MAPPER.registerModule(simpleModule);
    }
    
    /**
     * Writes a cookie as an object with just two keys, for example {"name":"sid","value":"x1"};
     * any other CookieHolder state is left out.
     */
    private static class CookieSerializer extends JsonSerializer<CookieHolder>
    {
    	private static final String VALUE = "value";
		private static final String NAME = "name";

		@Override
        public void serialize(CookieHolder cookie, JsonGenerator jgen, SerializerProvider sProvider) throws IOException, JsonProcessingException  {
    	    jgen.writeStartObject();
    	    jgen.writeStringField(NAME, cookie.getName());
    	    jgen.writeStringField(VALUE, cookie.getValue());
    	    jgen.writeEndObject();
        }

		/**
		 * SimpleModule.addSerializer uses this class to decide which type the serializer handles,
		 * so it must match the generic parameter.
		 */
		@Override
        public Class<CookieHolder> handledType()
		{
	        return CookieHolder.class;
        }
    }
    
    /**
     * Properties come only from fields and creators of any access level, because getters, setters
     * and is-getters are ignored; renaming a field changes the JSON, while adding an accessor does
     * not.
     */
    private static void configureMapper(ObjectMapper mapper)
    {
    	mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setVisibility(JsonMethod.CREATOR, JsonAutoDetect.Visibility.ANY);

        mapper.setVisibility(JsonMethod.GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(JsonMethod.SETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(JsonMethod.IS_GETTER, JsonAutoDetect.Visibility.NONE);
        
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);

        // JSON keys with no matching field are skipped instead of failing the read.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
    
    /**
     * The IOException catch must stay last because the two more specific exceptions extend it.
     */
    @Override
    public <T> T fromJson(String jsonString, Class<T> type) {
    	try {
            return JACKSON_MAPPER.<T>readValue(jsonString, type);
        } catch (JsonParseException e) {
        	LOG.logError(TAG, "Error parsing a json string! The string: {0} is not a valid JSON string.", jsonString);
        	LOG.logThrowable(TAG, e);        	
        } catch (JsonMappingException e) {
        	LOG.logError(TAG, "Error mapping a json string! The string: {0} is not a valid JSON string.", jsonString);
        	LOG.logThrowable(TAG, e);
        } catch (IOException e) {
        	LOG.logError(TAG, "IO error during parsing a json string! The string: {0} is not a valid JSON string.", jsonString);
        	LOG.logThrowable(TAG, e);
        } 
        return null;
    }
    
    /**
     * Nested values come back as Jackson's generic maps, lists and scalars; for example
     * {"ok":true} gives a one-entry map, while a top-level array fails mapping and returns null.
     */
    @Override
    public ResponseObject fromJson(String jsonString) {
    	try {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = JACKSON_MAPPER.readValue(jsonString, 
					TypeFactory.defaultInstance().constructMapType(HashMap.class, String.class, Object.class) );

			return new ResponseObject(map);
        } catch (JsonParseException e) {
        	LOG.logError(TAG, "Error parsing server response! Response: {0} is not valid JSON string.", jsonString);
        	LOG.logThrowable(TAG, e);        	
        } catch (JsonMappingException e) {
        	LOG.logError(TAG, "Error mapping server response! Response: {0} is not valid JSON string.", jsonString);
        	LOG.logThrowable(TAG, e);
        } catch (IOException e) {
        	LOG.logError(TAG, "IO error during parsing server response! Response: {0} is not valid JSON string.", jsonString);
        	LOG.logThrowable(TAG, e);
        } 
        return null;
    }

	/**
	 * The anonymous TypeReference keeps the List<String> element type that a plain Class cannot
	 * carry; ["a","b"] becomes a two-element list.
	 */
	@Override
	public List<String> fromJsonToListOfStrings(String json) {
		try {
			return  JACKSON_MAPPER.readValue(json, new TypeReference<List<String>>() {});
        } catch (JsonParseException ex) {
        	LOG.logError(TAG, "Error parsing json list of strings! Response: {0} is not valid JSON string.", json);
        	LOG.logThrowable(TAG, ex);        	
        } catch (JsonMappingException ex) {
        	LOG.logError(TAG, "Error mapping json list of strings! Response: {0} is not valid JSON string.", json);
        	LOG.logThrowable(TAG, ex);
        } catch (IOException ex) {
        	LOG.logError(TAG, "IO error during parsing json list of strings! Response: {0} is not valid JSON string.", json);
        	LOG.logThrowable(TAG, ex);
        }
		return null;
    }

	/**
	 * Null fields are omitted; on failure the object's toString is logged and null is returned.
	 */
	@Override
    public String toJson(Object jsonObject) {
		try {
	        return JACKSON_MAPPER.writeValueAsString(jsonObject);
        } catch (JsonGenerationException ex) {
        	LOG.logError(TAG, "Error generating JSON string! Object: {0}", jsonObject.toString());
        	LOG.logThrowable(TAG, ex);        	
        } catch (JsonMappingException ex) {
        	LOG.logError(TAG, "Error mapping JSON string! Object: {0}", jsonObject.toString());
        	LOG.logThrowable(TAG, ex);
        } catch (IOException ex) {
        	LOG.logError(TAG, "IO error during generating JSON string! Object: {0}", jsonObject.toString());
        	LOG.logThrowable(TAG, ex);
        }
		return null;
    }
	
}
