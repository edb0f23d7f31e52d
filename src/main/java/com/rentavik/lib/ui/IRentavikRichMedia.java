package com.rentavik.lib.ui;

/**
 * Rich media which displayed by RentavikView can be expanded, collapsed, hidden or shown.
 */
public interface IRentavikRichMedia {

  /**
   * RentavikView will notify client about view's size changes so he may perform respective actions.
   * @param oldSize old ad view size.
   * @param newSize new ad view size.
   */
  void viewDidChangeSize(final AdSize oldSize, final AdSize newSize);

  /**
   * RentavikView will notify client when on hide content.
   */
  void onHide();

  /**
   * RentavikView will notify client when on show content.
   */
  void onShow();

  /**
   * RentavikView will notify client when on expand content.
   * @param videoComplete identify if user has finished watching video.
   */
  void onExpand(boolean videoComplete);

  /**
   * RentavikView will notify client when on collapse content.
   */
  void onCollapse();
}
