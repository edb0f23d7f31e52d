package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.rentavik.lib.component.networkcomponent.rentavik.html.IDestroyableActivityLifecycleAware;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.UiSafeWebView;

/**
 * Dispatches MRAID events by id to their registered handlers on the looper
 * this handler is bound to.
 *
 * @param <T> View which fires events
 */
final class MraidEventBus<T extends MraidView & IDestroyableActivityLifecycleAware> extends Handler {
    private final static LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = MraidEventBus.class.getSimpleName();

    private final T mMraidView;
    /**
     * All registered events by id
     */
    private final SparseArray<MraidEvent> mEventsCache = new SparseArray<MraidEvent>();

    private volatile boolean mCleanedUp;

    /**
     * @param mraidView View which fires events over MRAID API
     */
    MraidEventBus(final T mraidView) {
        // Binds to the calling thread's looper; that thread must have one, or Handler throws.
        this(mraidView, Looper.myLooper());
    }

    /**
     * @param mraidView Implementation specific
     * @param looper Looper on which events are handled
     */
    MraidEventBus(final T mraidView, final Looper looper) {
        super(looper);
        mMraidView = mraidView;
        registerEvents();
    }

    private void registerEvents() {
        // Ids are the message codes used by sendEvent; each id maps to exactly one event instance,
        // which is reused for every message.
        mEventsCache.put(0, new ReadyEvent());
        mEventsCache.put(1, new OpenEvent());
        mEventsCache.put(2, new CloseEvent());
        mEventsCache.put(ExpandEvent.EVENT_ID, new ExpandEvent());
        mEventsCache.put(4, new VisibilityChangedEvent());
        mEventsCache.put(5, new WindowEvent());
        mEventsCache.put(6, new PageLoadStartedEvent());
        mEventsCache.put(7, new SizePositionEvent());
        mEventsCache.put(8, new AddCalendarEvent());
        mEventsCache.put(9, new AddAssetEvent());
        mEventsCache.put(10, new ResizeEvent());
        mEventsCache.put(11, new PlayVideoEvent());
        mEventsCache.put(12, new OrientationRequestedEvent());
    }

    /**
     * Send some commands from javascript to event handler, in case when event has parameters
     * @param data
     */
    void sendEvent(final int eventId, final Object[] data) {
        // After destroy new messages are dropped; messages already queued are ignored in
        // handleMessage.
        if (!mCleanedUp) {
            obtainMessage(eventId, data).sendToTarget();
        }
    }

    /**
     * Send event which has no parameters
     * @param eventId
     */
    void sendEvent(final int eventId) {
        sendEvent(eventId, null);
    }

    void destroy() {
        mCleanedUp = true;

        // free all registered events
        final int len = mEventsCache.size();
        for (int i = 0; i < len; i++) {
            // get(i) looks up by key, not by index; it works only because the keys are 0 to 12
            // with no gaps.
            mEventsCache.get(i).cleanUp();
        }
        mEventsCache.clear();
    }

    /**{@inheritDoc}*/
    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        if (mCleanedUp) {
            return;
        }
        final MraidEvent event = mEventsCache.get(msg.what);

        try {
            // The cast assumes every MraidView is a UiSafeWebView. Events for a destroyed view are
            // dropped and logged as not registered.
            if (event != null && !((UiSafeWebView)mMraidView).wasDestroyed()) {
                event.fireEvent(mMraidView, (Object[])msg.obj);
            } else {
                LOG.logWarning(TAG, "Event with {0} is not registered", msg.what);
            }
        } catch (Exception e) {
            LOG.logThrowable(TAG, e);
        }
    }
}
