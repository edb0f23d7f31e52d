/*
 * Combines two click listeners so a single click reaches both, with the Rentavik listener called
 * first and the client listener second.
 */
package com.rentavik.lib.ui;

import android.view.View;
import android.view.View.OnClickListener;

import com.rentavik.lib.util.LoggerExt;

final class RentavikClickWrapper implements OnClickListener {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    private static final String TAG = "RentavikClickWrapper";
    
    private final OnClickListener mRentavikListener;
    private final OnClickListener mClientListener;

    RentavikClickWrapper(OnClickListener rentavikListener, OnClickListener clientListener) {
        mRentavikListener = rentavikListener;
        mClientListener = clientListener;        
    }
    
    @Override
    public void onClick(View v) {
        // An exception from the Rentavik listener is logged and swallowed, so the client listener
        // below still runs; an exception from the client listener is not caught and reaches the
        // caller.
        try {
            mRentavikListener.onClick(v);
        } catch (Exception exception) {
            LOG.logThrowable(TAG, exception);
        }
        mClientListener.onClick(v);
    }

}
