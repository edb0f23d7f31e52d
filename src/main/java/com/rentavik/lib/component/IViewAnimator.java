package com.rentavik.lib.component;

/**
 * Interface which allow to provide an custom behavior while showing banner. Can be set for
 * the {@link AdaptorController}
 *
 */
public interface IViewAnimator {

    /**
     * Called when a banner is shown, so a custom animation can run in place of the default one.
     */
    void startAnimation();

}
