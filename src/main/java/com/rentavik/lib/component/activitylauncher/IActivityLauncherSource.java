package com.rentavik.lib.component.activitylauncher;

import android.content.Intent;

/**
 * Condition interface which is able to give necessary things for
 * {@code ActivtyLauncher} initialization and watch result of
 * {@code ActivtyLauncher#launchActivity()}.
 * 
 */
public interface IActivityLauncherSource {

    /**
     * @return {@code Intent}.
     */
    Intent getIntent();

    /**
     * @return {@code boolean}.
     */
    boolean isAllowedToLaunch();

    /**
     * Callback that will be invoked when could not launch intent
     * 
     * @param errorMsg {@link String}
     */
    void onFailToLaunch(String errorMsg);

    /**
     * Callback will be invoked when passing activity can not be found in a manifest file.
     * 
     * @param className {@link String}
     */
    void onActivityNotFound(String className);

    /**
     * Callback that will be invoked when could launch intent successfully
     */
    void onSuccesToLaunch();
    
    /**
     * Callback that will be invoked right before the intent is started.
     */
    void beforeLaunch();

}
