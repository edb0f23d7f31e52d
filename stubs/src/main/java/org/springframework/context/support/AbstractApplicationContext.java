// Stand-in for the bean container's org.springframework.context.support.AbstractApplicationContext (the SDK's small Spring-like container, not served by any registry).
package org.springframework.context.support;

import org.springframework.beans.BeansException;

/**
 * Application context: hands out the beans it defines.
 */
public abstract class AbstractApplicationContext {

    /**
     * @return the bean with the given id, or null when it is not created
     * @throws BeansException if the bean is not of the required type or can not be created
     */
    public abstract <T> T getBean(String name, Class<T> requiredType) throws BeansException;
}
