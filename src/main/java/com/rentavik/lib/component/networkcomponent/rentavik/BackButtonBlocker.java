/*
 * Reports the back key as blocked for mBlockTime milliseconds after startBlocking is called; any
 * other key code is never blocked.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.view.KeyEvent;

class BackButtonBlocker {
    
    private final long mBlockTime;
    
    private long mStartBlockingTime;
    
    BackButtonBlocker(long blockTime) {
        mBlockTime = blockTime;
    }
    
    long getBlockTime() {
        return mBlockTime;
    }
    
    void startBlocking() {
        mStartBlockingTime = System.currentTimeMillis();
    }
    
    boolean blocked(final int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK && isBlocked();
    }
    
    private boolean isBlocked() {
        // The window is open while start plus block time is still ahead of the clock. For example,
        // a start at 10000 with a 4000 block blocks until just before 14000.
        return mStartBlockingTime + mBlockTime > System.currentTimeMillis();
    }

}
