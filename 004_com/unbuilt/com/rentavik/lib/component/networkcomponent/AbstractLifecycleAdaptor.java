package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

import com.rentavik.lib.util.LoggerExt;

import java.security.SecureRandom;

/**
 * Open abstract base for connecting third party listeners to Rentavik listener.
 * Manages thread switching and callbacks handling.
 *
 * @param <T> - type of the listener.
 */
public abstract class AbstractLifecycleAdaptor<T> implements IThirdPartyLifecycle<T> {
    
    /**
     * Shared by all adaptors; used only to give each instance a code that tells instances apart in
     * logs.
     */
    protected static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    private final Handler mMainThread;
    private final RequestWatchdog mDog;
    private String mTag = AbstractLifecycleAdaptor.class.getSimpleName();
    private String mFailedPreLogString = "Scheduling failed callback in UI thread..."; //$NON-NLS-1$
    private String mFailedPostLogString = "Failed callback execution is scheduled in UI thread..."; //$NON-NLS-1$
    
    /* Indicate that LCA was handled by some real callback or by the timeout -
     * no second one must be fired
     */
    private volatile boolean mHandled;
    /* Indicate that LCA is already cancelled. Generally no handlers must react
     * to a cancelled LCA
     */
    private volatile boolean mCancelled;
    
    /**
     * Runs on the main looper and logs around doRun, naming the success or failed handler.
     */
    private abstract class UIRunner implements Runnable {
        
        private final boolean mSuccess;

        private UIRunner(final boolean success) {
            mSuccess = success;
        }

        @Override
        public void run() {
            LOG.logDebug(mTag, "Handling {0} in UI thread...", mSuccess ? "success handler" : "failed handler"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            doRun();
            LOG.logDebug(mTag, "Handling of {0} in UI thread has been finished", mSuccess ? "success handler" : "failed handler"); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
            // Removes this runnable in case it was posted more than once; the current run is not
            // affected.
            mMainThread.removeCallbacks(this);
        }
        
        /** 
         * Implement to run actual handler in UI thread.
         */
        abstract void doRun();
    }
    
    /**
     * Appended to the tag so log lines from concurrent adaptors can be told apart.
     */
    private final Integer mInstanceCode = Integer.valueOf(SECURE_RANDOM.nextInt());
    
    /**
     * Crate adaptor with tag to identify in log. 
     * Adaptor start watch dog lifecycle immediately after creation.
     * @param tag - tag to use. Can be null.
     */
    public AbstractLifecycleAdaptor(final String tag) {
        // Callbacks are always delivered on the main looper, whatever thread reports the result.
        mMainThread = new Handler(Looper.getMainLooper());
        // Creating the watchdog starts its timeout at once, so the clock runs from construction.
        mDog = new RequestWatchdog(this, tag);
        mHandled = false;
        // A null tag ends up in the log text as "null".
        mTag = tag + " instance code: " + mInstanceCode; //$NON-NLS-1$
    }
    
    /**
     * Separate implementation of success callback for subclasses.
     * @param item - callback parameter.
     * @param data - result data. 
     */
    protected abstract void invokeSuccessImpl(T item, Object ... data);
    
    /**
     * Separate implementation of failure callback for subclasses.
     * @param item - callback parameter.
     * @param data - failure data.
     */
    protected abstract void invokeFailImpl(T item, Object ... data);
    
    @Override
    public void fail(final T listener, final Object ... errorData) {
        handle(false, listener, errorData);
    }

    @Override
    public void success(final T listener, final Object ... resultData) {
        handle(true, listener, resultData);
    }
    
    /**
     * The watchdog's monitor is the lock shared with its timeout task. Taking it here makes a real
     * callback and a timeout mutually exclusive, so only the first ever schedules a handler.
     */
    private void handle(final boolean success, final T params, final Object ...data) {
        final String name = Thread.currentThread().getName();
        LOG.logDebug(mTag + ' ' + name, "Current thread has dog lock - {0}", String.valueOf(Thread.holdsLock(mDog))); //$NON-NLS-1$
        LOG.logDebug(mTag + ' ' + name, "Attempting to accuire dog lock..."); //$NON-NLS-1$
        synchronized (mDog) {
            LOG.logDebug(mTag + ' ' + name, "Accuired dog lock."); //$NON-NLS-1$
            if (!mHandled) {
                // Set and the dog let go while holding the lock, so a timeout that fires later
                // sees letGo and does nothing.
                mHandled = true;
                letGoDog();

                LOG.logInfo(mTag, success ? "Scheduling success callback in UI thread..." : mFailedPreLogString); //$NON-NLS-1$
                mMainThread.post(new UIRunner(success) {
                   
                    @Override
                    void doRun() {
                        // Cancellation is checked on the UI thread at run time, so cancelling
                        // after scheduling still suppresses the handler.
                        if (!isCancelled()) {
                            if (success) {
                                invokeSuccessImpl(params, data);
                            } else {
                                invokeFailImpl(params, data);
                            }
                        } 
                    }
                });
                LOG.logInfo(mTag, success ? "Success callback is scheduled in UI trhead." : mFailedPostLogString); //$NON-NLS-1$
            } else {
                LOG.logInfo(mTag, "Can not handle component callback adaptor because " //$NON-NLS-1$
                                + "this component has been handled already. Whether by normal callback or by timeout. Skip."); //$NON-NLS-1$
            }
            LOG.logDebug(mTag + ' ' + name, "Released dog lock."); //$NON-NLS-1$
        }
    }
    
    private void letGoDog() {
        LOG.logDebug(mTag, "Letting go dog..."); //$NON-NLS-1$
        mDog.letGo();
        LOG.logDebug(mTag, "Dog let go."); //$NON-NLS-1$
    }

    @Override
    public final void requestTimeOut() {
        // Changes only the log wording so timeout failures can be told apart. It runs on the
        // watchdog thread, which already holds the dog lock, and reentrant locking lets fail
        // proceed.
        mFailedPreLogString = "Scheduling failed by timeout request callback in UI thread..."; //$NON-NLS-1$
        mFailedPostLogString = "Failed by timeout request callback is scheduled in UI trhead."; //$NON-NLS-1$
        // Timeout failures reach invokeFailImpl with a null listener and no data.
        fail(null);
    }
    
    /**
     * Return true if LCA instance has been cancelled. 
     * @return true if LCA was cancelled.
     */
    public boolean isCancelled() {
        if (mCancelled) {
            LOG.logDebug(mTag, "LCA is cancelled. Skip current action for it."); //$NON-NLS-1$
        }
        return mCancelled;
    }
    
    /** 
     * Cancel LCA object from executing any handlers.
     */
    public void cancel() {
        mCancelled = true;
    }
}
