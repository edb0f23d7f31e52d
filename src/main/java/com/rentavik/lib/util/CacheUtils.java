package com.rentavik.lib.util;

/**
 * Class to handle cache manipulation
 */
public final class CacheUtils {

    // Hours in one day
    public static final int HOURS_IN_DAY = 24;
    // Milliseconds in one hour
    public static final long MILLIS_IN_HOUR = 3600 * 1000L;
    // Bytes in one MB
    public static final int BYTES_IN_MB = 1024 * 1024;

    private CacheUtils() {
        // this constructor is not designed for the object creation
    }

    /**
     * Return milliseconds for number of days
     * @param cacheLive days needed to live
     * @return milliseconds
     */
    public static long getMillisFromDays(int cacheLive) {
        // HOURS_IN_DAY is multiplied in int first, then widened to long by MILLIS_IN_HOUR, so
        // cacheLive * 24 must fit in an int. For example, 2 days gives 2 * 24 * 3,600,000 =
        // 172,800,000 ms.
        return cacheLive * HOURS_IN_DAY * MILLIS_IN_HOUR;
    }

    /**
     * Return days for number of milliseconds
     * @param cacheLive milliseconds for getting days from
     * @return days
     */
    public static int getDaysFromMillis(long cacheLive) {
        // Integer division truncates partial days. For example, 129,600,000 ms (36 hours) gives 1
        // day.
        return (int) (cacheLive / HOURS_IN_DAY / MILLIS_IN_HOUR);
    }    
}
