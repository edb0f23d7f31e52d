package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.RentavikView;

import java.util.List;
import java.util.Map;

/**
 * Defines controller actions
 */
public interface IAdaptorController {

    /**
     * Selfish destruction of controller.
     */
    void destroy();

    /**
     * Resumes this controller.
     */
    void resume();

    /**
     * Sets this controller to 'paused' state.
     */
    void pause();

    /**
     * Initiate the lifecycle of controller.<br>
     * Called by {@link com.rentavik.lib.component.ComponentQueue}.
     */
    void start();

    /**
     * Shows an interstitial that had already been previously downloaded.
     */
    void showPrecachedAd();

    /**
     * @return
     *      true if the request is prefetched
     */
    boolean isPrefetchRequest();

    /**
     * Sets the rentavik request as prefetched
     */
    void setPrefetchedRequest(boolean prefetch);

    /**
     * Hides the component.
     */
    void hideComponent();

    /**
     * Shows the component.
     */
    void showComponent();

    /**
     * Stop lifecycle of controller.<br>
     * Performs stop of controller explicitly even if it is in 'paused' state
     */
    void stop();

    /**
     * Setter for specifying {@link ResponseSaver} object to be used for advertisement caching.
     *
     * @param saver
     *            ResponseSaver instance to use or null if no any saving is required.
     */
    void setResponseSaver(final ResponseSaver<ResponseBean> saver);

    /**
     * Sets a listener that should be notified about component lifecycle events
     *
     * @param listener
     *            listener instance to inform about events or null
     */
    void setLifeCycleListener(final IComponentQueueLifecycleListener listener);

    /**
     * @param parent
     *            {@link com.rentavik.lib.ui.RentavikView} to set as a root for component view
     * 
     */
    void setParent(final RentavikView parent);

    /**
     * AdaptorListener's watchdog calls stop on this adaptor when the request times out.
     */
    IRentavikAdaptor getAdaptor();

    ResponseBean.ResponseData getCurrentAdData();

    /**
     * Called by AdaptorListener whenever the adaptor reports a click.
     */
    void click();

    /**
     * Sets the Rentavik listener.
     *
     * @param adListener
     *            - the listener instance
     */
    void setBursltlyAdListener(IInternalRentavikAdListener adListener);

    /**
     * AdaptorListener forwards expand, collapse, show, hide and fullscreen events to this
     * listener, so it must be set before the adaptor starts reporting them.
     */
    IInternalRentavikAdListener getBursltlyAdListener();

    /**
     * The queue uses this name to choose the custom parameters given to setCustomNetworkParams.
     */
    String getNetworkName();

    /**
     * @return
     *      view id hash this controller created for
     */
    String getViewId();

    /**
     * The same client targeting map is given to every controller in a queue.
     */
    void setClientTargetParams(final Map<String, String> params);

    /**
     * Receives null when no custom parameters exist for this network.
     */
    void setCustomNetworkParams(final Map<String, ?> networkParams);

    /**
     * ComponentQueue lifecycle interface
     */
    interface IComponentQueueLifecycleListener {
        /**
         * Called when component was failed to show. Passes the failed to show items to the queue,
         * which merges them into its failed collector.
         *
         * @param failed
         *            - failed to show items
         */
        void failedToShow(final List<FailedToShow> failed);

        /**
         * Called when component was shown successfully. Passes the failed to show items to the queue,
         * which merges them into its failed collector.
         *
         * @param failed
         *            - failed to show items
         */
        void successToshow(final List<FailedToShow> failed);

        /**
         * Called to schedule the next request with the given session length.
         *
         * @param sessionLength
         *            session length
         */
        void startAutorefreshByParam(final int sessionLength);
    }
}
