package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

interface IPropertiesParsedCallback<T> {

    /**
     * Called when event param was parsed
     * @param param parsed param
     */
    void parsed(T param);
}
