package com.rentavik.lib.component.networkcomponent.rentavik.html;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;

/**
 * Life-cycle aware object that can tell whether it has been destroyed already.
 */
public interface IDestroyableActivityLifecycleAware extends IActivityLifeCycleAware {
    /**
     * @return true once the object has been destroyed
     */
    boolean wasDestroyed();
}
