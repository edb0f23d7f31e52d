/*
 * Runs ad components one at a time until one of them shows. execute takes elements from the front
 * of a FIFO until one yields a controller. Each element with no controller goes into the
 * failed-to-show set. The chosen controller is given the parent view, the internal lifecycle
 * listener and the ad listener, announced to the component listener, then started. The controller
 * reports back through mLcListener: a failure calls execute again for the next element, while a
 * success stops the chain. When no element is left, the component listener is asked to re-request
 * the server. The failed-to-show collector, the custom network params and the component listener
 * are dereferenced without null checks, so they must be set before execute runs.
 */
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
 * This is ComponentQueue which orchestrates execution of ComponentQueueElements.
 */
public final class ComponentQueue {
  /**
   * ComponentQueueElement.getController reads CONTEXT and RESPONSE_SAVER from the argument map. A
   * missing CONTEXT makes it return null, and RESPONSE_SAVER is used only when it is a
   * ResponseSaver.
   */
  public static final String RESPONSE_SAVER = "responseSaver";
  public static final String ADVERTISE = "advertise";
  public static final String CONTEXT = "context";

  private static final String TAG = "ComponentQueue";

  private static final LoggerExt LOG = LoggerExt.getInstance();

  /**
   * Holds the elements not yet tried, in the caller's order. poll removes the head, so each
   * element is tried at most once.
   */
  final LinkedList<ComponentQueueElement> mQueueElements;
  IAdaptorController mCurrentComponentController;
  IQueueComponentListener mComponentQueueListener;
  final RequestData mFullRequestData;
  private Map<String, String> mClientTargetingParams;
  private Map<String, Map<String, ?>> mCustomNetworkParams;
  /**
   * Boxed so that null means no mode was set; in that case controllers keep their own mode.
   */
  private Boolean mIsInterstitial;
  /**
   * The constructor never creates this set; it comes only from setFaildToShowCollector, and
   * handleFailedItems throws if it is still null.
   */
  Set<FailedToShow> mFailedToShow;
  final RentavikView mRentavikView;
  /**
   * Once true, execute only logs, and nothing here sets it back to false.
   */
  private boolean mIsStopped;
  private IInternalRentavikAdListener mRentavikAdListener;
  ComponentQueueElement mCurrentElement;
  ResponseSaver<ResponseBean> mResponseSaver;

  public ComponentQueue(final Collection<ComponentQueueElement> components,
      final RequestData fullRequestData, final RentavikView parent,
      final ResponseSaver<ResponseBean> responseSaver) {

    Assert.assertNotNull("Queue components can not be null!", components);
    Assert.assertNotNull("Queue fullRequestData can not be null!",fullRequestData);
    Assert.assertNotNull("Parent can not be null!", parent);
    mRentavikView = parent;
    mFullRequestData = fullRequestData;

    // Copies the collection, so polling never changes the caller's collection.
    mQueueElements = new LinkedList<ComponentQueueElement>(components);
    mResponseSaver = responseSaver;
  }

  public void execute() {
    LOG.logInfo(TAG, "Executing main queue...");
    // A failedToShow callback arriving after stopQueue ends here instead of starting another
    // component.
    if (!mIsStopped) {
      mCurrentComponentController = getController();
      if (mCurrentComponentController != null) {
        configureCurrentComponent();
        notifyComponentChange();
        mCurrentComponentController.start();
      } else {
        LOG.logInfo(TAG, "No more components in queue.");
        // Reached when every remaining element failed to build a controller, or the queue was
        // already empty.
        mComponentQueueListener.rerequestServer();
      }
    } else {
        LOG.logInfo(TAG, "Queue was stopped.");
    }

  }

  private IAdaptorController getController() {
    IAdaptorController controller = null;

    // The loop writes mCurrentElement, which createControllerParameters reads, so the map always
    // describes the element being tried. If every element fails, the loop leaves mCurrentElement
    // as null.
    while ((mCurrentElement = mQueueElements.poll()) != null) {
 final Map<String, Object> args = createControllerParameters();
      controller = mCurrentElement.getController(args);

      if (controller != null) {
        final String networkName = controller.getNetworkName();
        // Looks up per-network settings by the controller's network name; a network with no entry
        // gets null.
        controller.setCustomNetworkParams(mCustomNetworkParams.get(networkName));

        // The controller's interstitial mode is only overridden when setInterstitialMode was
        // called on the queue.
        if (mIsInterstitial != null) {
          controller.setInterstitialMode(mIsInterstitial);
        }
        controller.setClientTargetParams(mClientTargetingParams);
        break;
      } else {
        // The failure is recorded as publisher and zone from the request plus the creative id of
        // the failed element.
        mFailedToShow.add(new FailedToShow(mFullRequestData.getPublisher(),
            mFullRequestData.getZone(), mCurrentElement.getCreativeData().getCrid()));
        LOG.logInfo(TAG, "{0} has been added to failed collector.", mCurrentElement);
      }

    }
    return controller;
  }

  private Map<String, Object> createControllerParameters() {
    // A new map is built for each element because the creative data differs per element.
    final Map<String, Object> args = new HashMap<String, Object>(5);
    args.put(CONTEXT, mRentavikView.getContext());
    args.put(ADVERTISE, mCurrentElement.getCreativeData());
    args.put(RESPONSE_SAVER, mResponseSaver);
    return args;
  }

  /**
   * Used after a success: anything still in mQueueElements was skipped, not tried.
   */
  void printUnshownComponents() {
    final String unshownComponentsMessage =
      "Components that were not shown because one of them had been already shown successfully: {0}";

    if (!mQueueElements.isEmpty()) {
      final StringBuilder sb = new StringBuilder();
      for (final ComponentQueueElement comp : mQueueElements) {
        sb.append(comp.toString());
      }
      LOG.logInfo(TAG, unshownComponentsMessage, sb);
    } else {
      LOG.logInfo(TAG, "All advertise components were handled.");
    }
  }

  void printFailedToShowComponents() {
    if (!mFailedToShow.isEmpty()) {
      final StringBuilder sb = new StringBuilder();
      for (final FailedToShow comp : mFailedToShow) {
        sb.append(comp.toString()).append("\n");
      }
      LOG.logInfo(TAG, "Failed to show components are: {0}", sb.toString());
    }
  }

  /**
   * Passing mLcListener is what makes the controller's failure and success callbacks drive this
   * queue.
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
   * Method returns a failed to show component collector.
   *
   * @return the collector of components that failed to show.
   */
  public Set<FailedToShow> getFaildToShowCollector() {
    return mFailedToShow;
  }

  /**
   * Method sets a new failed to show component collector.
   *
   * @param newCollector the new collector of components that failed to show.
   */
  public void setFaildToShowCollector(final Set<FailedToShow> newCollector) {
    // Replaces the set that getController and handleFailedItems add to, so it should be set before
    // execute.
    this.mFailedToShow = newCollector;
    LOG.logInfo(TAG, "New failed to show items collector was set");
  }

  IAdaptorController getCurrentComponent() {
    return mCurrentComponentController;
  }

  public void setComponentChangeListener(IQueueComponentListener componentChangeListener) {
    mComponentQueueListener = componentChangeListener;
  }

  public void setExplicitParams(Map<String, String> clientTargetParams) {
    mClientTargetingParams = clientTargetParams;
  }

  public void setCustomNetworkParams(final Map<String, Map<String, ?>> customNetworkParams) {
    mCustomNetworkParams = customNetworkParams;
  }

  public void setRentavikAdListener(IInternalRentavikAdListener listener) {
    mRentavikAdListener = listener;
  }

  /**
   * This method sets the interstitial mode for all created adaptor controllers .
   * @param isInterstitial set to true if the ad to show is interstitial.
   */
  public void setInterstitialMode(final boolean isInterstitial) {
    mIsInterstitial = isInterstitial;
  }

  /**
   * Clearing the elements together with setting the flag means no later execute can pick another
   * component.
   */
  public void stopQueue() {
    mIsStopped = true;
    mQueueElements.clear();
    if (mCurrentComponentController != null) {
      mCurrentComponentController.stop();
    }
  }

  public interface IQueueComponentListener {
    void componentChanged(IAdaptorController currentComponent);

    void rerequestServer();

    void scheduleRequest(int deltaSeconds);
  }

  /**
   * Receives controller outcomes. Both outcomes merge the controller's failures into
   * mFailedToShow; only a failure moves on to the next element.
   */
  private final IAdaptorController.IComponentQueueLifecycleListener mLcListener =
  new IAdaptorController.IComponentQueueLifecycleListener() {

    @Override
    public void failedToShow(List<FailedToShow> failed) {
      handleFailedItems(failed);
      LOG.logInfo(TAG, "Component was failed to show! Moving to next one...");
      printFailedToShowComponents();
      // Re-enters the queue. For example, with three elements where the first fails, this call
      // polls the second; if none remain, rerequestServer is called.
      execute();
    }

    @Override
    public void successToshow(List<FailedToShow> failed) {
      handleFailedItems(failed);
      // Logs the elements that were never tried, because a success ends the run.
      printUnshownComponents();
      printFailedToShowComponents();
      LOG.logInfo(TAG, "Component showing was tracked on server, stopping queue execution...");
    }

    private void handleFailedItems(final java.util.List<FailedToShow> failed) {
      // Merging needs the shared collector, so a missing collector is reported as an error instead
      // of dropping the failures.
      if (mFailedToShow == null) {
        throw new IllegalArgumentException("Can not precess queue without parent failed to show collector!");
      }

      if (!failed.isEmpty()) {
        mFailedToShow.addAll(failed);
      }
    }

    @Override
    public void startAutorefreshByParam(final int delta) {
      // Forwards the server-given delay to the component listener, which owns request scheduling.
      mComponentQueueListener.scheduleRequest(delta);
    }
  };

}
