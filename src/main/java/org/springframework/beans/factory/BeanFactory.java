/*
 * Contract for looking up beans: fetch one by name, by required type, by both, or by name with
 * extra arguments, and ask whether a name exists, its scope, its type and its aliases.
 */
package org.springframework.beans.factory;

import org.springframework.beans.BeansException;

public interface BeanFactory {

    String FACTORY_BEAN_PREFIX = "&";

    Object getBean(String name) throws BeansException;

    <T> T getBean(String name, Class<T> requiredType) throws BeansException;

    <T> T getBean(Class<T> requiredType) throws BeansException;

    Object getBean(String name, Object... args) throws BeansException;

    boolean containsBean(String name);

    boolean isSingleton(String name) throws BeansException;

    boolean isPrototype(String name) throws BeansException;

    boolean isTypeMatch(String name, Class targetType) throws BeansException;

    Class<?> getType(String name) throws BeansException;

    String[] getAliases(String name);

}
