package com.rentavik.lib.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tagging interface. Marks some code as deprecated for some reason.
 * Usually it should not be used in public API but useful for internal purposes.
 */
@Retention(value = RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.LOCAL_VARIABLE,
    ElementType.PARAMETER})
public @interface DeprecatedCode {
}
