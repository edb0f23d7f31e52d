/*
 * Holds a cache time-to-live in milliseconds as an atomic long that config updates can change,
 * either directly in milliseconds or as a day count given as text, with the constructor value kept
 * as the default.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import com.rentavik.lib.util.CacheUtils;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.concurrent.atomic.AtomicLong;

public final class DayBasedCacheTimer extends AtomicLong {
    
    private final static LoggerExt LOG = LoggerExt.getInstance();
    private final static String TAG = "DayBasedCacheTimer";
    
    /** serialVersionUID of classe. */
    private static final long serialVersionUID = 6806126616036020970L;
    
    private final Long mDefaultValue;

    /**
     * The initial value is also the default restored when the config has no TTL.
     */
    public DayBasedCacheTimer(Long initital) {
        set(initital);
        
        mDefaultValue = initital;
    }

    public void setNewTTLValue(Long newValue) {
        if (newValue != null) {
            this.set(newValue);
        }
    }
    
    /**
     * The text is read as whole days and stored as milliseconds; the current TTL, converted to
     * days, is passed to Utils.getIntValue with it. Null restores the constructor default.
     */
    public void setNewTTLValue(String newValue) {
        if (newValue != null) {
            int currectValue = CacheUtils.getDaysFromMillis(get());
            Integer intValue = Utils.getIntValue(newValue, currectValue);
            set(CacheUtils.getMillisFromDays(intValue));
            LOG.logInfo(TAG, "Time based cache ttl set to {0} days", intValue);
        } else {
            LOG.logInfo(TAG, "No time based ttl in config from server, setting default value {0}ms", mDefaultValue);
            set(mDefaultValue);
        }
    }
}
