package com.rentavik.lib.ui;

import com.rentavik.lib.util.LoggerExt;

/**
 * This helper class allows to call safely listener's methods, catching and
 * logging anything the listener throws.
 */
abstract class SafeInvoker implements Runnable {

  private static final LoggerExt LOG = LoggerExt.getInstance();

  /**
   * May be null; run then does nothing.
   */
  private final IRentavikAdListener mListener;
  private final String mRentavikViewId;

  /**
   * Constructor.
   *
   * @param listener to be called
   * @param viewId view id to use in logging
   */
  SafeInvoker(IRentavikAdListener listener, String viewId) {
    mListener = listener;
    mRentavikViewId = viewId;
  }

  /**
   * Invokes the listener code if a listener is set and logs any exception it
   * throws.
   */
  @Override
  public void run() {
    if (mListener != null) {
      try {
        invoke();
      } catch(Throwable exc) {
        LOG.logError(mRentavikViewId, "Client`s IRentavikAdListener has " +
          "thrown an uncaught exception! Exception is: ");
        LOG.logThrowable(mRentavikViewId, exc);
      }
    }
  }

  /**
   * Abstract method, that invokes methods of the client`s listener.
   */
  abstract void invoke();
}
