/*
 * Forwards each of its six callback events unchanged to the wrapped callback. A subclass overrides
 * only the events it needs to change and can still reach the wrapped instance through
 * getOriginalCallback.
 */
package com.rentavik.lib.network.request;

/**
 * Default request callback. Use this class when you need to override
 * one or two callback methods.
 */
public abstract class DefaultRequestCallbackWrapper<T> implements IRequestCallback<T> {

    private final IRequestCallback<T> mOriginalCallback;

    /**
     * A non-null callback is required, because every forwarding method calls it directly without a
     * check.
     */
    public DefaultRequestCallbackWrapper(IRequestCallback<T> mOriginalCallback) {
        super();
        this.mOriginalCallback = mOriginalCallback;
    }

    @Override
    public void onFailUi(T param) {
        mOriginalCallback.onFailUi(param);
    }

    @Override
    public void onSuccessUi(T param) {
        mOriginalCallback.onSuccessUi(param);
    }

    @Override
    public void preExecute() {
        mOriginalCallback.preExecute();
    }

    @Override
    public void onFailInBackground(T processResult) {
        mOriginalCallback.onFailInBackground(processResult);
    }

    @Override
    public void onSuccessInBackground(T processResult) {
        mOriginalCallback.onSuccessInBackground(processResult);
    }

    @Override
    public void onNoConnection() {
        mOriginalCallback.onNoConnection();
    }

    /**
     * @return the mOriginalCallback
     */
    public IRequestCallback<T> getOriginalCallback() {
        return mOriginalCallback;
    }

}
