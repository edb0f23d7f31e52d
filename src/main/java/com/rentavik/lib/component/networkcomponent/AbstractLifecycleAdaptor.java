/*
 * Turns success, fail and timeout reports from a network component into at most one callback on
 * the Android main thread. Creating an instance starts a RequestWatchdog timer. The first of
 * success, fail or the watchdog's requestTimeOut to get the watchdog's lock marks the instance
 * handled, stops the timer and posts a runner that calls invokeSuccessImpl or invokeFailImpl.
 * Later reports are only logged. cancel() makes a posted runner that has not yet run skip the
 * callback.
 */
package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

import com.rentavik.lib.util.LoggerExt;

import java.security.SecureRandom;

/**
 * Abstract class which provides basic functionality for any concrete network
 * component lifecycle adaptor.
 *
 */
public abstract class AbstractLifecycleAdaptor<T> implements IThirdPartyLifecycle<T> {
    
    /**
     * Shared by all instances; it supplies the random code that tells instances apart in log tags.
     */
    protected static final SecureRandom SECURE_RANDOM = new SecureRandom();
    
    protected static final LoggerExt LOG = LoggerExt.getInstance();

    private final Handler mMainThread;
    private final RequestWatchdog mDog;
    /**
     * Set only once, inside the lock on mDog. It is what turns every report after the first into a
     * logged no-op.
     */
    private volatile boolean  mHandled;


    private abstract class UIRunner implements Runnable {

        private final boolean mSuccess;

        private UIRunner(boolean success) {
            super();
            mSuccess = success;
        }

        @Override
        public void run() {
            LOG.logDebug(mTag, "Handling {0} in UI thread...", mSuccess ? "success handler" : "failed handler");
            doRun();
            LOG.logDebug(mTag, "Handling of {0} in UI thread has been finished", mSuccess ? "success handler"
                    : "failed handler");
            // Removes any copies of this runner still queued on the main handler, so it does not
            // run twice.
            mMainThread.removeCallbacks(this);
        }

        abstract void doRun();
    }

    protected String mTag = "AbstractLifecycleAdaptor";
    private String mFailedPreLogString = "Scheduling failed callback in UI thread...";
    private String mFailedPostLogString = "Failed callback execution is scheduled in UI thread...";
    private volatile boolean mCancelled;
    /**
     * A random int, so two adaptors created with the same log tag still get different mTag values.
     */
    private final Integer mInstanceCode = Integer.valueOf(SECURE_RANDOM.nextInt());
    
    /**
     * Constructor.
     * 
     * @param logTag String.
     */
    public AbstractLifecycleAdaptor(String logTag) {
        mMainThread = new Handler(Looper.getMainLooper());
        // The watchdog starts its timer here, so timing begins when the adaptor is constructed. It
        // receives the raw logTag because mTag has not been built yet.
        mDog = new RequestWatchdog(this, logTag);
        mHandled = false;
        mTag = logTag + " instance code: " + mInstanceCode;
    }

    /**
     * {@inheritDoc}
     * 
     */
    public void fail(T container, Object ... args) {
        handle(false, container, args);
    }

    /**
     * Success action the will run after {@link AbstractLifecycleAdaptor#success} 
     * is been invoked.
     * 
     * @param container T
     * @param args Object varargs.
     */
    protected abstract void invokeSuccessImpl(T container, Object ... args);

    /**
     * Fail action the will run after {@link AbstractLifecycleAdaptor#fail} 
     * is been invoked.
     * 
     * @param container T
     * @param args Object varargs.
     */
    protected abstract void invokeFailImpl(T container, Object ... args);

    /**
     * {@inheritDoc}
     * 
     */
    public void success(T container, Object ... args) {
        handle(true, container, args);

    }

    /**
     * The lock is the watchdog object itself, the same one its timer task and letGo lock on. A
     * timeout and a normal report are therefore handled one at a time.
     */
    private void handle(final boolean success, final T container, final Object ... args) {
        final String name = Thread.currentThread().getName();
        final String tmpTag = mTag + " " + name;
        // This is true when the call comes from the watchdog's timeout task, which already holds
        // this lock. Because synchronized is reentrant, the block below still runs on that thread.
        LOG.logDebug(tmpTag, "Current thread has dog lock - {0}", Thread.holdsLock(mDog));
        LOG.logDebug(tmpTag, "Attempting to accuire dog lock...");
        synchronized(mDog) {
            LOG.logDebug(tmpTag, "Accuired dog lock.");
            if (!mHandled) {
                mHandled = true;
                // Cancels the pending timer so a later timeout cannot report a second result.
                letGoDog();

                LOG.logInfo(mTag, success ? "Scheduling success callback in UI thread..."
                        : mFailedPreLogString);
                mMainThread.post(new UIRunner(success) {
                    
                    @Override
                    void doRun() {
                        // Checked when the runner executes, not when it is posted, so a cancel()
                        // that comes in between still suppresses the callback.
                        if (!isCancelled()) {
                            if (success) {
                                invokeSuccessImpl(container, args);
                            } else {
                                invokeFailImpl(container, args);
                            }
                        }
                    }
                });
                LOG.logInfo(mTag, success ? "Success callback is scheduled in UI trhead."
                        : mFailedPostLogString);
            } else {
                LOG.logInfo(
                        mTag,
                        "Can not handle component callback adaptor because "
                                + "this component has been handled already. Whether by normal callback or by timeout. "
                                + "Skip.");
            }
            LOG.logDebug(mTag + " " + name, "Released dog lock.");
            
        }
    }

    private void letGoDog() {
        LOG.logDebug(mTag, "Letting go dog...");
        mDog.letGo();
        LOG.logDebug(mTag, "Dog let go.");
    }

    /**
     * {@inheritDoc}
     * 
     */
    public final void requestTimeOut() {
        // These fields replace the fail messages that handle logs, so the log shows the failure
        // came from a timeout. They are set before fail runs on the same thread.
        mFailedPreLogString = "Scheduling failed by timeout request callback in UI thread...";
        mFailedPostLogString = "Failed by timeout request callback is scheduled in UI trhead.";
        // On a timeout the container is null and args is an empty array, so invokeFailImpl must
        // accept both.
        fail(null);
    }
    
    public boolean isCancelled() {
        if (mCancelled) {
            LOG.logDebug(mTag, "LCA is cancelled. Skip current action for it.");
        }
        return mCancelled;
    }

    public void cancel() {
        mCancelled = true;
    }
}
