package com.rentavik.lib.component.networkcomponent.rentavik.video;

/**
 * Interface for listening end of video event.
 */
public interface IEndCardListener {

    /**
     * Method will be called in case when video is end.
     */
    public void videoEnd();
}
