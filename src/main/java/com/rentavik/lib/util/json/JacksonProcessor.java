package com.rentavik.lib.util.json;

import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.util.LoggerExt;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializerProvider;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.module.SimpleModule;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.TypeReference;

/**
 * Implementation of IJsonProcessor supporting work with Jackson library
 * 
 */
class JacksonProcessor implements IJsonProcessor {

	private static final String TAG = "Jackson Processor";

	private final static LoggerExt LOG = LoggerExt.getInstance();

	private static final ObjectMapper JACKSON_MAPPER = new ObjectMapper();

	static {
		// The mapper is configured before the module is registered and is shared by every instance
		// of this class.
		configureMapper(JACKSON_MAPPER);
		final SimpleModule module = new SimpleModule("SimpleModule",
				new Version(1, 0, 0, null));
		module.addSerializer(new CookieSerializer());
		JACKSON_MAPPER.registerModule(module);
	}

	/**
	 * Writes a cookie as an object with only its name and value, for example
	 * {"name":"id","value":"42"}.
	 */
	private static class CookieSerializer extends
			JsonSerializer<CookieHolder> {

		private static final String VALUE = "value";
		private static final String NAME = "name";

		@Override
		public void serialize(final CookieHolder cookie,
				final JsonGenerator jgen, final SerializerProvider sProvider)
				throws IOException, JsonProcessingException {
			jgen.writeStartObject();
			jgen.writeStringField(NAME, cookie.getName());
			jgen.writeStringField(VALUE, cookie.getValue());
			jgen.writeEndObject();
		}

		/**
		 * Tells SimpleModule which type this serializer is registered for; without it
		 * addSerializer cannot bind the serializer to CookieHolder.
		 */
		public Class<CookieHolder> handledType() {
			return CookieHolder.class;
		}
	}

	private static void configureMapper(ObjectMapper mapper) {
		// map by fields only, ignoring getters and setters
		mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
		// Constructors and factory methods stay visible at any access level so classes without
		// public setters can still be built from JSON.
		mapper.setVisibility(JsonMethod.CREATOR, JsonAutoDetect.Visibility.ANY);
		mapper.setVisibility(JsonMethod.GETTER, JsonAutoDetect.Visibility.NONE);
		mapper.setVisibility(JsonMethod.SETTER, JsonAutoDetect.Visibility.NONE);
		mapper.setVisibility(JsonMethod.IS_GETTER, JsonAutoDetect.Visibility.NONE);

		/*
		 * Not include null field values into json string
		 */
		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);

		/*
		 * Not fail from parsing unknown json items
		 */
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
	}

	/**
	 * Returns instance of a clazz filled with json items from json String
	 * 
	 * @param json
	 *            String to parse
	 * @param clazz
	 *            mapping class
	 * @return the mapped instance or null on failure
	 */
	@Override
	public <T> T fromJson(final String json, Class<T> clazz) {
		// Every parse error is logged with the full input and turned into a null result, so
		// callers must check for null rather than catch exceptions.
		try {
			return  JACKSON_MAPPER.readValue(json, clazz);
		} catch (JsonParseException e) {
			LOG.logError(TAG, "Error parsing server response! Response: {0} is not valid JSON string.",json);
		} catch (JsonMappingException e) {
			LOG.logError(TAG, "Error mapping server response! Response: {0} is not valid JSON string.",json);
		} catch (IOException e) {
			LOG.logError(TAG, "IO error during parsing server response! Response: {0} is not valid JSON string.",json);
		}
		return null;
	}

	/**
	 * Returns ResponseObject instance filled with json items from json String
	 * 
	 * @param json
	 *            String to parse
	 * @return the new <code>ResponseObject</code>
	 */
	@Override
	public ResponseObject fromJson(String json) {
		ResponseObject object;
		try {
			// The top level must be a JSON object; an array or scalar fails mapping and returns
			// null.
			HashMap<String, Object> obj = JACKSON_MAPPER.readValue(json,
					TypeFactory.defaultInstance().constructMapType(
							HashMap.class, String.class, Object.class));
			object = new ResponseObject(obj);
			return object;
		} catch (JsonParseException e) {
			LOG.logError(TAG, "Error parsing server response! Response: {0} is not valid JSON string.",json);
		} catch (JsonMappingException e) {
			LOG.logError(TAG, "Error mapping server response! Response: {0} is not valid JSON string.",json);
		} catch (IOException e) {
			LOG.logError(TAG, "IO error during parsing server response! Response: {0} is not valid JSON string.",json);
		}
		return null;
	}

	/**
	 * Returns List<String> from json string
	 * 
	 * @param json
	 *            List of Strings
	 * @return List<String> from json string
	 */
	@Override
	public List<String> fromJsonToListOfStrings(final String json) {
		try {

			// The anonymous TypeReference keeps the generic element type, which a plain List.class
			// would lose.
			List<String> result = JACKSON_MAPPER.readValue(
					json,
					new TypeReference<List<String>>() {
					});

			return result;
		} catch (JsonParseException e) {
			LOG.logError(TAG, "Error parsing json list of strings! Response: {0} is not valid JSON string.",json);
		} catch (JsonMappingException e) {
			LOG.logError(TAG, "Error mapping json list of strings! Response: {0} is not valid JSON string.",json);
		} catch (IOException e) {
			LOG.logError(TAG, "IO error during parsing json list of strings! Response: {0} is not valid JSON string.",json);
		}
		return null;
	}

	/**
	 * Returns json string representing serializable object
	 * 
	 * @param object
	 *            java object to generate JSON representation from
	 * @return the JSON string or null on failure
	 */
	@Override
	public String toJson(final Object object) {
		try {
			return JACKSON_MAPPER.writeValueAsString(object);
		} catch (JsonGenerationException e) {
			// On failure object.toString() is called, so a null argument reaching this branch
			// would throw.
			LOG.logError(TAG, "Error generating JSON string! Object: {0}", object.toString());
		} catch (JsonMappingException e) {
			LOG.logError(TAG, "Error mapping JSON string! Object: {0}", object.toString());
		} catch (IOException e) {
			LOG.logError(TAG, "IO error during generating JSON string! Object: {0}", object.toString());
		}
		return null;
	}

}
