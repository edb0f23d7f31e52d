/*
 * Schedules a one-shot timer on a shared two-thread pool that calls the listener's requestTimeOut
 * after twice the connect timeout, unless letGo runs first. The timer task and letGo both
 * synchronize on mSelf and check mLetGo, so a timeout and a cancel cannot overlap.
 * AbstractLifecycleAdaptor locks on this same object, which lets requestTimeOut re-enter the lock
 * through fail. The task holds the watchdog only weakly, so a collected watchdog makes the timer a
 * no-op.
 */
package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.util.LoggerExt;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Auxiliary class that watches request response timeout of the adapters and in case
 * of its expiry call {@link IThirdPartyLifecycle#requestTimeOut()}.
 *
 */
final class RequestWatchdog {
    
    private static final int MAXIMUM_PARALLEL_THREADS = 2;
    
    String mTag = "RequestWatchdog";
    
    static final LoggerExt LOG = LoggerExt.getInstance();
    
    /**
     * Shared by every watchdog, so at most two timeouts can run at the same moment and the others
     * wait for a thread.
     */
    private static final ScheduledExecutorService DOG_POUND = 
        Executors.newScheduledThreadPool(MAXIMUM_PARALLEL_THREADS); 
    
    private ScheduledFuture<?> mPendingWatchDog;
    

    final IThirdPartyLifecycle<?> mLifecycleListener;
    
    /**
     * Read and written only while holding mSelf; once true, the timer task skips requestTimeOut.
     */
    boolean mLetGo;
    
    /**
     * Set to this in the constructor; it is the lock shared with the adaptor that owns this
     * watchdog.
     */
    final Object mSelf;
    
    private static class WatchDog implements Runnable {
        
        /**
         * A weak reference, so a scheduled task does not keep the watchdog, or the listener it
         * holds, from being collected.
         */
        private final WeakReference<RequestWatchdog> mWatchRequest;

        private final String mTag;

        WatchDog(RequestWatchdog watchRequest) {
            mWatchRequest = new WeakReference<RequestWatchdog>(watchRequest);
            // The tag is copied now, so a later setTag does not change the name this task uses.
            mTag = watchRequest.mTag;
        }
        
        /**
         * {@inheritDoc}
         * 
         */
        public void run() {
            RequestWatchdog watchdogRequest = mWatchRequest.get();
            if (watchdogRequest != null) {
                // Names the pool thread after the watchdog, so its log lines can be told apart.
                Thread.currentThread().setName(mTag);
                LOG.logDebug(mTag, "Attempting to accuire dog lock...");
                synchronized(watchdogRequest.mSelf) {
                    LOG.logDebug(mTag, "Accuired dog lock.");
                    if (!watchdogRequest.mLetGo) {
                        LOG.logWarning(mTag, "Third parties request timed out!");
                        watchdogRequest.mLifecycleListener.requestTimeOut();
                    } else {
                        LOG.logDebug(mTag, "Ignoring timeout callback because component was handled already.");
                    }
                }
            } else {
                LOG.logDebug(mTag, "Context has been garbage collected");
            }
        }
        
    };
    
    
    /**
     * Constructor.
     * 
     * @param listener {@link IThirdPartyLifecycle}.
     * @param logTag String.
     */
    RequestWatchdog(IThirdPartyLifecycle<?> listener, String logTag) {
        mSelf = this;
        mTag = "Watchdog for " + logTag;
        mLifecycleListener = listener;
        watch();
    }
    
    private void watch() {
        // As a timeout for the watch dog we use 2*ConnectTimeout.
        final int timeoutToUse = TimeoutManager.getConnectTimeout() * 2;
        LOG.logInfo(mTag, "Start watching the request... "
                + "Timeout is {0} ms.", timeoutToUse);
        mPendingWatchDog = DOG_POUND.schedule(new WatchDog(this), timeoutToUse, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Cancels the watch. After calling of this method the timeout callback
     * {@link IThirdPartyLifecycle#requestTimeOut()} will not be invoked.
     * 
     */
    void letGo() {
        synchronized(mSelf) {
            // The null check and mLetGo make the cancel happen at most once. When the timer task
            // itself calls this through requestTimeOut, cancel(true) targets the future that is
            // already running.
            if ((mPendingWatchDog != null) && !mLetGo) {
                mLetGo = true;
                mPendingWatchDog.cancel(true);
            }
        }
    }
    
    void setTag(String tag) {
        mTag = tag;
    }
}
