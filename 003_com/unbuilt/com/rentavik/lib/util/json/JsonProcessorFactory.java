package com.rentavik.lib.util.json;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Factory implementation for expressing the contract of building the instances
 * of IJsonProcessor associated with given json processing frameworks.
 * 
 */
public class JsonProcessorFactory {

	private static final String TAG = "JsonProcessorFactory";
	private final static LoggerExt LOG = LoggerExt.getInstance();
	/**
	 * Keeps the mapping for extracting and instantiating the proper IJsonProcessor
	 * by description (name) of the framework.
	 */
	private static final Map<String, String> CONFIGURATION = new LinkedHashMap<String, String>();
	/**
	 * The "%@" marker is replaced by the library name, giving for example
	 * com.rentavik.lib.util.json.JacksonProcessor.
	 */
	private static final String JSON_PROCESSOR_CLASSNAME_TEMPLATE = "com.rentavik.lib.util.json.%@Processor";
	private static final String JACKSON_CLASSPATH = "org.codehaus.jackson.map.ObjectMapper";
	private static final String GSON_CLASSPATH = "com.google.gson.Gson";

	// for each dependency in build path
	static {
		// Insertion order sets priority: Gson is tried before Jackson when both are on the
		// classpath.
		CONFIGURATION.put(GSON_CLASSPATH, "Gson");
		CONFIGURATION.put(JACKSON_CLASSPATH, "Jackson");
	}

	private static IJsonProcessor sCurrentJsonProcessor;

	private JsonProcessorFactory() {
		// prevent instantiation
	}

	/**
	 * Returns proper JsonProcessor depending on the libs presence in classpath
	 * 
	 * @return IJsonProcessor
	 */
	public synchronized static IJsonProcessor getCurrentJsonProcessor() {
		// The first processor built is cached for the process; the method is synchronized so
		// concurrent first calls create only one.
		if (sCurrentJsonProcessor != null) {
			return sCurrentJsonProcessor;
		}

		for (Map.Entry<String, String> dependency : CONFIGURATION.entrySet()) {
			if (Utils.isSdkAvailable(dependency.getKey(), TAG)) {
				try {
					String fullClassName = JSON_PROCESSOR_CLASSNAME_TEMPLATE
							.replace("%@", dependency.getValue());
					@SuppressWarnings("unchecked")
					Class<? extends IJsonProcessor> clz = (Class<? extends IJsonProcessor>) Class
							.forName(fullClassName);
					sCurrentJsonProcessor = clz.newInstance();
					LOG.logDebug(TAG,
							"JSON Processor successfully instantiated for the {0} library",
							dependency.getValue());
					return sCurrentJsonProcessor;
				} catch (Exception e) {
					LOG.logThrowable(TAG, e);
				}
			}
		}

		// Reached only when no configured library yields a processor; nothing is cached, so each
		// later call searches again.
		throw new RuntimeException("No JSON libraries available.");

	}
}
