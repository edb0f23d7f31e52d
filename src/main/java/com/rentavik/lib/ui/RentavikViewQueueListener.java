/*
 * Receives queue events from ComponentQueue and forwards them to a weakly held RentavikView, doing
 * nothing once the view has been collected. The precache flag is captured at creation and
 * reapplied to restarted requests and to each new component. Rerequests and rescheduling are also
 * skipped once the view reports it is destroyed, but component changes are still forwarded.
 */
package com.rentavik.lib.ui;

import com.rentavik.lib.component.ComponentQueue;
import com.rentavik.lib.component.IAdaptorController;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class RentavikViewQueueListener
  implements ComponentQueue.IQueueComponentListener {

  private final Reference<RentavikView> mBview;
  private final boolean mPrecacheRequest;

  RentavikViewQueueListener(final RentavikView bView) {
    mBview = new WeakReference<RentavikView>(bView);
    mPrecacheRequest = bView.isPrecacheRequest();
  }

  @Override
  public void rerequestServer() {
    final RentavikView bView = mBview.get();
    if (bView == null) {
      return;
    }
    if (!bView.isDestroyed()) {
      bView.restartRequest(mPrecacheRequest);
    }
  }

  @Override
  public void scheduleRequest(final int newSessionLength) {
    final RentavikView bView = mBview.get();
    if (bView == null) {
      return;
    }
    if (!bView.isDestroyed()) {
      // Session length comes in seconds, the refresh interval is set in milliseconds.
      bView.setServerSideRefreshInterval(newSessionLength * 1000);
    }
  }
  
  @Override
  public void componentChanged(final IAdaptorController newComponent) {
    final RentavikView bView = mBview.get();
    if (bView == null) {
      return;
    }
    newComponent.setPrefetchedRequest(mPrecacheRequest);
    bView.setActiveController(newComponent);
  }

}
