package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.component.IRentavikAdaptor;

import java.util.Map;

/**
 * The interface for all factories that create network components.
 * 
 *
 */
public interface IAdaptorFactory {

    /**
     * Initializes parameters of the factory.
     * 
     * @param params Map<String, ?> - The map of parameters.
     *  
     * @throws IllegalArgumentException in case network factory credentials are wrong.
     */
    void initialize(Map<String, ?> params) throws IllegalArgumentException;
    
    /**
     * Creates network adaptor.
     * 
     * @param params Map<String, ?> - The map of parameters.
     * 
     * @return {@link IRentavikAdaptor}.
     */
    IRentavikAdaptor createAdaptor(Map<String, ?> params);

    /**
     * Destroys factory.
     */
    void destroy();
}
