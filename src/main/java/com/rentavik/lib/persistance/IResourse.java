package com.rentavik.lib.persistance;

/**
 * Hides resource details
 *
 */
public interface IResourse<T> {
    /**
     * 
     * @param resourceId
     * @return the resource
     */
    public T getResource(final String resourceId);
}
