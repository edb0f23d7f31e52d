package com.rentavik.lib.ui;

/**
 * This is component state.
 * It describes current state of RentavikView.
 */
public enum RentavikViewState {

  /** In this state component doesn't do any work. */
  IDLE,

  /** In this state component started caching of the ad. */
  PRECACHING,

  /** This state means that ad was put into cache, but user don't see it. */
  PRECACHED,

  /** In this state component started request to the server. */
  RETRIEVING,

  /** In this state we are showing ad to the user. */
  SHOWING

}
