package com.rentavik.lib.ui;

/**
 * All error codes.
 */
public enum LastRentavikError {

  /** No error. */
  OK,

  /** Request to Rentavik server was throttled and was rejected because of that. */
  THROTTLE,

  /** Rentavik server didn't return ad for current request. */
  NO_FILL,

  /** Cached data has expired. */
  CACHE_EXPIRED,

  /** Request to the Rentavik server has timed out. */
  REQUEST_TIMED_OUT,

  /** Error occurred while processing params. */
  ERROR_PROCESSING_PARAMS

}
