package com.rentavik.lib.cache;

import com.rentavik.lib.persistance.IResourse;

import java.io.File;

/**
 * Represent interface for specifying additional behavior of caching mechanism.
 * 
 */
public interface IAdCache<T> extends IResourse<T> {

    /**
     * Extracts information about file ttl
     * 
     * @return ttl of the cached data.
     */
    long getTtl();

    /**
     * Extracts information about cache directory from storage medium.
     * 
     * @return information about cache directory or null if it is not present.
     */
    File getCacheDir();

}
