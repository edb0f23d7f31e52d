package com.rentavik.lib.component;

import android.util.AttributeSet;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.util.LoggerExt;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

/*
 * Contains and manages component queue. Provides operations for executing
 * current and next component, getting failed components, etc.
 */
public final class ComponentQueue {

    private static final String TAG = "ComponentQueue";

    private static final LoggerExt LOG = LoggerExt.getInstance();

    final LinkedList<ComponentQueueElement> mQueueElements;

    final RentavikView mRentavikView;

    final RequestData mFullRequestData;

    private final AttributeSet mAttributes;

    private boolean mIsStopped;

    /**
     * Collector of failed to show components shared between different execution sessions.
     */
    Set<FailedToShow> mFailedToShow;

    /*
     * Handles component lifecycle from sucessful starting to stopping.
     */
    private final IAdaptorController.IComponentQueueLifecycleListener mLcListener = new IAdaptorController.IComponentQueueLifecycleListener() {

        @Override
        public void failedToShow(List<FailedToShow> failedComponents) {
            // After a failure the queue moves straight to the next element; execute() either
            // starts it or asks for a new server request.
            handleFailedItems(failedComponents);
            LOG.logInfo(TAG, "Component was failed to show! Moving to next one...");
            printFailedToShowComponents();
            execute();
        }

        @Override
        public void successToshow(List<FailedToShow> failedComponents) {
            // On success the queue stays where it is; the elements left are only logged.
            handleFailedItems(failedComponents);
            printUnshownComponents();
            printFailedToShowComponents();
            LOG.logInfo(TAG, "Component showing was tracked on server, stopping queue execution...");
        }

        private void handleFailedItems(List<FailedToShow> failedComponents) {
            // Throws instead of dropping the failures when no collector was set.
            if (mFailedToShow == null) {
                throw new IllegalArgumentException ("Can not precess queue without parent failed to show collector!");
            }

            if (!failedComponents.isEmpty()) {
                mFailedToShow.addAll(failedComponents);
            }
        }

        @Override
        public void startAutorefreshByParam(int intervalAutofresh) {
            // Requires mComponentQueueListener to be set.
            mComponentQueueListener.scheduleRequest(intervalAutofresh);
        }
    };

    /**
     * Current component that has to be shown in particular {@link RentavikView}.
     * It is changed by {@link #execute()} method.
     *
     *
     * It can be null at any time.
     */
    IAdaptorController  mCurrentComponentController;

    IQueueComponentListener mComponentQueueListener;

    private IRentavikAdListener mRentavikAdListener;

    public ComponentQueue(Collection<ComponentQueueElement> components,
            RequestData fullRequestData, RentavikView parent,
            AttributeSet attributes) {

        // precondition checks
        Assert.assertNotNull("Queue components can not be null!", components);
        Assert.assertNotNull("Queue fullRequestData can not be null!",
                fullRequestData);
        Assert.assertNotNull("Parent can not be null!", parent);

        this.mRentavikView = parent;
        this.mAttributes = attributes;
        this.mFullRequestData = fullRequestData;
        mQueueElements = new LinkedList<ComponentQueueElement>(components);
    }

    /***
     * Initialize and start the next component with current {@link RentavikView} as a visual context for this
     * component. If there are no more components, asks the listener to re-request server.
     */
    public final void execute() {
        LOG.logInfo(TAG, "Executing main queue...");

        // Polls elements off the queue; a consumed element is never retried by this queue.
        mCurrentComponentController = getController();

        if (mCurrentComponentController != null) {
            if (!mIsStopped) {
                configureCurrentComponent();
                notifyComponentChange();
                mCurrentComponentController.start();
            } else {
                LOG.logInfo(TAG, "Queue was stopped because of banner destruction.");
            }
        } else {
            LOG.logInfo(TAG, "No more components in queue.");
            // An empty or exhausted queue that is not stopped hands control back to the listener, so
            // the listener must be set before execute().
            if (!mIsStopped) {
                mComponentQueueListener.rerequestServer();
            }
        }
    }

    /**
     * Returns next controller from queue, if there is no such return null. Elements whose controller
     * can not be created are added to failed collector.
     *
     * @return initialized AdaptorController or null.
     */
    private IAdaptorController  getController() {

        ComponentQueueElement  queueElement = null;
        IAdaptorController  controller = null;

        // Elements whose controller is null are logged as failures and skipped until one works or
        // the queue is stopped.
        while ((queueElement = mQueueElements.poll()) != null) {

            Map<String, Object> args = createControllerParameters(queueElement);

            controller = queueElement.getController(args) ;

            // When stopped, returns even a null controller so a stopped queue does not record more
            // failures or ask the server again.
            if (controller != null || mIsStopped) {
                return controller;
            } else {
                // adding component whose controller could not be created
                mFailedToShow.add(new FailedToShow(mFullRequestData.getPublisher(),
                        mFullRequestData.getZone(), queueElement.getAdvertise().getCrid()));
                LOG.logInfo(TAG, "{0} has been added to failed collector.", queueElement
                        .toString());
            }
        }

        return controller;
    }

    private Map<String, Object> createControllerParameters(final ComponentQueueElement queueElement) {
        // Controllers receive only "context" and "advertise".
        Map<String, Object>  args = new HashMap<String, Object>(5);

        args.put("context", mRentavikView.getContext());
        args.put("advertise", queueElement.getAdvertise());

        return args;
    }

    /**
     * Logs components left in queue.
     */
    void printUnshownComponents() {
        if (!mQueueElements.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (ComponentQueueElement comp : mQueueElements) {
                sb.append(comp.toString());
            }
            LOG.logInfo(TAG, "Components that were not shown "
                    + "because one of them had been already shown successfully: {0}",
                    sb.toString());
        } else {
            LOG.logInfo(TAG, "All advertise components were handled.");
        }
    }

    /**
     * Logs failed to show components, one per line.
     */
    void printFailedToShowComponents() {
        if (!mFailedToShow.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (FailedToShow comp : mFailedToShow) {
                 sb.append(comp.toString()).append("\n");
            }
            LOG.logInfo(TAG, "Failed to show components are: {0}", sb.toString());
        }
    }

    /**
     * Sets all fields for current controller necessary for execution.
     */
    private void configureCurrentComponent() {
        // Everything is set before start(), so the controller has its parent, data and listeners
        // when it starts.
        mCurrentComponentController.setParent(mRentavikView);
        mCurrentComponentController.setXMLAttributes(mAttributes);
        mCurrentComponentController.setRequestData(mFullRequestData);
        mCurrentComponentController.setLifeCycleListener(mLcListener);
        mCurrentComponentController.setBursltlyAdListener(mRentavikAdListener);
    }

    private void notifyComponentChange() {
        if (mComponentQueueListener != null ) {
            mComponentQueueListener.componentChanged(mCurrentComponentController);
        }
    }

    public Set<FailedToShow> getFaildToShowCollector() {
        return this.mFailedToShow;
    }

    /**
     * Use it very carefully!
     *
     * Note that this method set new collector WITHOUT add old failed to show components!
     *
     * @param newCollector
     */
    public void setFaildToShowCollector(Set<FailedToShow> newCollector) {
        this.mFailedToShow = newCollector;
        LOG.logInfo(TAG, "New failed to show items collector was set");
    }

    /**
     * Returns current component which is going to be started (if start() method
     * wasn't executed) or current started.
     *
     * @return current controller or null.
     */
    IAdaptorController  getCurrentComponent () {
        return mCurrentComponentController;
    }

    public void setComponentChangeListener(
            IQueueComponentListener componentChangeListener) {
        this.mComponentQueueListener = componentChangeListener;
    }

    public void setRentavikAdListener(IRentavikAdListener adListener) {
        this.mRentavikAdListener = adListener;
    }

    public void stopQueue () {
        // The flag covers a controller already polled; clearing the list makes later polls end at
        // once.
        mIsStopped = true;
        // remove components that were not started yet
        mQueueElements.clear();
    }

    public static interface IQueueComponentListener {
        public void componentChanged(IAdaptorController current);

        public void rerequestServer();

        void scheduleRequest(int autoflesh);

    }
}
