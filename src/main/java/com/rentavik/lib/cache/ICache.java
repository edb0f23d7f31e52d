package com.rentavik.lib.cache;

/**
 * Cache that can be released when the SDK shuts down.
 * 
 */
public interface ICache<T> extends IAdCache<T> {

    /**
     * Releases the resources held by the cache.
     */
    void release();

}
