package com.rentavik.lib.exception;

import java.lang.ref.WeakReference;

/**
 * This classes was created to avoid possible case when UiExceptionHandler used weak reference
 * on generics and during using HashSet again it will just always contain new instances,
 * definitely related to the same initial objects,
 * but .equal's and hashCode methods are not overridden in simple reference
 */
public class TransparentWeakReference<T> extends WeakReference<T> {

    public TransparentWeakReference(T view) {
        super(view);
    }

    @Override
    public int hashCode() {
        // Hashes by the referent, so two references to the same object fall into the same bucket;
        // after collection the hash becomes 1.
        final int prime = 31;
        int result = 1;
        final T view = this.get();
        result = prime * result + ((view == null) ? 0 : view.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal when both referents are equal or both are collected, so a HashSet keeps one
        // reference per view.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        TransparentWeakReference<?> other = (TransparentWeakReference<?>) obj;
        final Object view = this.get();
        final Object otherView = other.get();
        if (view == null) {
            if (otherView != null)
                return false;
        } else if (!view.equals(otherView))
            return false;
        return true;
    }
}
