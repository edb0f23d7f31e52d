/*
 * Lazily picks and caches a JSON processor implementation. getCurrentJsonProcessor walks
 * CONFIGURATION in insertion order and checks each key class with Utils.isSdkAvailable. For an
 * available key it builds the class name from the template and the entry's value, then
 * instantiates that class reflectively. The first success is kept in sCurrentJsonProcessor and
 * returned by all later calls. The method is synchronized, so concurrent first calls create only
 * one instance.
 */
package com.rentavik.lib.util.json;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonProcessorFactory {
   
    private static final String TAG = "JsonProcessorFactory";
    
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    /**
     * The LinkedHashMap keeps insertion order, which fixes the order in which libraries are tried.
     */
    private static final Map<String, String> CONFIGURATION = new LinkedHashMap<String, String>();
    
    private static final String JSON_PROCESSOR_CLASSNAME_TEMPLATE = "com.rentavik.lib.util.json.%@Processor";
        
    /** 
     * Class whose presence on the classpath means the Jackson library is available.
     */
    private static final String JACKSON_CLASSPATH = "org.codehaus.jackson.map.ObjectMapper";
    
    /**
     * Read and written only inside the synchronized getter.
     */
    private static IJsonProcessor sCurrentJsonProcessor = null; 
    
    static {
    	CONFIGURATION.put(JACKSON_CLASSPATH, "Jackson");     
    }
    
    private JsonProcessorFactory() { }
    
    /**
     * Find and instantiate appropriate json processor according presents of SDK on classpath.
     * 
     * @return current instance of IJsonProcessor implementation
     */
    public static synchronized IJsonProcessor getCurrentJsonProcessor() {
    	if (null != sCurrentJsonProcessor) {
    		return sCurrentJsonProcessor;
    	}
    	
        for (Map.Entry<String, String> entry : CONFIGURATION.entrySet()) {          
            if (Utils.isSdkAvailable(entry.getKey(), TAG)) {
                try {
                    // For the entry "Jackson" this gives
                    // com.rentavik.lib.util.json.JacksonProcessor; renaming that class breaks the
                    // lookup.
                    String fullClassName = JSON_PROCESSOR_CLASSNAME_TEMPLATE.replace("%@", entry.getValue());
                    @SuppressWarnings("unchecked")
                    Class<? extends IJsonProcessor> clz = (Class<? extends IJsonProcessor>) Class.forName(fullClassName);
                    sCurrentJsonProcessor = clz.newInstance();
                    
                    LOG.logDebug(TAG, "JSON Processor successfully instantiated for the {0} library", entry.getValue());
                    
                    return sCurrentJsonProcessor;
                } catch (Exception e) {
                	LOG.logThrowable(TAG, e);
                }
            }
        }
        
       // Reached when no entry is available or every instantiation failed; nothing is cached, so a
       // later call tries again.
       throw new RuntimeException("No JSON libraries available.");
    }
}
