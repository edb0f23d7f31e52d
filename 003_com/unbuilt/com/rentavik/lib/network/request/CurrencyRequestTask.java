/*
 * Sends a request object to the server as JSON and turns the reply into an instance of the target
 * class, optionally running both directions through Utils encryption helpers. The request body is
 * built once in getDataToPost and cached, and the reply is decoded in convertServerResponse. The
 * task is its own callback: only onSuccessInBackground does anything, storing the parsed result in
 * mResponse. This lets executeInThisThread run doInBackground on the caller's thread and return
 * that result. The retry pause starts at one minute and doubles on each call of
 * getSleepBetweenRequestCycles.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.currency.request.RequestWrapper;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * This request is separated from zone requests, cause it has it's own unique feature - encryption.
 * 
 * @param <T>
 */
public class CurrencyRequestTask<T> extends RentavikRequestTask<T> implements IRequestCallback<T> {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String CURRENCY_REQUEST_TASK = "CurrencyRequestTask";
    /**
     * One minute in milliseconds, the starting value of mSleepInterval.
     */
    private static final int MINUTE_TIMEOUT = 1000 * (60);
    private static final String TAG = "CurrencyRequestTask";

    private static final String ENCRYPTION_KEY = "";

    /**
     * Set only by onSuccessInBackground; stays null when no successful response arrives, and
     * executeInThisThread then returns null.
     */
    T mResponse;

    private Object mRequest;
    private long mSleepInterval; // doubled before each request cycle
    private boolean mUseEncryption;
    /**
     * Cached request body; once set, later calls reuse it instead of rebuilding it from mRequest.
     */
    private String mSerializedRequest;

    /**
     * mUseEncryption keeps its default false here unless setUseEncryption is called; the request
     * cycle and host provider are left to the superclass.
     */
    public CurrencyRequestTask(String uri, Object currencyPostRequest, Class<T> convertClass) {
        super(null, uri, convertClass, CURRENCY_REQUEST_TASK);
        setUpRequestTask(currencyPostRequest);
    }

    /**
     * This constructor will use default encryption security key and uri.
     * 
     * @param currencyPostRequest
     * @param convertClass
     */
    public CurrencyRequestTask(Object currencyPostRequest, Class<T> convertClass) {
        super(null, UriConstants.CURRENCY_SECURED_POINT, convertClass, CURRENCY_REQUEST_TASK);
        mUseEncryption = true;
        setUpRequestTask(currencyPostRequest);
        setUseRequestCycle(false);
        setHostProvider(HostsProviderManager.getCurrencyProvider());
    }

    /**
     * Shared by both constructors: the task cannot be aborted, receives its own callbacks, and the
     * pause restarts at one minute.
     */
    private void setUpRequestTask(Object currencyPostRequest) {
        mRequest = currencyPostRequest;
        setCanBeAborted(false);
        setCallback(this);
        mSleepInterval = MINUTE_TIMEOUT;
    }

    @Override
    protected long getSleepBetweenRequestCycles() {
        // Doubles before returning, so the first pause is 120000 ms, the second 240000 ms, and so
        // on.
        mSleepInterval *= 2;
        return mSleepInterval;
    }

    @Override
    protected T convertServerResponse(String response) {
        if (response == null) {
            return null;
        }

        // With encryption on, every double quote is removed before decoding; plain responses are
        // parsed exactly as received.
        String responseStr = mUseEncryption ? response.replaceAll("\"", "") : response;
        if (mUseEncryption) {
            try {
                responseStr = Utils.decrypt(ENCRYPTION_KEY, responseStr);
            } catch (Exception e) {
                LOG.logThrowable(TAG, e);
            }
        }

        responseStr = removeTrailingZeroBytes(responseStr);
        return Utils.fromJson(responseStr, getTartgetClass());
    }

    /**
     * Cuts at the first char with code 0, for example "ab\0\0" becomes "ab"; a string without one
     * is returned unchanged.
     */
    private static String removeTrailingZeroBytes(String string) {
        int firsZeroByte = string.indexOf(0);
        if (firsZeroByte != -1) {
            return string.substring(0, firsZeroByte);
        }
        return string;
    }

    @Override
    protected String getDataToPost() {
        // Built only on the first call, so setUseEncryption has no effect on the body after this
        // point.
        if (mSerializedRequest == null) {
            try {
                mSerializedRequest = Utils.toJson(mRequest);
                if (mUseEncryption) {
                    mSerializedRequest = Utils.encryp(ENCRYPTION_KEY, mSerializedRequest);
                    mSerializedRequest = Utils.toJson(new RequestWrapper(mSerializedRequest));
                }
            } catch (Exception e) {
                LOG.logThrowable(TAG, e);
                // On any failure an empty body is cached, so later calls do not retry
                // serialization.
                mSerializedRequest = "";
            }
            // we need not more this reference to cc object.
            mRequest = null;
        }

        return mSerializedRequest;
    }

    /**
     * Blocks the calling thread for the whole request, including any retry pauses.
     */
    public T executeInThisThread() {
        doInBackground();
        return mResponse;
    }

    @Override
    public void onFailInBackground(T result) {
    }

    @Override
    public void onFailUi(T result) {
    }

    @Override
    public void onNoConnection() {
    }

    @Override
    public void onSuccessInBackground(T result) {
        mResponse = result;
    }

    @Override
    public void onSuccessUi(T result) {
    }

    @Override
    public void preExecute() {
    }

    /**
     * You can disable encryption on request. If encryption disabled, that will result that in one place data will be sent
     * encrypted, in another not encrypted, depending on this flag.
     * 
     * @param useEncryption
     */
    public void setUseEncryption(boolean useEncryption) {
        // Affects the body only before its first serialization, but it also changes how every
        // later response is decoded.
        this.mUseEncryption = useEncryption;
    }
}
