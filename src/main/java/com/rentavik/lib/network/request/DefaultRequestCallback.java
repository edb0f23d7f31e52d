/*
 * No-op implementation of every IRequestCallback method, so a subclass overrides only the
 * callbacks it needs.
 */
package com.rentavik.lib.network.request;

public class DefaultRequestCallback<T> implements IRequestCallback<T> {

    @Override
    public void onFailUi(T param) {
    }

    @Override
    public void onSuccessUi(T param) {
    }

    @Override
    public void preExecute() {
    }

    @Override
    public void onFailInBackground(T processResult) {
    }

    @Override
    public void onSuccessInBackground(T processResult) {
    }

    @Override
    public void onNoConnection() {
    }

}
