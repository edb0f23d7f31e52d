// Stand-in for com.h2.org.springframework.beans.factory.SimpleBeanFactory of the SDK's small Spring-like container (not served by any registry): registry of created singletons.
package com.h2.org.springframework.beans.factory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;

/**
 * Keeps the created beans by id.
 */
public class SimpleBeanFactory {

    private final Map<String, Object> _singletons = new HashMap<String, Object>();

    public synchronized void registerBean(String id, Object bean) {
        _singletons.put(id, bean);
    }

    /**
     * @return the bean, or null if no bean with this id was created
     * @throws BeansException if the bean is not of the required type
     */
    public synchronized <T> T getBean(String id, Class<T> requiredType) throws BeansException {
        Object bean = _singletons.get(id);
        if (bean == null) {
            return null;
        }
        if (!requiredType.isInstance(bean)) {
            throw new BeansException("Bean '" + id + "' is of type " + bean.getClass().getName()
                    + ", not " + requiredType.getName());
        }
        return requiredType.cast(bean);
    }
}
