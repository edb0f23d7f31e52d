package com.rentavik.lib.currency.request;

import android.os.Handler;
import android.os.Looper;

import com.rentavik.lib.currency.AccountInfo;
import com.rentavik.lib.currency.BalanceUpdateInfo;
import com.rentavik.lib.currency.UserAccount;
import com.rentavik.lib.feature.currency.ICurrencyListener;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Encapsulates processing of different currency requests and handlers.
 * 
 * 
 */
public final class CurrencyRequester {
  private static final int NANOS_IN_SEC = 1000000000;

  private static final LoggerExt LOG = LoggerExt.getInstance();

  /**
   * In seconds, compared against whole seconds elapsed in isThrottled.
   */
  private static final int THROTTLE_INTERVAL = 10;

  private static final String TAG =
    CurrencyRequester.class.getSimpleName();

  /**
   * Static, so throttling is shared by every requester instance. Access goes through the
   * synchronized static isThrottled.
   */
  private static final Map<String, Long> THROTTLE_MAP =
    new HashMap<String, Long>(5);

  final Lock mResetLock = new ReentrantLock();

  final Condition mResetLockCondition = mResetLock.newCondition();

  // executor for background process
  Executor mExecutor = Executors.newSingleThreadExecutor();

  // list of listeners to report to
  final List<ICurrencyListener> mListeners;

  // handler for UI thread
  final Handler mUIHandler = new Handler(Looper.getMainLooper());

  /**
   * Default constructor.
   * 
   * @param listeners
   *            list of installed by developer listeners to report to, which
   *            wants to receive a request callback response results.
   */
  public CurrencyRequester(final List<ICurrencyListener> listeners) {
    this.mListeners = listeners;
  }

  /**
   * Executes currency request for link account for user.
   * 
   * @param userAccount
   *            a user's account object which request is executed for.
   * @param newAccount
   *            a user's info about account which request is executed for.
   */
  public void requestLinkAccount(final UserAccount userAccount,
                                 final AccountInfo newAccount) {

    mExecutor.execute(new Runnable() {

      @Override
      public void run() {
        mUIHandler.post(new RequestLinkAccountRunnable(userAccount, newAccount));
      }
    });

  }

  /**
   * Executes currency request for update user balance with new account info.
   * 
   * @param userAccount
   *            a user's account object which request is executed for.
   * @param info
   *            a user's info about account which request is executed for.
   */
  public void requestBalanceUpdate(final UserAccount userAccount,
                                   final AccountInfo info) {

    // A throttled call makes no server request. Listeners still get a success callback built from
    // the locally held balances.
    if (isThrottled(info)) {
      notifySuccess(BalanceUpdateInfo.createFrom(userAccount
        .getAllCurrencyAccounts()));
    } else {
      mExecutor.execute(new Runnable() {

        @Override
        public void run() {
          mUIHandler.post(new RequestBalanceUpdateRunnable(userAccount, info,
            mListeners));
        }
      });
    }
  }

  /**
   * Executes currency request for reset user balance of account.
   * 
   * @param info
   *            a user's info about account which request is executed for.
   */
  public void requestBalanceReset(final AccountInfo info) {

    // Runs on the single executor thread. That thread blocks until the reset finishes, so later
    // requests queued on the executor wait behind it.
    mExecutor.execute(new Runnable() {

      volatile boolean mResetFinished;

      @Override
      public void run() {
        try {
          // Locked before posting, so onResetFinished cannot signal before this thread is waiting.
          // awaitUninterruptibly releases the lock while waiting.
          mResetLock.lock();

          mUIHandler.post(new RequestBalanceResetRunnable(info, mListeners) {

            @Override
            protected void onResetFinished() {
              super.onResetFinished();
              mResetFinished = true;
              try {
                mResetLock.lock();
                mResetLockCondition.signalAll();
              } finally {
                mResetLock.unlock();
              }
            }
          });

          // The loop guards against spurious wakeups. If onResetFinished is never called, the
          // executor thread stays blocked forever.
          while (!mResetFinished) {
            mResetLockCondition.awaitUninterruptibly();
          }

        } finally {
          mResetLock.unlock();
        }
      }
    });
  }

  /**
   * Notifies all installed listeners about successful balance updating.
   * 
   * @param event
   *            a set of current currency accounts state.
   */
  private void notifySuccess(final Map<String, BalanceUpdateInfo> event) {
    notifyListeners(event, true);
  }

  /**
   * Notifies all installed listeners about 1)current balance only or 2)current
   * balance and amount changes series.
   * 
   * @param event
   *            a set of current currency accounts state.
   * @param succeeded
   *            a boolean flag which indicates true - notification about
   *            successful updating of balance, false - notification about
   *            failed balance updating).
   */
  private void notifyListeners(final Map<String, BalanceUpdateInfo> event,
                               final boolean succeeded) {
    // The catch wraps the whole loop, so one listener that throws stops later listeners from being
    // notified.
    if (!mListeners.isEmpty()) {
      try {
        for (ICurrencyListener listener : new ArrayList<ICurrencyListener>(mListeners)) {
          if (!succeeded) {
            listener.didFailToUpdateBalance(event);
          } else {
            listener.didUpdateBalance(event);
          }
        }
      } catch (Exception exception) {
        LOG.logThrowable(TAG, exception);
      }
    }
  }

  /**
   * Checks whether an update request for current user and publisher was
   * already made less than {@link #THROTTLE_INTERVAL} seconds ago, storing
   * the request time in the cache map.
   * 
   * @param accInfo
   *            a user currency account info bean object.
   * @return true if the request is throttled and must not be executed, false
   *         otherwise.
   */
  private static synchronized boolean isThrottled(final AccountInfo accInfo) {
    // The key concatenates user id and publisher id with no separator. Different pairs can
    // therefore collide, for example "ab"+"c" and "a"+"bc".
    String key = accInfo.getUserId() + accInfo.getPubId();
    Long requestTime = THROTTLE_MAP.get(key);

    if (requestTime == null) {
      THROTTLE_MAP.put(key, Long.valueOf(System.nanoTime()));
      return false;
    } else {
      long now = System.nanoTime();
      // Elapsed time is truncated to whole seconds. 10.9 s counts as 10, so a request is blocked
      // until more than 10 full seconds have passed. With nanoTime this means at least 11 s.
      long passed = (now - requestTime) / NANOS_IN_SEC;
      if (passed > THROTTLE_INTERVAL) {
        // The entry is removed rather than refreshed. The next call then sees no entry, records a
        // new time and is allowed through.
        THROTTLE_MAP.remove(key);
        return false;
      }
      LOG.logDebug(TAG,
          "Update balance request for {0} user is throttled!", accInfo);
      return true;
    }
  }

}
