package com.rentavik.lib.component;

/**
 * This is specific implementation of {@link ComponentQueueElement} for Rentavik stuff
 *
 */
class RentavikComponentQueueElement extends ComponentQueueElement {

    /**
     * Constructor.
     *
     * @param rentavikViewId Id with which this component is associated.
     * @param adaptorName   Name of adaptor for this component.
     * @param fullFactoryClass full name of component factory class 
     */
	RentavikComponentQueueElement(String rentavikViewId, String adaptorName, String fullFactoryClass) {
		super(rentavikViewId, adaptorName, fullFactoryClass);
	}

	@Override
	protected AdaptorController createAdaptorController(ControllerConfig config) {
		return new RentavikAdaptorController(config);
	}
	
	
}
