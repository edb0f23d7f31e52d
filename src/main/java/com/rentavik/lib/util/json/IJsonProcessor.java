package com.rentavik.lib.util.json;

import com.rentavik.lib.network.ResponseObject;

import java.util.List;

/**
 * Json Processor Interface
 *
 */
public interface IJsonProcessor {

    /**
     * Converts json string to the object according biding configuration.
     *
     * @param <T> derived type
     * @param jsonString Json source string for conversion.
     * @param type Tye of transformation.
     * @return Transformation result or null if failed.
     */
    <T> T fromJson(String jsonString, Class<T> type);

    /**
     * Converts json string to the object of the ResponseObject Type.
     *
     * @param jsonString Json source string for conversion.
     * @return Transformation result or null if failed.
     */
    ResponseObject fromJson(String jsonString);

    /**
     * Converts json to list
     *
     * @param json Json source string for conversion
     * @return List of strings
     */
    List<String> fromJsonToListOfStrings(String json);

    /**
     * Converts object to its json string representation
     *
     * @param jsonObject  object for conversion.
     * @return Transformation result or null if failed.
     */
    String toJson(Object jsonObject);
}
