package com.rentavik.lib.component.networkcomponent;

import java.util.Map;

/**
 * Interface that is responsible for network initialization:
 * Mainly used for processing parameters provided by server to adaptor. This separated logic can be replaced for
 * different tests.
 */
public interface INetworkConfigurator<T> {

    /**
     * <p>
     * Initialize configurator parameters from the map provided by server.
     * <p/>
     * Each subclass must implements this method and use processor of parameters.
     *
     * @param paramsFromServer is map which downloaded from server, it can contains
     * parameters which do not relate to configurator, also it can has not enough parameters.
     * @throws IllegalArgumentException if some required params absent in paramsFromServer
     */
    void initConfigurator(final Map<String, ?> paramsFromServer) throws IllegalArgumentException;

    /**
     * Responsible for applying parameters to newly created instance of a target
     * @param destinationSdk - destination object where config properties will be used
     */
    void configure(final T destinationSdk);

}
