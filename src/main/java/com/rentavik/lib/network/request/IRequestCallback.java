/*
 * Request hooks: pre-execution, success and failure in Ui and InBackground forms, and no
 * connection.
 */
package com.rentavik.lib.network.request;

public interface IRequestCallback<T> {

    void onSuccessUi(T param);

    void onFailUi(T param);

    void preExecute();

    void onFailInBackground(T processResult);

    void onSuccessInBackground(T processResult);

    void onNoConnection();
}
