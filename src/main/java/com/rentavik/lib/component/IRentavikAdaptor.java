package com.rentavik.lib.component;

import android.view.View;

import java.util.Map;

/**
 * This is the main Rentavik SDK interface implemented by any wrapper for possible ad network to be a
 * part of Rentavik SDK.
 * Rentavik SDK will create every ad network wrapper by using factory that should Implement
 * IAdaptorFactory interface.
 *
 * All network specific errors should be thrown as {@link Exception} from or passed to
 * {@link IRentavikAdaptorListener} instance.
 * All Rentavik code touching these adaptors should be wrapped by check of network specific
 * exceptions.
 *
 */
public interface IRentavikAdaptor {

  public enum AdaptorAction {
    /**
     * Each action maps to a string code returned by getCode.
     */
    PRECACHE_INTERSTITIAL("precacheInterstitial");

    private final String mCode;

    private AdaptorAction(final String code) {
      this.mCode = code;
    }

    public String getCode() {
      return mCode;
    }
  }

  /**
   * This enum represents codes when the adapter can be finished.
   */
  public enum TransactionCode {
    /**
     * This is success completing.
     */
    CODE_SUCCESS(0),
    /**
     * The adapter failed to procees some transaction.
     */
    CODE_FAILED(-1),
    /**
     * The adapter cancelled processing of some transaction .
     */
    CODE_CANCELLED(-2);

    private final int mCode;

    /**
     * The private constructor of the TransactionCode.
     * @param c code
     */
    private TransactionCode(final int c) {
      this.mCode = c;
    }

    /**
     * This method returns the code of the TransactionCode.
     * @return the code of the TransactionCode
     */
    public int getCode() {
      return mCode;
    }
  }

  /**
   * This enum represents the types of ad that can be redered by creative.
   */
  public enum RentavikAdType {
      /**
       * This is banner ad type.
       */
      BANNER_AD_TYPE(0),
      /**
       * This is interstitial ad type.
       */
      INTERSTITIAL_AD_TYPE(1),
      /**
       * This is unknow ad type
       */
      UNKNOWN_AD_TYPE(-1);

      private final int mCode;

      /**
       * The private constructor of the RentavikAdType.
       * @param c code
       */
      private RentavikAdType(final int c) {
        this.mCode = c;
      }

      /**
       * This method returns the code of the RentavikAdType.
       * @return the code of the RentavikAdType
       */
      public int getCode() {
        return mCode;
      }
  }
  /**
   * Method is called to initiate all network required transaction for new ad.
   * After the transaction has finished with success or failure or has cancelled adaptor
   * must call {@link IRentavikAdaptor#endTransaction(TransactionCode)} method for finishing it.
   *
   * @param params initialization parameters.
   *
   * @throws IllegalArgumentException if incorrect parameters are passed
   */
  void startTransaction(Map<String, ?> params) throws IllegalArgumentException;

  /**
   * Adaptor will be destroyed after this call. It needs to release all
   * resources and object references so GC can free any associated memory.
   *
   * This method should be always called for proper lifetime management
   */
  void destroy();

  /**
   * This method notifies adaptor that client has paused it.
   * The adaptor should stop transactions if any and stop ad view
   */
  void pause();


  /**
   * This method notifies adaptor that client has stopped it.
   * The adaptor should stop its View and unregister all listeners.
   * This adaptor will be never used any more
   */
  void stop();

  /**
   * This method notifies adaptor that client has resumed its work and
   * adaptor will be used for it - adaptor should be in same state as it was before pause
   */
  void resume();

  /**
   * Method should not allow any blocking calls, so if network makes blocking call while
   * creating the ad view it should be moved to background execution code and View should be
   * constructed incrementally in UI Thread.
   *
   * @return View to show to user. If null is returned - it is treated as
   *         error condition.
   */
  View getNewAd();

  /**
   * Method should not allow any blocking calls, so if network makes blocking call while
   * creating the ad view it should be moved to background execution code and View should be
   * constructed incrementally in UI Thread.
   *
   * @return View to show to user. If null is returned - it is treated as
   *         error condition.
   */
  View precacheAd();

  /**
   * This method is used to set the listener that listens to events from the network.
   * All listeners should be called from UI thread
   */
  void setAdaptorListener(IRentavikAdaptorListener listener);

  /**
   * This method returns the network name should match publisher entry.
   * @return NetworkName name of the network.
   */
  String getNetworkName();

  /**
   * This method can be called by the adaptor controller when ad view session is started.
   * (e.g. onStart() of activity).
   */
  void startViewSession();

  /**
   * This method can be called by the adaptor controller when ad view session is finished.
   * (e.g. onStop() of activity).
   */
  void endViewSession();

  /**
   * This method checks if the adaptor supports the certain feature.
   * Please note that the response from the method should ideally never
   * change for certain adaptor
   *
   * @param flag the feature that is required
   * @return true if the adaptor supplies the required feature
   */
  boolean supports(String flag);
  /**
   * Method can be used for returning the type of ad that could be rendered by the creative.
   * @return {@link RentavikAdType} or null if the adaptor cannot get the type of ad at this moment
   */
  RentavikAdType getAdType();

  /**
   * This method is invoked when ad caching should be started.
   */
  void precacheInterstitialAd();

  /**
   * This method is invoked when ad is being precached and client wants to show it.
   */
  void showPrecachedInterstitialAd();

  /**
   * This method can be used in precacheAd() method for getting the info about completing
   * transaction procees.
   * @param transactionCode completing of transaction
   */
  void endTransaction(final TransactionCode transactionCode);
}
