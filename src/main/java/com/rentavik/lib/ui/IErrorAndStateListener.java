package com.rentavik.lib.ui;

/**
 * RentavikView informs this listener about its last error code and current state.
 */
public interface IErrorAndStateListener {

  /**
   * Method that passes last occurred error.
   *
   * @see LastRentavikError
   * @see #setRentavikViewState(RentavikViewState)
   * @param lastError last error.
   */
  void setLastError(LastRentavikError lastError);

  /**
   * Method that passes current rentavik view state.
   *
   * @see RentavikViewState
   * @see #setLastError(LastRentavikError)
   * @param state current rentavik view state.
   */
  void setRentavikViewState(RentavikViewState state);

}
