/*
 * Wraps a Comparable and reports whether a given value compares as equal to it.
 */
package com.rentavik.lib.util.calendar;

final class BooleanParser<T> {

    private final Comparable<T> mCompareTo;
    
    BooleanParser(Comparable<T> compareTo) {
        mCompareTo = compareTo;
    }
    
    
    boolean compare(T targetValue) {
        return mCompareTo.compareTo(targetValue) == 0;
    }
    
}
