/*
 * Holder that records the last error and view state pushed through the listener interface so they
 * can be read back later; both start as null.
 */
package com.rentavik.lib.ui;

final class ErrorAndState implements IErrorAndStateListener {

  private LastRentavikError mLastError;
  private RentavikViewState mViewState;

  @Override
  public void setLastError(LastRentavikError lastError) {
    mLastError = lastError;
  }

  @Override
  public void setRentavikViewState(RentavikViewState state) {
    mViewState = state;
  }

  LastRentavikError getLastError() {
    return mLastError;
  }

  RentavikViewState getViewState() {
    return mViewState;
  }

}
