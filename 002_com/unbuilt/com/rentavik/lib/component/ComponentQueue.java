package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.LoggerExt;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

/**
 * Helper class to contain information about adaptors in queue and provide execution of it.
 */
public final class ComponentQueue {

    public static final String RESPONSE_SAVER = "responseSaver";
    public static final String ADVERTISE = "advertise";
    public static final String CONTEXT = "context";

    private static final String TAG = "ComponentQueue";
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /** Queue elements left to execute */
    final LinkedList<ComponentQueueElement> mQueueElements;

    /** Collector of failed networks to show */
    Set<FailedToShow> mFailedToShow;

    /** Parent view of the queue components */
    final RentavikView mRentavikView;

    final RequestData mFullRequestData;

    IAdaptorController mCurrentComponentController;

    IQueueComponentListener mComponentQueueListener;

    /** Client targeting params passed to every controller */
    private Map<String, String> mClientTargetingParams;

    private Map<String, Map<String, ?>> mCustomNetworkParams;

    private boolean mIsStopped;

    private IInternalRentavikAdListener mRentavikAdListener;
    ComponentQueueElement mCurrentElement;
    ResponseSaver<ResponseBean> mResponseSaver;

    /**
     * Public constructor that should be used to build queue
     *
     * @param components
     * @param fullRequestData
     * @param parent
     * @param responseSaver
     */
    public ComponentQueue(final Collection<ComponentQueueElement> components, final RequestData fullRequestData,
            final RentavikView parent, final ResponseSaver<ResponseBean> responseSaver) {
        // These checks come from junit's Assert and throw an AssertionFailedError rather than an
        // IllegalArgumentException.
        Assert.assertNotNull("Queue components can not be null!", components);
        Assert.assertNotNull("Queue fullRequestData can not be null!", fullRequestData);
        Assert.assertNotNull("Parent can not be null!", parent);

        mRentavikView = parent;
        mFullRequestData = fullRequestData;
        // The components are copied, so polling the queue never changes the caller's collection.
        mQueueElements = new LinkedList<ComponentQueueElement>(components);
        mResponseSaver = responseSaver;
    }

    /**
     * Starts to execute current queue
     */
    public void execute() {
        LOG.logInfo(TAG, "Executing main queue...");

        // Once stopQueue has run, execute does nothing, even when a pending failure callback
        // triggers it.
        if (!mIsStopped) {
            mCurrentComponentController = getController();

            if (mCurrentComponentController != null) {
                // Listeners must be attached before start, because start can report back through
                // mLcListener at once.
                configureCurrentComponent();

                //at this state we can be sure that component was set
                notifyComponentChange();

                mCurrentComponentController.start();

            } else {
                LOG.logInfo(TAG, "No more components in queue.");

                // we have finished working - no more components
                // lets re-request server
                mComponentQueueListener.rerequestServer();
            }
        } else {
            LOG.logInfo(TAG, "Queue was stopped.");
        }
    }

    /**
     * Gets first matching controller for queue elements that comes first
     *
     * @return
     *      controller instance
     */
    private IAdaptorController getController() {
        IAdaptorController controller = null;

        // Each poll removes the element for good, so mCurrentElement ends up null when the queue
        // runs out.
        while ((mCurrentElement = mQueueElements.poll()) != null) {
            Map<String, Object> args = createControllerParameters();

            controller = mCurrentElement.getController(args);

            if (controller != null) {
                // that means we have found
                final String networkName = controller.getNetworkName();
                // Both mCustomNetworkParams and mFailedToShow must be set before execute, or a
                // found or missing controller throws a NullPointerException.
                controller.setCustomNetworkParams(mCustomNetworkParams.get(networkName));
                controller.setClientTargetParams(mClientTargetingParams);
                break;
            } else {
                // got null back
                // that means we could not get controller for this element
                // so try another...
                mFailedToShow.add(new FailedToShow(mFullRequestData.getPublisher(), mFullRequestData.getZone(),
                        mCurrentElement.getCreativeData().getCrid()));
                // Elements that cannot build a controller are skipped within the same execute
                // call, without starting anything.
                LOG.logInfo(TAG, "{0} has been added to failed collector.", mCurrentElement);
            }
        }

        return controller;
    }

    /**
     * @return
     *      map with initializing parameters
     */
    private Map<String, Object> createControllerParameters() {
        // Holds three entries; ComponentQueueElement reads the context and response saver keys
        // from it.
        Map<String, Object> args = new HashMap<String, Object>(5);
        args.put(CONTEXT, mRentavikView.getContext());
        args.put(ADVERTISE, mCurrentElement.getCreativeData());
        args.put(RESPONSE_SAVER, mResponseSaver);
        return args;
    }

    void printUnshownComponents() {
        if (!mQueueElements.isEmpty()) {
            StringBuilder sb = new StringBuilder();

            for (ComponentQueueElement comp : mQueueElements) {
                sb.append(comp.toString());
            }

            LOG.logInfo(TAG, "Components that were not shown because one of them had been already shown successfully: {0}", sb);

        } else {
            LOG.logInfo(TAG, "All advertise components were handled.");
        }
    }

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
     * 1. Set listener for current component <br>
     * 2. sets {@link RentavikView} implementation as parent of current component
     */
    private void configureCurrentComponent() {
        mCurrentComponentController.setParent(mRentavikView);
        mCurrentComponentController.setLifeCycleListener(mLcListener);
        mCurrentComponentController.setBursltlyAdListener(mRentavikAdListener);
    }

    private void notifyComponentChange() {
        if (mComponentQueueListener != null) {
            mComponentQueueListener.componentChanged(mCurrentComponentController);
        }
    }

    /**
     * Failure moves on to the next element by calling execute again, so one execute chain walks
     * the queue until a success or an empty queue.
     */
    private final IAdaptorController.IComponentQueueLifecycleListener mLcListener = new IAdaptorController.IComponentQueueLifecycleListener() {

        @Override
        public void failedToShow(final List<FailedToShow> failed) {
            // Failed items are merged before execute runs, so the re-request after the last
            // element sees every failure.
            handleFailedItems(failed);
            // move to the next queue element
            LOG.logInfo(TAG, "Component was failed to show! Moving to next one...");
            printFailedToShowComponents();
            execute();
        }

        @Override
        public void successToshow(final List<FailedToShow> failed) {
            handleFailedItems(failed);
            printUnshownComponents();
            // debug reasons
            printFailedToShowComponents();
            // on success we have nothing to do - that's all
            LOG.logInfo(TAG, "Component showing was tracked on server, stopping queue execution...");
        }

        /**
         * 1. Makes consistency checks for failed items list and given collector. <br>
         * 2. Copies all given to the collector only if it contains something.
         *
         * @param failed
         *            - collection to merge
         */
        private void handleFailedItems(final List<FailedToShow> failed) {
            if (mFailedToShow == null) {
                // Thrown when no collector was set through setFaildToShowCollector.
                throw new IllegalArgumentException("Can not precess queue without parent failed to show collector!");
            }
            // copy all failed not shown items to parents queue collector
            if (!failed.isEmpty()) {
                mFailedToShow.addAll(failed);
            }
        }

        @Override
        public void startAutorefreshByParam(int sessionLength) {
            mComponentQueueListener.scheduleRequest(sessionLength);
        }
    };

    /* Getters & setters */
    public Set<FailedToShow> getFaildToShowCollector() {
        return mFailedToShow;
    }

    /**
     * Set new failed to show collector for this queue. <br>
     * Can be used for merge complex child-parent structure of queue to one failed to show collector.
     *
     * @param newCollector
     */
    public void setFaildToShowCollector(final Set<FailedToShow> newCollector) {
        // Sharing one set between several queues collects all of their failures in one place.
        mFailedToShow = newCollector;
        LOG.logInfo(TAG, "New failed to show items collector was set");
    }

    IAdaptorController getCurrentComponent() {
        return mCurrentComponentController;
    }

    public void setComponentChangeListener(IQueueComponentListener componentChangeListener) {
        mComponentQueueListener = componentChangeListener;
    }

    public void setExplicitParams(final Map<String, String> clientTargetParams) {
        mClientTargetingParams = clientTargetParams;
    }

    public void setCustomNetworkParams(Map<String, Map<String, ?>> customNetworkParams) {
        mCustomNetworkParams = customNetworkParams;
    }

    public void setRentavikAdListener(IInternalRentavikAdListener listener) {
        mRentavikAdListener = listener;
    }

    public void stopQueue() {
        mIsStopped = true;
        // Elements not yet started are dropped, so a later execute could not reach them even
        // without the stopped flag.
        mQueueElements.clear();
        if (mCurrentComponentController != null) {
            mCurrentComponentController.stop();
        }
    }

    public interface IQueueComponentListener {
        void componentChanged(IAdaptorController currentComponent);

        void rerequestServer();

        void scheduleRequest(int sessionLength);
    }
}
