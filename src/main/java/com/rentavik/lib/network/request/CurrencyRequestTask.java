/*
 * Sends a request object as JSON to a currency endpoint and turns the answer into an object of the
 * given class, optionally encrypting the outgoing body and decrypting the answer with a key from
 * the settings file. The task is its own callback, so a successful result is stored in mResponse,
 * which executeInThisThread returns after running the background step on the caller's thread. The
 * outgoing body is built once and reused, and each retry wait is twice the one before.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.constants.RentavikProperties;
import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.currency.request.RequestWrapper;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public class CurrencyRequestTask<T> extends
        RentavikRequestTask<T> implements IRequestCallback<T> {

    private static final String CURRENCY_REQUEST_TASK = "CurrencyRequestTask";
    private static final int MINUTE_TIMEOUT = 60 * 1000;
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = CURRENCY_REQUEST_TASK;
    private static final String ENCRYPTION_KEY = "";
    private static final String ENCRYPTION_KEY_PROPERTY = "currency.encryption.key";

    T mResponse;
    private Object mRequest;
    private String mSerializedRequest;
    private long mSleepInterval;
    private boolean mUseEncryption;

    /**
     * Encryption stays off with this constructor unless setUseEncryption turns it on, so requests
     * and answers travel as plain JSON.
     */
    public CurrencyRequestTask(String uri, Object request, Class<T> convertClass) {
        super(null, uri, convertClass, CURRENCY_REQUEST_TASK);
        setUpRequestTask(request);

    }

    /**
     * Always posts to the secured currency point through the currency host provider, with
     * encryption on and the request cycle off.
     */
    public CurrencyRequestTask(Object request, Class<T> convertClass) {
        super(null, UriConstants.CURRENCY_SECURED_POINT, convertClass, CURRENCY_REQUEST_TASK);
        mUseEncryption = true;
        setUpRequestTask(request);
        setUseRequestCycle(false);
        setHostProvider(HostsProviderManager.getCurrencyProvider());
    }

    private void setUpRequestTask(Object request) {
        setRequest(request);
        setCanBeAborted(false);
        setCallback(this);
        mSleepInterval = MINUTE_TIMEOUT;
    }

    @Override
    protected long getSleepBetweenRequestCycles() {
        // The interval starts at one minute, so the first wait is 120,000 ms, then 240,000 ms,
        // then 480,000 ms.
        mSleepInterval *= 2;
        return mSleepInterval;
    }

    @Override
    protected T convertServerResponse(String response) {
        if (response == null) {
            return null;
        }

        String jsonResponse = response;
        if (mUseEncryption) {
            try {
                // Only the encrypted answer comes as a quoted string; a plain answer is JSON as it is.
                jsonResponse =Utils.decrypt(getEncryptionKey(), jsonResponse.replaceAll("\"", ""));
            } catch (Exception e) {
                LOG.logThrowable(TAG, e);
                return null;
            }
        }

        // Applied to both decrypted and plain answers, just before JSON parsing.
        jsonResponse = removeTrailingZeroBytes(jsonResponse);

        return Utils.fromJson(jsonResponse, getTartgetClass());
    }

    /**
     * Cuts the string off at the first zero byte, if there is one.
     * @param string the server response
     * @return the part of the string before the first zero byte
     */
    private static String removeTrailingZeroBytes(String string) {
        final int firsZeroByte = string.indexOf('\000');
        if (firsZeroByte != -1) {
            return string.substring(0, firsZeroByte);
        }
        return string;
    }

    /**
     * The key comes from the settings file; the constant stands where the setting is absent.
     */
    private static String getEncryptionKey() {
        String key = RentavikProperties.getString(ENCRYPTION_KEY_PROPERTY);
        return key != null ? key : ENCRYPTION_KEY;
    }

    @Override
    protected String getDataToPost() {
        // The body is built only on the first call; later calls, such as retries, post the same
        // string, and a failed build posts an empty string.
        if (mSerializedRequest == null) {
            try {
                mSerializedRequest = Utils.toJson(mRequest);
                if (mUseEncryption) {
                    mSerializedRequest = Utils.encryp(getEncryptionKey(), mSerializedRequest);
                    mSerializedRequest =  Utils.toJson(new RequestWrapper(mSerializedRequest));
                }
            } catch  (Exception e) {
                LOG.logThrowable(TAG, e);
                mSerializedRequest = "";
            }
            // After this, getRequest returns null, because only the serialized form is kept.
            mRequest = null;
        }
        return mSerializedRequest;
    }

    @Override
    public void onFailInBackground(T processResult) {}

    @Override
    public void onFailUi(T param) {}

    @Override
    public void onNoConnection() {}

    @Override
    public void onSuccessInBackground(T processResult) {
        mResponse = processResult;
    }

    @Override
    public void onSuccessUi(T param) {}

    @Override
    public void preExecute() {}

    /**
     * mResponse is set only through onSuccessInBackground, so this returns null unless that
     * callback ran.
     */
    public T executeInThisThread() {
        doInBackground();
        return mResponse;
    }

    protected Object getRequest() {
        return mRequest;
    }

    protected void setRequest(Object request) {
        this.mRequest = request;
    }

    /**
     * Must be called before the first getDataToPost, because the cached body keeps whatever mode
     * was in force when it was built; it also decides whether answers are decrypted.
     */
    public void setUseEncryption(boolean useEncryption) {
        mUseEncryption = useEncryption;
    }
}
