package com.rentavik.lib.component;

import com.rentavik.lib.ui.IRentavikAdListener;

/**
 * This interface will define the adapters to know the state of the ads.
 */

public interface IInternalRentavikAdListener extends IRentavikAdListener {

  /**
   * Passes on the fullscreen info reported through IRentavikAdaptorListener.shownFullscreen.
   */
  void onShowFullscreen(final IRentavikAdaptorListener.FullscreenInfo fullscreenInfo);

  /**
   * Counterpart for dismissedFullscreen.
   */
  void onHideFullscreen(final IRentavikAdaptorListener.FullscreenInfo fullscreenInfo);
}
