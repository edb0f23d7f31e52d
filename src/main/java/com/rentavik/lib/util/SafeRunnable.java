package com.rentavik.lib.util;

import com.rentavik.lib.component.networkcomponent.rentavik.html.IDestroyableActivityLifecycleAware;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Safely run task can handle situation when the caller of the task has been already destroyed.
 * in such situation the method doRun() will not be called
 */
public abstract class SafeRunnable implements Runnable {
    
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = SafeRunnable.class.getSimpleName();
    
    /**
     * A weak reference keeps a pending task from holding the lifecycle owner in memory.
     */
    private final Reference<IDestroyableActivityLifecycleAware> mLifecycleAware;
    
    public SafeRunnable(IDestroyableActivityLifecycleAware lifecycleAware) {
        mLifecycleAware = new WeakReference<IDestroyableActivityLifecycleAware>(lifecycleAware);
    }
    
    @Override
    public final void run() {
        try {
            IDestroyableActivityLifecycleAware lifecycleAware = mLifecycleAware.get();
            // doRun is skipped when the owner has been garbage collected or reports that it was
            // destroyed.
            if (lifecycleAware != null && !lifecycleAware.wasDestroyed()) {
                doRun();
            }
        } catch (Exception e) {
            LOG.logThrowable(TAG, e);
        }
    }

    public abstract void doRun();
    
}
